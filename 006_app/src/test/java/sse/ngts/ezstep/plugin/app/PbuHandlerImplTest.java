/*
 * Drives PbuHandlerImpl end to end through the shared event chain. It writes a two-PBU ini file,
 * loads it, and registers the handler, a listener that records status events and the PBU table
 * panel. It also captures the UIUtils log, which lets the tests detect the alarm beep. PBU 1 uses
 * an in-memory H2 database built from the schema script; PBU 2 points at a database that cannot be
 * opened, so its start fails. All of this state is static and shared with QuartzHandlerImplTest,
 * so each test leaves its PBU stopped and disconnected.
 */
package sse.ngts.ezstep.plugin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.framework.chain.SimpleHandler;
import sse.ngts.common.core.plugin.PluginManager;
import sse.ngts.common.plugin.view.ui.UIUtils;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.core.model.entity.ExecReport;
import sse.ngts.ezstep.core.model.entity.ReqResp;
import sse.ngts.ezstep.plugin.database.jdbc.JDBCPersistence;
import sse.ngts.ezstep.plugin.view.ui.def.PbuTablePanel;

/**
 * The PBU handler as the application registers it, driven through the chain like the menus do,
 * with the main window's PBU table handler that sounds the alarm.
 */
public class PbuHandlerImplTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * rows survive a disconnect and reconnect. INIT runs the script, relative to the working
     * directory, on each connection.
     */
    private static final String DB = "jdbc:h2:mem:app;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '../../cfg/ezstep.sql'";
    /**
     * Uses a copy-on-write list because status events may arrive from a Quartz worker thread in
     * the other test class.
     */
    private static final List<Object> statusEvents = new CopyOnWriteArrayList<Object>();
    private static final StringWriter beepLog = new StringWriter();
    private static boolean loaded = false;

    /**
     * OperCode is built as "1000"+n+"00000"+n, so n=1 gives "10001000001" and n=2 gives
     * "10002000002". These are the names the tests look up.
     */
    private static String oper(int n, String url) {
        return "[oper" + n + "]\nOperCode=1000" + n + "00000" + n + "\njdbc.driver=org.h2.Driver\njdbc.url=" + url
                + "\nDbUser=sa\nReqRespTable=REQRESP" + n + "\nExecReportTable=EXECREPORT" + n
                + "\nWanRetry=3\nGwipCounts=1\nGwip1=127.0.0.1\nLocalIP1=127.0.0.1\n";
    }

    /** Once per test JVM, so that QuartzHandlerImplTest shares the same PBUs and handlers. */
    @BeforeClass
    public static synchronized void loadSample() throws Exception {
        if (loaded) {
            return;
        }
        loaded = true;
        File ini = new File("app-test-user.ini");
        Files.write(ini.toPath(), ("[System]\nOperatorCounts=2\n[PubTable]\nDbUser=sa\njdbc.driver=org.h2.Driver\njdbc.url="
                + DB + "\nPubDataTable=PUBDATA\nExternalRefDataTable=EXTERNALREFDATA\n" + oper(1, DB)
                + oper(2, "jdbc:h2:./no-such-dir/db;IFEXISTS=TRUE")).getBytes(StandardCharsets.UTF_8));
        // The static file name must be set before load, which reads the file from that path.
        PbuConfigManager.fileName = ini.getPath();
        PbuConfigManager.getInstance().load();
        PluginManager.getInstance().getHandlerMgr().registerHandler("PbuPlugin-Handler", new PbuHandlerImpl());
        PluginManager.getInstance().getHandlerMgr().registerHandler("status", new SimpleHandler() {
            @Override
            public boolean processEvent(Event event) {
                // 200000014 is the trader status event, recorded as "owner:data", for example
                // "10001000001:INIT".
                if (event.getId() == 200000014) {
                    statusEvents.add(event.getOwner() + ":" + event.getData());
                }
                return true;
            }
        });
        new PbuTablePanel();
        // The beep is detected by the "beep started" and "beep stopped" text that UIUtils logs,
        // not by sound.
        Logger.getLogger(UIUtils.class).addAppender(new WriterAppender(new SimpleLayout(), beepLog));
    }

    private static void fire(int id, PBU pbu) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pbu", pbu);
        // The map matches the keys firePbuEvents sends. PbuHandlerImpl itself only reads the event
        // owner.
        map.put("operationType", "BATCH");
        map.put("trigger", "test");
        ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(id, map, pbu.getName(), null));
    }

    @Test
    public void startConnectsAndRunsThenStopDisconnects() throws Throwable {
        PBU pbu = PbuConfigManager.getInstance().getPbu("10001000001");
        statusEvents.clear();

        // After this event the PBU must be RUN with a live connection, which the row count of 0
        // proves.
        fire(200000001, pbu);
        assertEquals(PBU.Status.RUN, pbu.getStatus());
        assertEquals(0, JDBCPersistence.getInstance().count(pbu, ReqResp.class));
        assertEquals(List.of("10001000001:INIT", "10001000001:RUN"), statusEvents);

        fire(200000002, pbu);
        assertEquals(PBU.Status.STOP, pbu.getStatus());
        // Once stopped, the connection is closed, so count must throw SQLException with this exact
        // message.
        try {
            JDBCPersistence.getInstance().count(pbu, ReqResp.class);
            fail("a stopped PBU is disconnected");
        } catch (SQLException e) {
            assertEquals("数据库连接已经断开", e.getMessage());
        }
    }

    @Test
    public void forceLogoutStopsARunningPbu() {
        PBU pbu = PbuConfigManager.getInstance().getPbu("10001000001");
        fire(200000001, pbu);
        // Starts the PBU first, so the forced logout is tested from RUN.
        fire(200000020, pbu);
        assertEquals(PBU.Status.STOP, pbu.getStatus());
    }

    @Test
    public void unreachableDatabaseGoesBackToStopAndBeeps() {
        PBU pbu = PbuConfigManager.getInstance().getPbu("10002000002");
        statusEvents.clear();
        beepLog.getBuffer().setLength(0);

        fire(200000001, pbu);
        // Expected: INIT then STOP with no RUN, plus the beep raised by the PBU table handler.
        assertEquals(PBU.Status.STOP, pbu.getStatus());
        assertEquals(List.of("10002000002:INIT", "10002000002:STOP"), statusEvents);
        assertTrue(beepLog.toString().contains("beep started"));

        // Stops the alarm so it is not left sounding for later tests.
        UIUtils.stopBeep();
        assertTrue(beepLog.toString().contains("beep stopped"));
    }

    @Test
    public void dailyClearStopsAndEmptiesTheTables() throws Throwable {
        PBU pbu = PbuConfigManager.getInstance().getPbu("10001000001");
        fire(200000001, pbu);
        ReqResp reqResp = new ReqResp();
        reqResp.setId(1);
        JDBCPersistence.getInstance().insert(pbu, reqResp);
        ExecReport execReport = new ExecReport();
        execReport.setId(1);
        JDBCPersistence.getInstance().insert(pbu, execReport);

        // The event has no owner, matching what DailyClearJob sends. The two rows with id 1 must
        // be gone afterwards.
        ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(200000021, null, null, null));
        assertEquals(PBU.Status.STOP, pbu.getStatus());
        // The daily clear leaves the PBU disconnected, so the test reconnects to count the rows,
        // then disconnects again in finally.
        JDBCPersistence.getInstance().connect(pbu);
        try {
            assertEquals(0, JDBCPersistence.getInstance().count(pbu, ReqResp.class));
            assertEquals(0, JDBCPersistence.getInstance().count(pbu, ExecReport.class));
        } finally {
            JDBCPersistence.getInstance().disconnect(pbu);
        }
    }
}
