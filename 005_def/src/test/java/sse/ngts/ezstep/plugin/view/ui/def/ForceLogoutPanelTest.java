/*
 * Checks that pressing OK in ForceLogoutPanel with PBU2 selected fires exactly one matching event
 * on the chain. That event must be owned by the PBU's name and must carry, under the "pbu" key,
 * the very PBU instance from PbuConfigManager.
 */
package sse.ngts.ezstep.plugin.view.ui.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleHandler;
import sse.ngts.common.core.plugin.PluginManager;
import sse.ngts.ezstep.core.config.PbuConfigManager;

public class ForceLogoutPanelTest {

	@BeforeClass
	public static void setUp() throws Exception {
		DefTestSupport.loadPbus();
	}

	@Test
	public void okFiresForceLogoutForTheChosenPbu() {
		final List<Event> events = new ArrayList<Event>();
		PluginManager.getInstance().getHandlerMgr().registerHandler("test", new SimpleHandler() {
			public boolean processEvent(Event event) {
				// The handler keeps only the id under test, so other traffic on the chain does not
				// change the count.
				if (event.getId() == 200000020) {
					events.add(event);
				}
				return true;
			}
		});
		ForceLogoutPanel panel = new ForceLogoutPanel();
		panel.jComboBoxPbu.setSelectedItem(DefTestSupport.PBU2);

		// perform(2) has to reach doOk, because any other id would return true without firing an
		// event.
		assertTrue(panel.perform(2));
		assertEquals(1, events.size());
		assertEquals(DefTestSupport.PBU2, events.get(0).getOwner());
		assertSame(PbuConfigManager.getInstance().getPbu(DefTestSupport.PBU2),
				((Map<?, ?>) events.get(0).getData()).get("pbu"));
	}
}
