/*
 * Runs JDBCPersistence against in-memory H2 databases built from the shared SQL script: t1 and t2
 * hold the tables of two PBUs, and pub holds the public data and external reference tables.
 * setUpClass registers the public connection with PbuConfigManager, builds both PBUs and fixes the
 * trade date. setUp connects pbu and the shared connection and truncates the four entity tables,
 * so every test starts from empty tables even though the tests reuse the same ids. The idle PBU is
 * never connected, and callsWithoutConnectionThrow disconnects both connections, so every call
 * there must take the no-connection path.
 */
package sse.ngts.ezstep.plugin.database.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sse.ngts.common.core.model.Entity;
import sse.ngts.common.plugin.database.jdbc.dao.impl.TableMetaData;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.BrokerDbConn;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.core.model.PbuConfig;
import sse.ngts.ezstep.core.model.SubscribedPBU;
import sse.ngts.ezstep.core.model.entity.ExecReport;
import sse.ngts.ezstep.core.model.entity.ExternalRefData;
import sse.ngts.ezstep.core.model.entity.PubData;
import sse.ngts.ezstep.core.model.entity.ReqResp;

/**
 * JDBCPersistence on in-memory H2 databases made from cfg/ezstep.sql: one for the PBU's own tables,
 * one for the public tables (tests run in 003_jdbc/target).
 */
public class JDBCPersistenceTest {

    /**
     * %s names the database. DB_CLOSE_DELAY=-1 keeps an in-memory database alive after its last
     * connection closes, so a disconnect followed by a reconnect sees the same rows. INIT runs the
     * script on each new connection, with the path taken relative to the working directory.
     */
    private static final String URL = "jdbc:h2:mem:%s;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '../../cfg/ezstep.sql'";

    /**
     * Exact message that assertClosed requires of the SQLException thrown by any call made without
     * a connection.
     */
    private static final String CLOSED = "数据库连接已经断开";

    private static JDBCPersistence db;
    private static PBU pbu;
    /**
     * Configured like pbu but on its own database and tables, and never connected, so calls with
     * it cover a PBU that never had a connection.
     */
    private static PBU idle;
    /**
     * Trade date for countByTrdDate and countByNotTrdDate: in the traces below, rows dated
     * 20240102 count as on it, and all others, null timestamps included, count as not on it.
     */
    private static Date day;

    /**
     * Lets the lambdas in callsWithoutConnectionThrow throw checked exceptions such as
     * SQLException, which Runnable would not allow.
     */
    private interface Call {
        void run() throws Throwable;
    }

    @BeforeClass
    public static void setUpClass() throws Throwable {
        // Only the public connection gets a user name and the public table names, and it is
        // registered with PbuConfigManager before any test calls connect().
        BrokerDbConn pub = conn("pub");
        pub.setUsername("sa");
        pub.setPubDataTable("PUBDATA");
        pub.setExternalRefDataTable("EXTERNALREFDATA");
        PbuConfigManager.getInstance().setPubDataDbConnection(pub);
        pbu = pbu("12345", "t1", "REQRESP1", "EXECREPORT1");
        idle = pbu("23456", "t2", "REQRESP2", "EXECREPORT2");
        day = new SimpleDateFormat("yyyyMMdd").parse("20240102");
        db = JDBCPersistence.getInstance();
    }

    /**
     * Each distinct dbName is a separate in-memory database; connections built with the same name
     * reach the same data.
     */
    private static BrokerDbConn conn(String dbName) {
        BrokerDbConn c = new BrokerDbConn();
        c.setJdbcDriver("org.h2.Driver");
        c.setJdbcUrl(String.format(URL, dbName));
        return c;
    }

    /**
     * Both PBUs share trader id 000001 and differ in member id, database and table names.
     */
    private static PBU pbu(String member, String dbName, String reqResp, String execReport) {
        BrokerDbConn c = conn(dbName);
        c.setReqRespTable(reqResp);
        c.setExecReportTable(execReport);
        PbuConfig cfg = new PbuConfig();
        cfg.setMemberId(member);
        cfg.setTraderId("000001");
        cfg.setBrokerConn(c);
        return new PBU(cfg);
    }

