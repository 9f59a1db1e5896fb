/*
 * Tests how EzStepConfig reads ezstep.ini into millisecond timeouts, saves and removes properties,
 * decides whether it runs in production and passes the platform to EnvMgr. The methods run in name
 * order because each one relies on the state the one before left in the singleton.
 */
package sse.ngts.ezstep.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.ini4j.Ini;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sse.ngts.ezstep.core.EnvMgr;

/**
 * The only tests that call EzStepConfig.init: an absent key is scaled from the current value, so
 * the first init has to be this class's.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EzStepConfigTest {

    private static final EzStepConfig cfg = EzStepConfig.getInstance();

    @BeforeClass
    public static void init() throws Exception {
        // With no ProdEnvNo.ini, only the number given to setProdEnvNo decides isProdEnv, as c_
        // expects at first.
        new File(ProdEnvNoConfig.fileName).delete();
        ConfigTestSupport.write(EzStepConfig.fileName,
                "[EzSTEP]\nenvno = 61 \nplatform=BTP\nspecial.timeout=30\nreq.sync.timeout=5\n");
        cfg.init();
    }

    @Test
    public void a_initGivesMillisecondsWhetherWrittenOrAbsent() throws Exception {
        assertEquals("61", cfg.getEnvNo());
        assertEquals("BTP", cfg.getPlatform());
        assertEquals(30000, cfg.getSpecialTimeout());
        // Absent from the file, the CS reader timeout is expected at 40000.
        assertEquals(40000, cfg.getCsRdrTimeOut());
        assertEquals(5000, cfg.getSyncReqTimeout());
        cfg.saveProperty("cs.ud_timeout", 25);
        // A second init must turn the newly saved 25 into 25000 while leaving the special timeout
        // at 30000, not scaling it again.
        cfg.init();
        assertEquals(25000, cfg.getCsRdrTimeOut());
        assertEquals(30000, cfg.getSpecialTimeout());
    }

    @Test
    public void b_saveAndRemovePropertyRewriteTheFile() throws Exception {
        cfg.saveProperty("cookie.dir", "./c/");
        Ini ini = new Ini(new File(EzStepConfig.fileName));
        assertEquals("./c/", ini.get("EzSTEP", "cookie.dir"));
        // Saving one key keeps the section's other keys.
        assertEquals("61", ini.get("EzSTEP", "envno"));
        cfg.removeProperty("cookie.dir");
        ini = new Ini(new File(EzStepConfig.fileName));
        assertNull(ini.get("EzSTEP", "cookie.dir"));
        assertEquals("BTP", ini.get("EzSTEP", "platform"));
    }

    @Test
    public void c_isProdEnvFollowsEnvNoAndProdEnvNoIni() throws Exception {
        cfg.setProdEnvNo("01");
        assertFalse(cfg.isProdEnv());
        assertTrue(cfg.getTitleAlert().contains("61"));
        cfg.setProdEnvNo("61");
        assertTrue(cfg.isProdEnv());
        cfg.setProdEnvNo("01");
        // A file listing 61 with surrounding blanks and an empty line makes envno 61 count as
        // production, even though the set number is 01.
        ConfigTestSupport.write(ProdEnvNoConfig.fileName, "\n 61 \n");
        ProdEnvNoConfig.getInstance().init();
        assertTrue(cfg.isProdEnv());
    }

    @Test
    public void d_envMgrTakesTheConfiguredPlatformAndFiresIt() throws Exception {
        ConfigTestSupport.loadAndStartPlugin();
        // platform=BTP is expected to reach the user context as platform 2.
        assertEquals(2, EnvMgr.getInstance().getUserContext().getPlatform());
        // event 1 reached CfgHandlerImpl, which set the production environment number
        assertEquals("02", cfg.getProdEnvNo());
    }
}
