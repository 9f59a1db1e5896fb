/*
 * Sends configuration events through the application's chain and checks their effect on
 * EzStepConfig, on the PBU configuration pages and on the user ini file. Before every test the
 * sample user ini is rewritten and reloaded through ConfigTestSupport. The plugin itself is
 * started once, so the pages found by name are the same objects in every test. Page contents are
 * reached by component type and position, so the indexes used here follow the panel's layout
 * order.
 */
package sse.ngts.ezstep.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sse.ngts.ezstep.core.config.ConfigTestSupport.PBU1;
import static sse.ngts.ezstep.core.config.ConfigTestSupport.PBU2;
import static sse.ngts.ezstep.core.config.ConfigTestSupport.USER_INI;

import java.awt.HeadlessException;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.core.model.PbuConfig;

/**
 * Events through the chain with CfgHandlerImpl registered by EzStepConfigPlugin, as the application
 * does; the PBU pages are those the plugin put into the ConfigManager.
 */
public class CfgHandlerImplTest {

    @Before
    public void setUp() throws Exception {
        // Restores the sample file before each test, because the apply test rewrites it.
        ConfigTestSupport.loadAndStartPlugin();
    }

    /**
     * Sends an event with the given id, payload and owner PBU name to the application's chain,
     * where the plugin registered CfgHandlerImpl.
     */
    private static void fire(int id, Object data, Object owner) {
        ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(id, data, owner, null));
    }

    @Test
    public void platformEventSetsTheProductionEnvNo() {
        EzStepConfig.getInstance().setProdEnvNo("04");
        // A String payload is expected to leave the stored number at 04; only the Integer 9 below
        // changes it, to 01.
        fire(1, "3", null);
        assertEquals("04", EzStepConfig.getInstance().getProdEnvNo());
        fire(1, 9, null);
        assertEquals("01", EzStepConfig.getInstance().getProdEnvNo());
    }

    @Test
    public void pageApplySavesTheConfigurationAndPassword() throws Exception {
        PbuConfigPanel page = ConfigTestSupport.panel(PBU1);
        page.refresh();
        List<JTextField> fields = ConfigTestSupport.components(page, JTextField.class);
        fields.get(0).setText("New#1");
        fields.get(1).setText("6");
        // The padded value must reach the file trimmed, as the later check for
        // ReqRespTable=REQRESP7 requires.
        fields.get(6).setText(" REQRESP7 ");
        JTable links = ConfigTestSupport.components(page, JTable.class).get(0);
        // Row 1, column 2 is the second link's timeout in seconds; it is saved as WanTimeOut2=9
        // and reloads as 9000 milliseconds.
        links.setValueAt("9", 1, 2);
        assertTrue(page.handleApply());

        String ini = ConfigTestSupport.read(USER_INI);
        assertTrue(ini.contains("WanRetry=6") && ini.contains("ReqRespTable=REQRESP7") && ini.contains("WanTimeOut2=9"));
        // Reloading from the file proves the values were saved, not just held in memory.
        PbuConfigManager.getInstance().load();
        PbuConfig c = PbuConfigManager.getInstance().getPbuConfig(PBU1);
        assertEquals(6, c.getWanRetry());
        assertEquals("New#1", c.getPassword());
        assertEquals(9000, c.getLinkPairList().get(1).getTimeout());
        // The subscription list was not edited on the page and must survive the save with its
        // single entry.
        assertEquals(1, c.getSubscribedPbuList().size());
    }

    @Test
    public void pageRefusesAZeroLinkTimeout() throws Exception {
        PbuConfigPanel page = ConfigTestSupport.panel(PBU2);
        page.refresh();
        ConfigTestSupport.components(page, JTable.class).get(0).setValueAt("0", 0, 2);
        String before = ConfigTestSupport.read(USER_INI);
        try {
            // A zero timeout in the first link row is refused; run headless, the refusal surfaces
            // as HeadlessException before anything is written.
            page.handleApply();
            fail("applied");
        } catch (HeadlessException e) {
            // the refusal message box cannot open headless
        }
        // The file must be exactly as it was before the refused apply.
        assertEquals(before, ConfigTestSupport.read(USER_INI));
        page.handleCancel();
        // Cancel puts back the loaded WanTimeOut1=7 of the second operator.
        assertEquals("7", ConfigTestSupport.components(page, JTable.class).get(0).getValueAt(0, 2));
    }

    @Test
    public void traderStatusEnablesTheOwnersPageOnlyWhenStopped() {
        JTextField url1 = ConfigTestSupport.components(ConfigTestSupport.panel(PBU1), JTextField.class).get(3);
        JTextField url2 = ConfigTestSupport.components(ConfigTestSupport.panel(PBU2), JTextField.class).get(3);
        // Event 200000014 carries a trader status and the owning PBU name; RUN disables that PBU's
        // fourth text field and leaves the other PBU's page enabled.
        fire(200000014, PBU.Status.RUN, PBU1);
        assertFalse(url1.isEnabled());
        assertTrue(url2.isEnabled());
        fire(200000014, PBU.Status.STOP, PBU1);
        assertTrue(url1.isEnabled());
    }
}