    @Before
    public void setUp() throws Throwable {
        // Both connections are opened before truncating. Emptying the tables matters because the
        // tests reuse ids 1 to 10, and a leftover row would make an insert fail on a repeated key.
        db.connect(pbu);
        db.connect();
        for (Class<? extends Entity> c : Arrays.asList(ReqResp.class, ExecReport.class, PubData.class,
                ExternalRefData.class)) {
            db.truncate(pbu, c);
        }
    }

    /**
     * Timestamps are written as yyyyMMdd HH:mm:ss, and their date part decides the trade-date
     * counts in the traces below.
     */
    private static ReqResp rr(int id, String reqId, String status, String ts, int localRespNum) {
        ReqResp r = new ReqResp();
        r.setId(id);
        r.setReqID(reqId);
        r.setOrdStatus(status);
        r.setTimeStamp(ts);
        r.setLocalRespNum(localRespNum);
        return r;
    }

    private static ExecReport er(int id, String type, int setId, long seq, String ts) {
        ExecReport e = new ExecReport();
        e.setId(id);
        e.setBcastType(type);
        e.setSetID((short) setId);
        e.setSeqNum(seq);
        e.setTimeStamp(ts);
        e.setExecReportText("er" + id);
        return e;
    }

    private static PubData pd(int id, String type, int setId, long seq, String ts) {
        PubData p = new PubData();
        p.setId(id);
        p.setBcastType(type);
        p.setSetID((short) setId);
        p.setSeqNum(seq);
        p.setTimeStamp(ts);
        p.setMDText("md" + id);
        return p;
    }

    private static ExternalRefData xr(int id, String bizDate, String ts) {
        ExternalRefData x = new ExternalRefData();
        x.setId(id);
        x.setTablIdCod("T" + id);
        x.setText("x" + id);
        x.setBizDate(bizDate);
        x.setTimeStamp(ts);
        return x;
    }

    /**
     * Widens the int ids to Long so the result compares equal to lists such as Arrays.asList(2L,
     * 3L).
     */
    private static List<Long> ids(List<ReqResp> list) {
        List<Long> ids = new ArrayList<Long>();
        for (ReqResp r : list) {
            ids.add((long) r.getId());
        }
        return ids;
    }

    /**
     * Every maximum, count and minimum helper answers 0 on empty tables, including with a bound of
     * 100 and through the null-PBU public stream.
     */
    @Test
    public void helpersOnEmptyTablesGiveZero() throws Throwable {
        SubscribedPBU sub = new SubscribedPBU("12345", "EXECREPORT1");
        assertEquals(0, db.getMaxReqNum(pbu));
        assertEquals(0, db.getMaxLocalRespNum(pbu));
        assertEquals(0, db.getMaxProcedOrdRec(pbu));
        assertEquals(0, db.getMaxProcedOrdRec(pbu, 100));
        assertEquals(0, db.getProcedOrdRecCnt(pbu));
        assertEquals(0, db.getMinReadyOrdRec(pbu));
        assertEquals(0, db.getExecReportCount(pbu));
        assertEquals(0, db.getMaxExecReportId(pbu));
        assertEquals(0, db.getMaxSeqNum(pbu, sub, (short) 1, "A", false));
        assertEquals(0, db.getMaxSeqNum(null, null, (short) 1, "A", true));
        assertEquals(0, db.getMaxPubDataId());
        assertEquals(0, db.getMaxExternalRefDataId());
    }

