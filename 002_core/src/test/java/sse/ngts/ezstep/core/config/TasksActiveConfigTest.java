/*
 * Round-trips the scheduled-task settings in cfg/TasksActive.json: load, change two fields, dump,
 * then load again.
 */
package sse.ngts.ezstep.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TasksActiveConfigTest {

    @Test
    public void loadsAndDumpsTasksActiveJson() throws Exception {
        // written with a UTF-8 byte order mark, which the loader skips
        ConfigTestSupport.write("cfg/TasksActive.json", "\uFEFF{\"dailyClear\":{\"timingEnable\":true,\"startHour\":\"02\","
                + "\"startMinute\":\"30\"},\"pbuStartStop\":{\"timingEnable\":false,\"startHour\":\"08\","
                + "\"startMinute\":\"00\",\"stopHour\":\"16\",\"stopMinute\":\"00\"}}");
        // init parses the file into the two static beans read below.
        TasksActiveConfig.getInstance().init();
        assertTrue(TasksActiveConfig.getDailyClearBean().isTimingEnable());
        assertEquals("16", TasksActiveConfig.getPbuStartStopBean().getStopHour());

        TasksActiveConfig.getPbuStartStopBean().setStopHour("17");
        TasksActiveConfig.getDailyClearBean().setTimingEnable(false);
        // dump writes the beans back; the next load must show both changes and keep untouched
        // fields such as startMinute 30.
        TasksActiveConfig.getInstance().dump();
        TasksActiveConfig.getInstance().init();
        assertEquals("17", TasksActiveConfig.getPbuStartStopBean().getStopHour());
        assertFalse(TasksActiveConfig.getDailyClearBean().isTimingEnable());
        assertEquals("30", TasksActiveConfig.getDailyClearBean().getStartMinute());
    }
}
