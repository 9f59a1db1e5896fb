/*
 * Tests how PbuConfigManager turns the user ini into PbuConfig and PBU objects and rejects
 * inconsistent files with a message naming the problem. It also tests updating one operator and
 * saving, and storing passwords through PasswordConfiguration in an encrypted security file. The
 * manager is a singleton shared by every test in the JVM, so tests reload the sample through
 * ConfigTestSupport before relying on its state.
 */
package sse.ngts.ezstep.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sse.ngts.ezstep.core.config.ConfigTestSupport.PBU1;
import static sse.ngts.ezstep.core.config.ConfigTestSupport.PBU2;
import static sse.ngts.ezstep.core.config.ConfigTestSupport.USER_INI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import sse.ngts.common.core.security.SecurityMan;
import sse.ngts.ezstep.core.model.BrokerDbConn;
import sse.ngts.ezstep.core.model.LinkPair;
import sse.ngts.ezstep.core.model.PbuConfig;

public class PbuConfigManagerTest {

    private final PbuConfigManager mgr = PbuConfigManager.getInstance();

    @Test
    public void loadGivesOperatorsLinksSubscriptionsAndPbus() throws Exception {
        ConfigTestSupport.loadGood();
        assertEquals(2, mgr.getAllPbuConfigs().size());
        PbuConfig c = mgr.getPbuConfig(PBU1);
        // The eleven-character OperCode 12345000001 splits into a five-character member id and a
        // six-character trader id.
        assertEquals("12345", c.getMemberId());
        assertEquals("000001", c.getTraderId());
        assertEquals(3, c.getWanRetry());
        // WanTimeOut is in seconds in the file, milliseconds in memory; absent gives the default
        assertEquals(2, c.getLinkPairList().size());
        assertEquals("127.0.0.1:9001", c.getLinkPairList().get(0).getCsIP());
        assertEquals(5000, c.getLinkPairList().get(0).getTimeout());
        assertEquals("127.0.0.2", c.getLinkPairList().get(1).getLocalIP());
        assertEquals(PbuConfigManager.DEFAULT_WAN_TIMEOUT, c.getLinkPairList().get(1).getTimeout());
        // The subscription is written as the five-character 54321 and is expected back as the full
        // name 54321000001, with its own table.
        assertEquals("54321000001", c.getSubscribedPbuList().get(0).getName());
        assertEquals("REQRESP9", c.getSubscribedPbuList().get(0).getDbtable());
        BrokerDbConn db = c.getBrokerConn();
        assertEquals("jdbc:h2:mem:a", db.getJdbcUrl());
        assertEquals("REQRESP1", db.getReqRespTable());
        // The public table name comes from [PubTable] but is read through the operator's own
        // connection object.
        assertEquals("PUBDATA", db.getPubDataTable());
        assertEquals("EXTERNALREFDATA", mgr.getPubDataDbConnection().getExternalRefDataTable());
        assertEquals(7000, mgr.getPbuConfig(PBU2).getLinkPairList().get(0).getTimeout());
        assertEquals(2, mgr.getPbus().size());
        // The second operator gets id 2, and its PBU holds the same PbuConfig object that the
        // manager returns.
        assertEquals(Long.valueOf(2), mgr.getPbu(PBU2).getId());
        assertSame(mgr.getPbuConfig(PBU2), mgr.getPbu(PBU2).getPbuConfig());
    }

    @Test
    public void loadRejectsInconsistentFiles() throws Exception {
        // A ten-character OperCode, a GwipCounts above the two gateways listed, one jdbc.url for
        // both operators, and an OperatorCounts above the two sections must each fail with a
        // message containing the given text.
        assertLoadFails(ConfigTestSupport.userIni("OperatorCounts=2", "1234500001", "jdbc:h2:mem:b"), "OperCode");
        assertLoadFails(ConfigTestSupport.userIni("OperatorCounts=2", PBU1, "jdbc:h2:mem:b")
                .replace("GwipCounts=2", "GwipCounts=3"), "GwipCounts");
        assertLoadFails(ConfigTestSupport.userIni("OperatorCounts=2", PBU1, "jdbc:h2:mem:a"), "配置重复");
        assertLoadFails(ConfigTestSupport.userIni("OperatorCounts=3", PBU1, "jdbc:h2:mem:b"), "OperatorCounts");
    }