    @Test
    public void reqRespRoundTrip() throws Throwable {
        // Statuses are E, N, f, N, o on ids 1 to 5: E, f and o count as processed and N as ready.
        // Row 4 has a null timestamp and row 2 a request id padded with spaces.
        db.insert(pbu, rr(1, "R1", "E", "20240102 09:30:00", 5));
        db.insert(pbu, Arrays.<Entity>asList(rr(2, " R2 ", "N", "20240102 09:31:00", 7),
                rr(3, "R3", "f", "20240101 15:00:00", 0), rr(4, "R4", "N", null, 0),
                rr(5, "R5", "o", "20240102 09:32:00", 0)));

        assertEquals(5, db.count(pbu, ReqResp.class));
        assertEquals(5, db.getMaxReqNum(pbu));
        assertEquals(7, db.getMaxLocalRespNum(pbu));
        // E, F, O count as processed in any case; the bound keeps row 5 out
        assertEquals(5, db.getMaxProcedOrdRec(pbu));
        // Processed ids are 1, 3 and 5. With the bound 4 the highest left is 3, the processed
        // count is 3, and the lowest N row is 2.
        assertEquals(3, db.getMaxProcedOrdRec(pbu, 4));
        assertEquals(3, db.getProcedOrdRecCnt(pbu));
        assertEquals(2, db.getMinReadyOrdRec(pbu));

        // (startSeq, startSeq + num], optionally by status; fetchOrdRecs trims, query does not
        List<ReqResp> all = db.fetchOrdRecs(pbu, 1, 3, null);
        // From 1 with 3 the window is ids 2 to 4, and the first request id comes back as R2
        // without its spaces.
        assertEquals(Arrays.asList(2L, 3L, 4L), ids(all));
        assertEquals("R2", all.get(0).getReqID());
        // Window 2 to 3 with only N leaves id 2; window 1 to 4 with f or N drops only row 1, whose
        // status is E.
        assertEquals(Arrays.asList(2L), ids(db.fetchOrdRecs(pbu, 1, 2, Arrays.asList("N"))));
        assertEquals(Arrays.asList(2L, 3L, 4L), ids(db.fetchOrdRecs(pbu, 0, 4, Arrays.asList("f", "N"))));

        // The request id and timestamp passed here do not reach the row: the checks below find the
        // original values, while status, remark, response text and local response number change.
        ReqResp upd = rr(2, "ignored", "E", "ignored", 9);
        upd.setRemark("ok");
        upd.setRespText("resp");
        db.update(pbu, upd);
        ReqResp r2 = (ReqResp) db.query(pbu, ReqResp.class, 2);
        assertEquals(" R2 ", r2.getReqID());
        assertEquals("20240102 09:31:00", r2.getTimeStamp());
        assertEquals("E", r2.getOrdStatus());
        assertEquals("ok", r2.getRemark());
        assertEquals("resp", r2.getRespText());
        assertEquals(9, r2.getLocalRespNum());
        assertNull(db.query(pbu, ReqResp.class, 6));

        db.update(pbu, Arrays.<Entity>asList(rr(3, null, "F", null, 0), rr(4, null, "F", null, 11)));
        // Rows 3 and 4 are now F and row 2 became E, so no N row is left and all five rows count
        // as processed. 11 replaces 9 as the highest local response number.
        assertEquals(0, db.getMinReadyOrdRec(pbu));
        assertEquals(5, db.getProcedOrdRecCnt(pbu));
        assertEquals(11, db.getMaxLocalRespNum(pbu));

        // From 1 to 3 returns ids 2 and 3 as lists of strings, id first. The request id is trimmed
        // here, unlike in query by id.
        List<List<?>> rows = db.query(pbu, ReqResp.class, 1, 3);
        assertEquals(2, rows.size());
        assertEquals("2", rows.get(0).get(0));
        assertEquals("R2", rows.get(0).get(1));
        // On 20240102 are rows 1, 2 and 5. Not on it are row 3, dated 20240101, and row 4, which
        // has a null timestamp.
        assertEquals(3, db.countByTrdDate(pbu, ReqResp.class, day));
        assertEquals(2, db.countByNotTrdDate(pbu, ReqResp.class, day));

        db.truncate(pbu, ReqResp.class);
        assertEquals(0, db.count(pbu, ReqResp.class));
    }

