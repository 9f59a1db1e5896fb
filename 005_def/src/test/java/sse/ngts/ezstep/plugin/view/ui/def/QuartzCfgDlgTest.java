/*
 * Tests QuartzCfgDlg against a cfg/TasksActive.json that setUp rewrites and reloads before every
 * test, with both tasks disabled. A handler registered once for the whole class records
 * job-related event ids, and setUp clears that list. Message boxes are replaced by a list. One
 * test saves edits and checks both the reloaded file and the job events; the other checks that an
 * out-of-range hour leaves the file, the beans and the events untouched.
 */
package sse.ngts.ezstep.plugin.view.ui.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleHandler;
import sse.ngts.common.core.plugin.PluginManager;
import sse.ngts.ezstep.core.config.TasksActiveConfig;

public class QuartzCfgDlgTest {

	private static final File FILE = new File("cfg", "TasksActive.json");

	private final List<String> messages = new ArrayList<String>();

	private static final List<Integer> jobEvents = new ArrayList<Integer>();

	@BeforeClass
	public static void recordJobEvents() {
		PluginManager.getInstance().getHandlerMgr().registerHandler("jobs", new SimpleHandler() {
			public boolean processEvent(Event event) {
				if (event.getId() >= 200001132 && event.getId() <= 200001136) {
					jobEvents.add(event.getId());
				}
				return true;
			}
		});
	}

	@Before
	public void setUp() throws Exception {
		FILE.getParentFile().mkdirs();
		Files.write(FILE.toPath(), ("{\"dailyClear\":{\"timingEnable\":false,\"startHour\":\"06\",\"startMinute\":\"00\"},"
				+ "\"pbuStartStop\":{\"timingEnable\":false,\"startHour\":\"09\",\"startMinute\":\"00\","
				+ "\"stopHour\":\"15\",\"stopMinute\":\"30\"}}").getBytes(StandardCharsets.UTF_8));
		// init re-reads the file, so every test starts from the same bean values, for example
		// start/stop from 09:00 to 15:30.
		TasksActiveConfig.getInstance().init();
		jobEvents.clear();
	}

	private QuartzCfgDlg dialog() {
		return new QuartzCfgDlg() {
			protected void showMessage(String message, String title, int messageType) {
				messages.add(message);
			}
		};
	}

	@Test
	public void okWritesTheEditedTimesAndRegistersTheEnabledJobs() throws Exception {
		QuartzCfgDlg dlg = dialog();
		dlg.jCheckBoxClearEnable.setSelected(true);
		// "7" is stored as "07", which is checked after the reload.
		dlg.jTextFieldClearHour.setText("7");
		dlg.jTextFieldStopMinute.setText("45");
		assertTrue(dlg.perform(2));

		// Reloading shows that the values reached the file and not only the beans.
		TasksActiveConfig.getInstance().init();
		assertTrue(TasksActiveConfig.getDailyClearBean().isTimingEnable());
		assertEquals("07", TasksActiveConfig.getDailyClearBean().getStartHour());
		assertEquals("45", TasksActiveConfig.getPbuStartStopBean().getStopMinute());
		assertEquals("09", TasksActiveConfig.getPbuStartStopBean().getStartHour());
		// start/stop disabled: its jobs removed; daily clear enabled: registered
		assertEquals(Arrays.asList(200001134, 200001133), jobEvents);

		dlg.jCheckBoxStartStopEnable.setSelected(true);
		dlg.jCheckBoxClearEnable.setSelected(false);
		jobEvents.clear();
		assertTrue(dlg.perform(2));
		// The expected order follows fireScheduleEvents: the two start/stop registrations first,
		// then the daily-clear event.
		assertEquals(Arrays.asList(200001135, 200001136, 200001132), jobEvents);
	}

	@Test
	public void hour24IsRefusedAndNothingWritten() throws Exception {
		byte[] before = Files.readAllBytes(FILE.toPath());
		QuartzCfgDlg dlg = dialog();
		dlg.jCheckBoxStartStopEnable.setSelected(true);
		// 24 is one above the hour limit of 23.
		dlg.jTextFieldStartHour.setText("24");
		assertFalse(dlg.perform(2));

		assertEquals(1, messages.size());
		assertTrue(jobEvents.isEmpty());
		// The ticked check box was not applied, because validation fails before any bean is set.
		assertFalse(TasksActiveConfig.getPbuStartStopBean().isTimingEnable());
		assertEquals(new String(before, StandardCharsets.UTF_8),
				new String(Files.readAllBytes(FILE.toPath()), StandardCharsets.UTF_8));
	}
}
