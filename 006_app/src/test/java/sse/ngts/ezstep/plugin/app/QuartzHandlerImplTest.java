/*
 * Exercises QuartzHandlerImpl on a real scheduler, reusing the PBUs and handlers from
 * PbuHandlerImplTest. Setup writes the tasks config with daily clear at 06:00 and PBU start and
 * stop at 09:05 and 16:45, initializes it, and registers the handler. The tests then read the cron
 * expression of the login trigger, run the login job at once, and check that the register and
 * remove events create and delete the jobs.
 */
package sse.ngts.ezstep.plugin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.plugin.PluginManager;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.config.TasksActiveConfig;
import sse.ngts.ezstep.core.model.PBU;

/**
 * The scheduler handler as the application registers it, with the PBU handler of PbuHandlerImplTest.
 */
public class QuartzHandlerImplTest {
    private static Scheduler scheduler;

    @BeforeClass
    public static void setUp() throws Exception {
        // Its loaded guard makes this a no-op when PbuHandlerImplTest has already run in this JVM.
        PbuHandlerImplTest.loadSample();
        File file = new File("cfg", TasksActiveConfig.FILE_NAME);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"dailyClear\":{\"timingEnable\":true,\"startHour\":\"06\",\"startMinute\":\"00\"},"
                + "\"pbuStartStop\":{\"timingEnable\":true,\"startHour\":\"09\",\"startMinute\":\"05\","
                + "\"stopHour\":\"16\",\"stopMinute\":\"45\"}}").getBytes(StandardCharsets.UTF_8));
        TasksActiveConfig.getInstance().init();
        QuartzHandlerImpl handler = new QuartzHandlerImpl();
        scheduler = handler.scheduler;
        PluginManager.getInstance().getHandlerMgr().registerHandler("Quartz-Handler", handler);
    }

    private static void fire(int id) {
        ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(id, null, null, null));
    }

    private static String cron() throws Exception {
        // Reading element 0 works because each job has only the one trigger named after its key.
        return ((CronTrigger) scheduler.getTriggersOfJob(QuartzHandlerImpl.LOGIN_JOB).get(0)).getCronExpression();
    }

    @Test
    public void loginJobIsScheduledAtTheStartTimeAndStartsStoppedPbus() throws Exception {
        fire(200001135);
        // The config's "09" and "05" become "0 5 9 ? * *".
        assertEquals("0 5 9 ? * *", cron());
        TasksActiveConfig.getPbuStartStopBean().setStartMinute("10");
        fire(200001135);
        assertEquals("0 10 9 ? * *", cron());

        PBU pbu = PbuConfigManager.getInstance().getPbu("10001000001");
        // triggerJob runs the job at once on a worker thread. The loop polls up to 100 times at
        // 100 ms, about 10 s, until the PBU is RUN and no job is still executing.
        scheduler.triggerJob(QuartzHandlerImpl.LOGIN_JOB);
        for (int i = 0; i < 100 && (pbu.getStatus() != PBU.Status.RUN
                || !scheduler.getCurrentlyExecutingJobs().isEmpty()); i++) {
            Thread.sleep(100);
        }
        assertEquals(PBU.Status.RUN, pbu.getStatus());

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pbu", pbu);
        // Stops the PBU again so later tests find it in STOP.
        ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(200000002, map, pbu.getName(), null));
    }

    @Test
    public void removeEventsUnscheduleTheJobs() throws Exception {
        fire(200001135);
        fire(200001136);
        fire(200001133);
        // After the three register events the daily clear job must exist. The two remove events
        // that follow must then leave none of the three jobs.
        assertTrue(scheduler.checkExists(QuartzHandlerImpl.DAILY_CLEAR_JOB));

        fire(200001134);
        fire(200001132);
        assertFalse(scheduler.checkExists(QuartzHandlerImpl.LOGIN_JOB));
        assertFalse(scheduler.checkExists(QuartzHandlerImpl.LOGOUT_JOB));
        assertFalse(scheduler.checkExists(QuartzHandlerImpl.DAILY_CLEAR_JOB));
    }
}