    @Test
    public void execReportRoundTrip() throws Throwable {
        db.insert(pbu, er(1, "A", 3, 1, "20240102 09:30:00"));
        // Row 3 has type B and a null timestamp, so it is left out of the A sequence checks and
        // counts as not on the trade date.
        db.insert(pbu, Arrays.<Entity>asList(er(2, "A", 3, 2, "20240102 09:31:00"), er(3, "B", 3, 5, null)));

        ExecReport e2 = (ExecReport) db.query(pbu, ExecReport.class, 2);
        assertEquals("A", e2.getBcastType());
        assertEquals(3, e2.getSetID());
        assertEquals(2, e2.getSeqNum());
        assertEquals("er2", e2.getExecReportText());

        ExecReport upd = er(2, "A", 3, 2, "20240101 10:00:00");
        upd.setExecReportText("changed");
        db.update(pbu, upd);
        assertEquals("changed", ((ExecReport) db.query(pbu, ExecReport.class, 2)).getExecReportText());

        // saveOrUpdate finds the row by (bcasttype, setid, seqnum), whatever the id
        ExecReport same = er(9, "A", 3, 2, "20240102 11:00:00");
        same.setExecReportText("saved");
        db.saveOrUpdate(pbu, same);
        assertEquals("saved", ((ExecReport) db.query(pbu, ExecReport.class, 2)).getExecReportText());
        // No row gets id 9 because the matching row 2 was updated in place. Next, type A, set 3,
        // sequence 3 matches no row, so id 4 is inserted, giving four rows and a maximum id of 4.
        assertNull(db.query(pbu, ExecReport.class, 9));
        db.saveOrUpdate(pbu, er(4, "A", 3, 3, "20240102 11:01:00"));
        assertEquals(4, db.getExecReportCount(pbu));
        assertEquals(4, db.getMaxExecReportId(pbu));

        SubscribedPBU sub = new SubscribedPBU("12345", "EXECREPORT1");
        // Type A in set 3 holds sequences 1, 2 and 3, since row 3 is type B. The list order is not
        // relied on, so it is sorted before comparing.
        assertEquals(3, db.getMaxSeqNum(pbu, sub, (short) 3, "A", false));
        List<Long> seqs = db.getSeqNumList(pbu, sub, (short) 3, "A", false);
        Collections.sort(seqs);
        assertEquals(Arrays.asList(1L, 2L, 3L), seqs);

        // On 20240102 are rows 1, 2 and 4; not on it is row 3, which has a null timestamp.
        assertEquals(3, db.countByTrdDate(pbu, ExecReport.class, day));
        assertEquals(1, db.countByNotTrdDate(pbu, ExecReport.class, day));
        List<List<?>> rows = db.query(pbu, ExecReport.class, 0, 2);
        // From 0 to 2 gives ids 1 and 2. Each row lists id, broadcast type, set, sequence,
        // timestamp and text as strings.
        assertEquals(Arrays.asList("1", "A", "3", "1", "20240102 09:30:00", "er1"), rows.get(0));
        assertEquals(2, rows.size());

        // an explicit table on the PBU's connection
        assertEquals(0, db.getMaxExecReportId(pbu, "EXECREPORT2"));
        // Rows written to EXECREPORT2 on pbu's connection raise that table's maximum id to 8,
        // while the count of pbu's configured table stays at 4.
        db.insert(pbu, er(7, "A", 1, 1, null), "EXECREPORT2");
        db.insert(pbu, Arrays.<Entity>asList(er(8, "A", 1, 2, null)), "EXECREPORT2");
        assertEquals(8, db.getMaxExecReportId(pbu, "EXECREPORT2"));
        assertEquals(4, db.count(pbu, ExecReport.class));
    }

    @Test
    public void pubDataRoundTrip() throws Throwable {
        db.insert(null, pd(1, "A", 1, 1, "20240102 09:30:00"));
        // A null PBU routes to the public tables. Row 3 has type B, sequence 7 and a null
        // timestamp.
        db.insert(null, Arrays.<Entity>asList(pd(2, "A", 1, 2, "20240101 09:30:00"), pd(3, "B", 1, 7, null)));

        PubData p2 = (PubData) db.query(null, PubData.class, 2);
        assertEquals("md2", p2.getMDText());
        assertEquals(1, p2.getSetID());

        PubData upd = pd(2, "A", 1, 2, "20240102 10:00:00");
        upd.setMDText("changed");
        db.update(null, upd);
        assertEquals("changed", ((PubData) db.query(null, PubData.class, 2)).getMDText());

        PubData same = pd(9, "A", 1, 2, "20240102 10:00:00");
        same.setMDText("saved");
        // Type A, set 1, sequence 2 matches row 2, which takes the new text. Type A, set 1,
        // sequence 3 then matches nothing and inserts id 4 with a null timestamp.
        db.saveOrUpdate(null, same);
        assertEquals("saved", ((PubData) db.query(null, PubData.class, 2)).getMDText());
        db.saveOrUpdate(null, pd(4, "A", 1, 3, null));
        assertEquals(4, db.count(null, PubData.class));
        assertEquals(4, db.getMaxPubDataId());

        // the shared stream reads the public table whatever the PBU
        assertEquals(3, db.getMaxSeqNum(null, null, (short) 1, "A", true));
        List<Long> seqs = db.getSeqNumList(null, null, (short) 1, "B", true);
        assertEquals(Arrays.asList(7L), seqs);

        // On 20240102 are rows 1 and 2, row 2 having been rewritten from 20240101. Not on it are
        // rows 3 and 4, which have null timestamps.
        assertEquals(2, db.countByTrdDate(null, PubData.class, day));
        assertEquals(2, db.countByNotTrdDate(null, PubData.class, day));
        assertEquals(2, db.query(null, PubData.class, 1, 3).size());

        db.truncate(null, PubData.class);
        // The maximum id falls back to 0 once the table is empty.
        assertEquals(0, db.getMaxPubDataId());
    }