    /**
     * Any exception counts if its message contains messagePart; a load that succeeds fails the
     * test.
     */
    private void assertLoadFails(String ini, String messagePart) throws Exception {
        ConfigTestSupport.write(USER_INI, ini);
        try {
            mgr.load();
            fail("loaded: " + messagePart);
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(messagePart));
        }
    }

    @Test
    public void updateAndSaveWriteAFileThatLoadsBackTheSame() throws Exception {
        ConfigTestSupport.loadGood();
        // The bean names the existing PBU1 by member and trader id, so update finds and replaces
        // that operator.
        PbuConfig b = new PbuConfig();
        b.setMemberId("12345");
        b.setTraderId("000001");
        b.setWanRetry(4);
        BrokerDbConn db = new BrokerDbConn();
        db.setJdbcDriver("org.h2.Driver");
        db.setJdbcUrl("jdbc:h2:mem:c");
        db.setUsername("u");
        db.setReqRespTable("REQRESP3");
        db.setExecReportTable("EXECREPORT3");
        b.setBrokerConn(db);
        // one link instead of two: the second Gwip/LocalIP must go
        LinkPair lp = new LinkPair();
        lp.setCsIP("10.0.0.1:9100");
        lp.setLocalIP("10.0.0.2");
        lp.setTimeout(8000);
        List<LinkPair> lps = new ArrayList<LinkPair>();
        lps.add(lp);
        b.setLinkPairList(lps);
        assertTrue(mgr.update(b));
        mgr.save();

        // The reload from the saved file must show the new values, including the 8000 ms timeout.
        mgr.load();
        PbuConfig c = mgr.getPbuConfig(PBU1);
        assertEquals(4, c.getWanRetry());
        assertEquals("jdbc:h2:mem:c", c.getBrokerConn().getJdbcUrl());
        assertEquals("u", c.getBrokerConn().getUsername());
        assertEquals("EXECREPORT3", c.getBrokerConn().getExecReportTable());
        assertEquals(1, c.getLinkPairList().size());
        assertEquals("10.0.0.1:9100", c.getLinkPairList().get(0).getCsIP());
        assertEquals(8000, c.getLinkPairList().get(0).getTimeout());
        // Subscriptions were not set on the bean and still come back with one entry; the other
        // operator and the file's leading comment are kept too.
        assertEquals(1, c.getSubscribedPbuList().size());
        assertEquals("REQRESP2", mgr.getPbuConfig(PBU2).getBrokerConn().getReqRespTable());
        assertTrue(ConfigTestSupport.read(USER_INI).startsWith("; users"));

        b.setTraderId("000009");
        // No operator has trader 000009, so update reports false.
        assertFalse(mgr.update(b));
    }

    @Test
    public void passwordsAreStoredEncryptedAndComeBackOnTheNextLoad() throws Exception {
        ConfigTestSupport.loadGood();
        PbuConfig b = new PbuConfig();
        b.setMemberId("23456");
        b.setTraderId("000001");
        b.setPassword("Trade#2");
        b.setBrokerConn(new BrokerDbConn());
        b.getBrokerConn().setPassword("Db#2");
        // Expected to write cfg/security.dat, which the fixture deleted when it was first loaded.
        PasswordConfiguration.getInstance().update(b);

        String dat = ConfigTestSupport.read("cfg/security.dat");
        assertFalse(dat.contains("Trade#2") || dat.contains("Db#2") || dat.contains(PBU2));
        // Three lines are expected, one per operator and one for the public database; each line's
        // comma-separated fields are encrypted one by one, the first being the PBU name.
        String[] lines = dat.trim().split("\\R");
        assertEquals(3, lines.length);
        String[] oper2 = lines[1].split(",");
        SecurityMan sm = SecurityMan.getInstance();
        assertEquals(PBU2, sm.decrypt(oper2[0]));
        assertEquals("Trade#2", sm.decrypt(oper2[1]));
        assertEquals("PUBLICDB", sm.decrypt(lines[2].split(",")[0]));

        // A plain load must take both passwords back from the security file.
        mgr.load();
        assertEquals("Trade#2", mgr.getPbuConfig(PBU2).getPassword());
        assertEquals("Db#2", mgr.getPbuConfig(PBU2).getBrokerConn().getPassword());

        // A listed PBU without a broker connection gets its own password; the rest still follow.
        PbuConfig noConn = new PbuConfig();
        noConn.setMemberId("23456");
        noConn.setTraderId("000001");
        PbuConfig withConn = new PbuConfig();
        withConn.setMemberId("23456");
        withConn.setTraderId("000001");
        withConn.setBrokerConn(new BrokerDbConn());
        List<PbuConfig> beans = new ArrayList<PbuConfig>();
        beans.add(noConn);
        beans.add(withConn);
        // Both beans name PBU2: the one with no broker connection gets the trading password, and
        // the one with a connection gets the database password.
        PasswordConfiguration.getInstance().synchronize(beans);
        assertEquals("Trade#2", noConn.getPassword());
        assertEquals("Db#2", withConn.getBrokerConn().getPassword());
        // Reloads so the manager again holds the configuration as read from the files.
        mgr.load();
    }
}