    @Test
    public void externalRefDataRoundTrip() throws Throwable {
        db.insert(null, xr(1, "20240102", "20240102 09:30:00"));
        db.insert(null, Arrays.<Entity>asList(xr(2, "20240101", "20240101 09:30:00"), xr(3, "20240102", null)));

        ExternalRefData x1 = (ExternalRefData) db.query(null, ExternalRefData.class, 1);
        assertEquals("T1", x1.getTablIdCod());
        assertEquals("x1", x1.getText());
        assertEquals("20240102", x1.getBizDate());
        assertEquals(3, db.getMaxExternalRefDataId());
        assertEquals(2, db.query(null, ExternalRefData.class, 1, 3).size());

        // the day comes from bizdate: every row is either on the trade date or not
        assertEquals(2, db.countByTrdDate(null, ExternalRefData.class, day));
        // Rows 1 and 3 have bizdate 20240102, row 3 despite its null timestamp. Row 2, with
        // 20240101, is the one row not on the trade date.
        assertEquals(1, db.countByNotTrdDate(null, ExternalRefData.class, day));

        db.truncate(null, ExternalRefData.class);
        assertEquals(0, db.count(null, ExternalRefData.class));
    }

    @Test
    public void batchWithRepeatedKeyRollsBackWholeBatch() throws Throwable {
        try {
            // The third row repeats id 10, so the batch fails. The count of 0 below shows that
            // rows 10 and 11 were not kept either.
            db.insert(pbu, Arrays.<Entity>asList(rr(10, "a", "N", null, 0), rr(11, "b", "N", null, 0),
                    rr(10, "c", "N", null, 0)));
            fail("repeated key accepted");
        } catch (SQLException expected) {
        }
        assertEquals(0, db.count(pbu, ReqResp.class));
        // the connection stays usable after the rollback
        db.insert(pbu, rr(10, "a", "N", null, 0));
        assertEquals(1, db.count(pbu, ReqResp.class));
    }

    private static void assertClosed(Call call) throws Throwable {
        // The call must throw. Returning normally fails the test, an SQLException must carry
        // CLOSED, and any other Throwable propagates and fails the test.
        try {
            call.run();
            fail("no exception without a connection");
        } catch (SQLException e) {
            assertEquals(CLOSED, e.getMessage());
        }
    }

    @Test
    public void connectReadsTheMetaDataOfALowerCaseTable() throws Throwable {
        // The quoted name stays lower case in H2, and if not exists is needed because the database
        // outlives each test. Disconnecting and reconnecting makes connect read the metadata
        // again, and the table is then found under its upper-case key with upper-case column
        // names.
        EzStepJDBCDAOMgr.getDAOFactory(pbu).getConn().createStatement()
                .execute("create table if not exists \"lower_t\" (id int primary key, txt varchar(10))");
        db.disconnect(pbu);
        db.connect(pbu);
        TableMetaData meta = EzStepJDBCDAOMgr.getDAOFactory(pbu).getTableMap().get("LOWER_T");
        assertEquals(Arrays.asList("ID"), meta.getPrimaryKeyList());
        assertEquals(Arrays.asList("ID", "TXT"), meta.getColumnList());
    }

    @Test
    public void callsWithoutConnectionThrow() throws Throwable {
        // Both connections are closed here; the next test's setUp reopens them.
        db.disconnect(pbu);
        db.disconnect();
        final SubscribedPBU sub = new SubscribedPBU("12345", "EXECREPORT1");
        final List<Entity> rrs = Arrays.<Entity>asList(rr(1, "a", "N", null, 0));
        final List<Entity> ers = Arrays.<Entity>asList(er(1, "A", 1, 1, null));
        // idle was never connected and pbu has just been disconnected, so both cases must give
        // CLOSED for every PBU call, including those that name a table explicitly.
        for (final PBU p : new PBU[] { idle, pbu }) {
            assertClosed(() -> db.fetchOrdRecs(p, 0, 10, null));
            assertClosed(() -> db.getExecReportCount(p));
            assertClosed(() -> db.getMaxReqNum(p));
            assertClosed(() -> db.getMaxLocalRespNum(p));
            assertClosed(() -> db.getMaxSeqNum(p, sub, (short) 1, "A", false));
            assertClosed(() -> db.getMaxProcedOrdRec(p));
            assertClosed(() -> db.getMaxProcedOrdRec(p, 10));
            assertClosed(() -> db.getProcedOrdRecCnt(p));
            assertClosed(() -> db.getMinReadyOrdRec(p));
            assertClosed(() -> db.getSeqNumList(p, sub, (short) 1, "A", false));
            assertClosed(() -> db.insert(p, rrs.get(0)));
            assertClosed(() -> db.insert(p, ers.get(0)));
            assertClosed(() -> db.insert(p, rrs));
            assertClosed(() -> db.insert(p, ers, "EXECREPORT2"));
            assertClosed(() -> db.insert(p, ers.get(0), "EXECREPORT2"));
            assertClosed(() -> db.update(p, rrs));
            assertClosed(() -> db.update(p, rrs.get(0)));
            assertClosed(() -> db.update(p, ers.get(0)));
            assertClosed(() -> db.query(p, ReqResp.class, 1));
            assertClosed(() -> db.query(p, ExecReport.class, 1));
            assertClosed(() -> db.getMaxExecReportId(p));
            assertClosed(() -> db.getMaxExecReportId(p, "EXECREPORT2"));
            assertClosed(() -> db.countByNotTrdDate(p, ReqResp.class, day));
            assertClosed(() -> db.countByTrdDate(p, ExecReport.class, day));
            assertClosed(() -> db.truncate(p, ReqResp.class));
            assertClosed(() -> db.saveOrUpdate(p, ers.get(0)));
            assertClosed(() -> db.query(p, ExecReport.class, 0, 10));
            assertClosed(() -> db.count(p, ReqResp.class));
        }
        final Entity pub = pd(1, "A", 1, 1, null);
        final Entity ref = xr(1, "20240102", null);
        // With a null PBU, every call goes to the disconnected public connection.
        assertClosed(() -> db.getMaxSeqNum(null, null, (short) 1, "A", true));
        assertClosed(() -> db.getSeqNumList(null, null, (short) 1, "A", true));
        assertClosed(() -> db.insert(null, pub));
        assertClosed(() -> db.insert(null, ref));
        assertClosed(() -> db.insert(null, Arrays.asList(pub)));
        assertClosed(() -> db.insert(null, Arrays.asList(ref), "EXTERNALREFDATA"));
        assertClosed(() -> db.insert(null, pub, "PUBDATA"));
        assertClosed(() -> db.update(null, pub));
        assertClosed(() -> db.query(null, PubData.class, 1));
        assertClosed(() -> db.query(null, ExternalRefData.class, 1));
        assertClosed(() -> db.getMaxPubDataId());
        assertClosed(() -> db.getMaxExternalRefDataId());
        assertClosed(() -> db.countByNotTrdDate(null, ExternalRefData.class, day));
        assertClosed(() -> db.countByTrdDate(null, PubData.class, day));
        assertClosed(() -> db.truncate(null, ExternalRefData.class));
        assertClosed(() -> db.saveOrUpdate(null, pub));
        assertClosed(() -> db.query(null, ExternalRefData.class, 0, 10));
        assertClosed(() -> db.count(null, PubData.class));
    }
}
