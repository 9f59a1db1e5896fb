/*
 * Stores and reads four entity types over JDBC: ReqResp, ExecReport, PubData and ExternalRefData.
 * Each data method first picks a connection factory from EzStepJDBCDAOMgr. ReqResp and ExecReport
 * use the per-PBU factory, with table names from that PBU's broker connection config. PubData and
 * ExternalRefData use the shared pub-data factory and the table names from PbuConfigManager's
 * pub-data connection. The connection must be opened beforehand through connect(pbu) or connect();
 * the data methods throw SQLException when the chosen factory or its connection is missing. Writes
 * commit explicitly and roll back on SQLException, and reads release their statement through
 * closeResultSet.
 */
package sse.ngts.ezstep.plugin.database.jdbc;

import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import sse.ngts.common.core.dispose.Disposable;
import sse.ngts.common.core.internalmonitor.DumpPiece;
import sse.ngts.common.core.internalmonitor.InternalMonitorListener;
import sse.ngts.common.core.internalmonitor.InternalMonitorManager;
import sse.ngts.common.core.model.Entity;
import sse.ngts.common.core.util.StringUtil;
import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.ezstep.core.CustomLevel;
import sse.ngts.ezstep.core.config.EzStepConfig;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.BrokerDbConn;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.core.model.SubscribedPBU;
import sse.ngts.ezstep.core.model.entity.ExecReport;
import sse.ngts.ezstep.core.model.entity.ExternalRefData;
import sse.ngts.ezstep.core.model.entity.PubData;
import sse.ngts.ezstep.core.model.entity.ReqResp;
import sse.ngts.ezstep.plugin.database.IPersistence;

/**
 * Singleton persistence back end. It keeps no connection of its own: every connection lives in a
 * factory held by EzStepJDBCDAOMgr, so this object's state is only the logger and the singleton
 * reference. It also implements the internal-monitor listener and Disposable contracts.
 */
public class JDBCPersistence implements IPersistence, InternalMonitorListener, Disposable {

    /**
     * Shared logger. SQL failures are logged here, often with the failing SQL text, and then
     * rethrown, so callers get the exception and the log keeps the statement that caused it.
     */
    private static final Logger log = Logger.getLogger(JDBCPersistence.class);

    /**
     * Lazily created singleton. It is read and written only inside the synchronized getInstance,
     * which keeps two racing threads from building two instances.
     */
    private static JDBCPersistence instance;

    /**
     * Synchronized on the class, so the null check and the construction happen as one step. The
     * first caller creates the instance and every later caller receives that same object.
     */
    public static synchronized JDBCPersistence getInstance() throws Throwable {
        if (instance == null) {
            instance = new JDBCPersistence();
        }

        return instance;
    }

    @Override
    public void connect(PBU pbu) throws Throwable {
        prepareDAO(pbu);
    }

    @Override
    public void disconnect(PBU pbu) throws Throwable {
        removeDAO(pbu);
    }

    @Override
    public void connect() throws Throwable {
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getPubDataFactory();

        if (factory == null) {
            throw new IllegalStateException("The EzStepPubDataFactory is null!");
        }

        if (factory.getConn() == null) {
            factory.createConnection();
        }
    }

    @Override
    public void disconnect() throws Throwable {
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getPubDataFactory();

        if (factory != null) {
            factory.closeConnection();
        }
    }

    /**
     * 为指定的PBU准备DAO.
     *
     * @param pbu
     * @throws Throwable
     */
    private void prepareDAO(PBU pbu) throws Throwable {
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);

        if (factory == null) {
            throw new IllegalStateException("The EzStepDAOFactory is null!");
        }

        // The connection is opened only when absent, so repeated connect(pbu) calls reuse the open
        // connection instead of leaking a second one.
        if (factory.getConn() == null) {
            factory.createConnection();
        }
    }

    /**
     * 移除指定的PBU的DAO.
     *
     * @param pbu
     * @throws Throwable
     */
    private void removeDAO(PBU pbu) throws Throwable {
        // The connection is closed before the factory is removed, so it is released while the
        // factory is still reachable. The removal below runs even when no factory was found, which
        // makes the call harmless for a PBU that was never connected.
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);

        if (factory != null) {
            // 关闭连接
            factory.closeConnection();
        }
        // 从EzStepJDBCDAOMgr中移除这个工厂(如果存在的话)
        EzStepJDBCDAOMgr.removeDAOFactory(pbu);
    }

    /**
     * Closes the owning statement as well as the result set. Query methods rely on this to release
     * their PreparedStatement; when no result set was obtained, a non-null pstmt is closed
     * directly.
     */
    private void closeResultSet(ResultSet rs, PreparedStatement pstmt) throws SQLException {
        // When executeQuery itself failed there is no result set to reach the statement through,
        // so the statement passed in is closed directly. Without this branch that statement would
        // stay open.
        if (rs == null) {
            if (pstmt != null) {
                pstmt.close();
            }
            return;
        }
        // 关闭Statement
        if (rs.getStatement() != null) {
            // The statement is taken from the result set, not from the pstmt argument; for the
            // query methods here both are the same object, created by prepareStatement in the
            // caller.
            rs.getStatement().close();
        }

        // Under JDBC, closing a Statement also closes its current ResultSet, and calling close on
        // a closed ResultSet does nothing, so this call is harmless after the statement close
        // above.
        rs.close();
    }

    /**
     * Returns request/response rows whose reqnum lies in the half-open window (startSeq, startSeq
     * + num], in ascending reqnum order, optionally limited to the given status codes. For
     * startSeq 100 and num 50 it returns reqnum 101 through 150. A null or empty recStatus drops
     * the status filter completely instead of matching nothing.
     */
    @Override
    public List<ReqResp> fetchOrdRecs(PBU pbu, long startSeq, int num,
            List<String> recStatus) throws Throwable {
        BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
        long endSeq = startSeq + num;
        String sql = null;
        // One '?' placeholder is built per status so every status value is bound as a parameter.
        // Three statuses give "(?,?,?)", and the bind loop below must produce exactly as many
        // values.
        if (recStatus != null && !recStatus.isEmpty()) {
            StringBuffer condition = new StringBuffer();
            condition.append('(');
            for (int i = 0; i < recStatus.size(); i++) {
                condition.append('?');
                condition.append(',');
            }
            // The loop leaves one trailing comma: three statuses produce "(?,?,?," and removing
            // the last character gives "(?,?,?", which the next line closes with ')'.
            condition.deleteCharAt(condition.length() - 1);
            condition.append(')');

            sql = "select reqnum, reqid, reff, pbu, securityid, ordstatus, reqtext,recordtimestamp" +
                    " from " + bdc.getReqRespTable() +
                    " where reqnum > ? and " +
                    "reqnum <= ?  and " +
                    "ordstatus in " + condition +
                    " order by reqnum asc";
        } else {
            sql = "select reqnum, reqid, reff, pbu, securityid, ordstatus, reqtext,recordtimestamp" +
                    " from " + bdc.getReqRespTable() +
                    " where reqnum > ? and " +
                    "reqnum <= ? " +
                    " order by reqnum asc";
        }

        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            // The timeout is in seconds, as JDBC setQueryTimeout defines it, and comes from the
            // shared EzStepConfig. The same setting bounds most statements in this class.
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            // The long bounds are narrowed with (int), which keeps only their low 32 bits.
            // Parameters 1 and 2 are the exclusive lower bound and the inclusive upper bound of
            // the window.
            pstmt.setInt(1, (int) startSeq);
            pstmt.setInt(2, (int) endSeq);
            if (recStatus != null && !recStatus.isEmpty()) {
                // Status values start at parameter 3 because positions 1 and 2 hold the window
                // bounds. Binding them in list order matches the placeholders built above one to
                // one.
                int index = 3;
                for (String item : recStatus) {
                    pstmt.setString(index++, item);
                }
            }
            ResultSet rs = null;
            List<ReqResp> list = new ArrayList<ReqResp>();
            try {
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    ReqResp rec = new ReqResp();
                    rec.setId(rs.getInt("reqnum"));
                    String value = rs.getString("reqid");
                    // Four fields are trimmed: reqid, securityid, ordstatus and recordtimestamp,
                    // which drops padding that fixed-width columns may return, and nulls stay
                    // null. reff and pbu are kept exactly as read, and reqtext goes through
                    // StringUtil.trimSpaceCharacter.
                    rec.setReqID(value == null ? null : value.trim());
                    value = rs.getString("reff");
                    rec.setReff(value);
                    value = rs.getString("pbu");
                    rec.setPbu(value);
                    value = rs.getString("securityid");
                    rec.setSecurityID(value == null ? null : value.trim());
                    value = rs.getString("ordstatus");
                    rec.setOrdStatus(value == null ? null : value.trim());
                    value = rs.getString("reqtext");
                    rec.setReqText(StringUtil.trimSpaceCharacter(value));
                    value = rs.getString("recordtimestamp");
                    rec.setTimeStamp(value == null ? null : value.trim());

                    // Rows are appended in result order, so the returned list keeps the ascending
                    // reqnum order of the ORDER BY clause.
                    list.add(rec);
                }
            } catch (SQLException e) {
                // The failure is logged and rethrown unchanged, so the caller sees the original
                // SQLException. The finally block still releases the statement and the result set.
                log.error("fetchOrdRecs", e);
                throw e;
            } finally {
                // Also closes pstmt; see closeResultSet.
                closeResultSet(rs, pstmt);
            }

            return list;
        } else {
            // A missing factory or connection is reported as SQLException instead of causing a
            // NullPointerException, so callers that handle database errors also handle a lost
            // connection.
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * Counts all rows of the PBU's execution-report table. An aggregate always returns one row, so
     * the fallback to 0 only guards against a driver that returns none.
     */
    @Override
    public int getExecReportCount(PBU pbu) throws Throwable {
        BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
        String sql = " select count(1)" + " from " + bdc.getExecReportTable();
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } catch (SQLException e) {
                log.error("getExecReportCount", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * Highest reqnum in the PBU's request/response table. On an empty table MAX gives SQL NULL,
     * and JDBC getInt maps NULL to 0, so an empty table and a missing row both give 0.
     */
    @Override
    public int getMaxReqNum(PBU pbu) throws Throwable {
        BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
        String sql = " select max(reqnum)" + " from "
                + bdc.getReqRespTable();
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } catch (SQLException e) {
                log.error("getMaxReqNum", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * Same pattern as getMaxReqNum but over the localrespnum column, which insert and update write
     * from ReqResp.getLocalRespNum. An empty table gives 0.
     */
    @Override
    public int getMaxLocalRespNum(PBU pbu) throws Throwable {
        BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
        String sql = " select max(localrespnum)" + " from "
                + bdc.getReqRespTable();
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } catch (SQLException e) {
                log.error("getMaxLocalRespNum", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * Highest seqnum for one set id and broadcast type. isSharedStream chooses the source: true
     * reads the shared pub-data table through the pub-data factory, false reads the subscribed
     * PBU's own table through the PBU's factory. bcastPBU is only used on the non-shared path.
     */
    @Override
    public int getMaxSeqNum(PBU pbu, SubscribedPBU bcastPBU, short setId,
            String bcastType, boolean isSharedStream) throws Throwable {
        String sql = null;
        EzStepJdbcDaoFactory factory = null;
        if (isSharedStream) {
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();

            sql = " select max(seqnum)" + " from "
                    + bdc.getPubDataTable() + " where setid"
                    + "= ? and bcasttype" + "= ?";
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
        } else {
            sql = " select max(seqnum)" + " from "
                    + bcastPBU.getDbtable() + " where setid"
                    + "= ? and bcasttype" + "= ?";
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        }

        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            // The short setId is bound as text, so 7 becomes "7". This matches how the insert
            // methods write setid, as "" + getSetID(); binding it as a number would compare
            // differently on a character column.
            pstmt.setString(1, "" + setId);
            pstmt.setString(2, bcastType);
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } catch (SQLException e) {
                log.error("getMaxSeqNum", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * Highest reqnum among processed rows, meaning status E, F or O. upper() makes the match
     * case-insensitive, so a stored 'e' also counts. The statuses are fixed literals in the SQL,
     * not bound parameters.
     */
    @Override
    public int getMaxProcedOrdRec(PBU pbu) throws Throwable {
        BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
        String sql = " select max(reqnum)" + " from "
                + bdc.getReqRespTable() +
                " where upper(ordstatus) = '" + "E" + "'" +
                " or upper(ordstatus) = '" + "F" + "'" +
                " or upper(ordstatus) = '" + "O" + "'";
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } catch (SQLException e) {
                log.error("getProcedMaxOrdRec", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * Like the one-argument form, but only reqnum values strictly below minReadyRecNum are
     * considered. The OR group is wrapped in parentheses because AND binds tighter than OR;
     * without them the reqnum bound would apply only to the 'E' test. With 500 the query considers
     * reqnum up to 499.
     */
    @Override
    public int getMaxProcedOrdRec(PBU pbu, int minReadyRecNum) throws Throwable {
        BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
        String sql = " select max(reqnum)" + " from " +
                bdc.getReqRespTable() +
                " where reqnum < " + minReadyRecNum +
                " and ( upper(ordstatus) = '" + "E" + "'" +
                " or upper(ordstatus) = '" + "F" + "'" +
                " or upper(ordstatus) = '" + "O" + "')";
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } catch (SQLException e) {
                log.error("getProcedMaxOrdRec", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * Counts rows with the same processed status set (E, F or O, any case) that getMaxProcedOrdRec
     * uses, so the count and the maximum describe the same rows.
     */
    @Override
    public int getProcedOrdRecCnt(PBU pbu) throws Throwable {
        BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
        String sql = " select count(1)" + " from " +
                bdc.getReqRespTable() +
                " where upper(ordstatus) = '" + "E" + "'" +
                " or upper(ordstatus) = '" + "F" + "'" +
                " or upper(ordstatus) = '" + "O" + "'";
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } catch (SQLException e) {
                log.error("getProcedOrdRecCnt", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * Lowest reqnum whose status is none of E, F or O. A row with NULL ordstatus fails every !=
     * test under SQL three-valued logic and is not counted as ready. With no ready rows, MIN is
     * NULL and getInt returns 0.
     */
    @Override
    public int getMinReadyOrdRec(PBU pbu) throws Throwable {
        BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
        String sql = " select min(reqnum)" + " from " +
                bdc.getReqRespTable() +
                " where upper(ordstatus) != '" + "E" + "'" +
                " and upper(ordstatus) != '" + "F" + "'" +
                " and upper(ordstatus) != '" + "O" + "'";
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } catch (SQLException e) {
                log.error("getReadyMinOrdRec", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * Lists every seqnum for one set id and broadcast type, using the same source choice as
     * getMaxSeqNum. There is no ORDER BY, so the list follows whatever order the database returns.
     */
    @Override
    public List<Long> getSeqNumList(PBU pbu, SubscribedPBU bcastPBU,
            short setId, String bcastType, boolean isSharedStream) throws Throwable {
        String sql = null;
        EzStepJdbcDaoFactory factory = null;
        if (isSharedStream) {
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();

            sql = " select seqnum" + " from "
                    + bdc.getPubDataTable() + " where setid"
                    + "= ? and bcasttype" + "= ?";
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
        } else {
            sql = " select seqnum" + " from "
                    + bcastPBU.getDbtable() + " where setid"
                    + "= ? and bcasttype" + "= ?";
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        }

        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, "" + setId);
            pstmt.setString(2, bcastType);
            ResultSet rs = null;
            List<Long> list = new ArrayList<Long>();
            try {
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    // Each value is read with getInt and widened to long, so the list never holds
                    // values outside int range, and a NULL seqnum becomes 0.
                    list.add((long) rs.getInt(1));
                }
            } catch (SQLException e) {
                log.error("getSeqNumList", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }

            return list;
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * Inserts one entity of any of the four types and commits it. ExecReport and ReqResp need a
     * non-null pbu, because its config supplies the table and its factory the connection. PubData
     * and ExternalRefData go to the shared pub-data tables, and there pbu is used only for the log
     * prefix, where a null pbu prints "Non-PBU".
     */
    @Override
    public void insert(PBU pbu, Entity entity) throws Throwable {
        PreparedStatement pstmt = null;
        String sql = null;
        EzStepJdbcDaoFactory factory = null;
        String pbuName = pbu == null ? "Non-PBU" : pbu.getName();
        if (entity instanceof ExecReport) {
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            ExecReport execRpt = (ExecReport) entity;
            sql = " insert into " + bdc.getExecReportTable() + " ("
                    + "execnum" + "," + "bcasttype" + ","
                    + "setid" + "," + "seqnum" + ","
                    + "recordtimestamp" + ","
                    + "execreporttext" + ")"
                    + " values(?,?,?,?,?,?)";
            // The connection check comes before prepareStatement, so a lost connection surfaces as
            // SQLException instead of a NullPointerException from getConn().
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            // Column mapping: the entity id goes to execnum, the set id is written as text, and
            // the sequence number is narrowed to int, keeping only its low 32 bits.
            pstmt.setInt(1, execRpt.getId());
            pstmt.setString(2, execRpt.getBcastType());
            pstmt.setString(3, "" + execRpt.getSetID());
            pstmt.setInt(4, (int) execRpt.getSeqNum());
            pstmt.setString(5, execRpt.getTimeStamp());
            pstmt.setString(6, execRpt.getExecReportText());
            log.debug(pbuName + " insert ExecReport:" + execRpt.getId() + ","
                    + execRpt.getBcastType() + "," + execRpt.getSetID() + ","
                    + execRpt.getSeqNum() + "," + execRpt.getExecReportText());
        } else if (entity instanceof ReqResp) {
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            ReqResp reqresp = (ReqResp) entity;
            sql = " insert into " + bdc.getReqRespTable() + " ("
                    + "reqnum" + "," + "reqid" + "," + "reff" + "," +
                    "pbu" + "," + "securityid" + "," +
                    "recordtimestamp" + "," + "ordstatus" + "," +
                    "reqtext" + "," + "remark" + "," +
                    "resptext" + "," + "localrespnum" + ")"
                    + " values(?,?,?,?,?,?,?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            // Eleven parameters, in the same order as the column list above. Position 11 carries
            // localrespnum, which getMaxLocalRespNum later reads back as a maximum.
            pstmt.setInt(1, reqresp.getId());
            pstmt.setString(2, reqresp.getReqID());
            pstmt.setString(3, reqresp.getReff());
            pstmt.setString(4, reqresp.getPbu());
            pstmt.setString(5, reqresp.getSecurityID());
            pstmt.setString(6, reqresp.getTimeStamp());
            pstmt.setString(7, reqresp.getOrdStatus());
            pstmt.setString(8, reqresp.getReqText());
            pstmt.setString(9, reqresp.getRemark());
            pstmt.setString(10, reqresp.getRespText());
            pstmt.setInt(11, reqresp.getLocalRespNum());
            log.debug(pbuName + " insert ReqResp:" + reqresp.getId() + ","
                    + reqresp.getReff() + "," + reqresp.getOrdStatus() + ","
                    + reqresp.getReqText());
        } else if (entity instanceof PubData) {
            // PubData always uses the shared pub-data factory and table, whatever PBU is passed,
            // so one pub-data store serves all PBUs.
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();
            PubData pubData = (PubData) entity;
            sql = " insert into " + bdc.getPubDataTable() + " ("
                    + "pubnum" + "," + "bcasttype" + ","
                    + "setid" + "," + "seqnum" + ","
                    + "recordtimestamp" + ","
                    + "mdtext" + ")"
                    + " values(?,?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setInt(1, pubData.getId());
            pstmt.setString(2, pubData.getBcastType());
            pstmt.setString(3, "" + pubData.getSetID());
            pstmt.setInt(4, (int) pubData.getSeqNum());
            pstmt.setString(5, pubData.getTimeStamp());
            pstmt.setString(6, pubData.getMDText());
            log.debug(pbuName + " insert PubData:" + pubData.getId() + ","
                    + pubData.getBcastType() + "," + pubData.getSetID() + ","
                    + pubData.getSeqNum() + "," + pubData.getMDText());
        } else if (entity instanceof ExternalRefData) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();
            ExternalRefData externalRefData = (ExternalRefData) entity;
            // ExternalRefData rows carry their own bizdate column next to recordtimestamp. The
            // trade-date count methods filter this kind on bizdate.
            sql = " insert into " + bdc.getExternalRefDataTable() + " ("
                    + "recordid" + "," + "tablidcod" + "," +
                    "text" + "," + "bizdate" + "," +
                    "recordtimestamp"
                    + ") values(?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setInt(1, externalRefData.getId());
            pstmt.setString(2, externalRefData.getTablIdCod());
            pstmt.setString(3, externalRefData.getText());
            pstmt.setString(4, externalRefData.getBizDate());
            pstmt.setString(5, externalRefData.getTimeStamp());
            log.debug(pbuName + " insert ExternalRefData:" + externalRefData.getId() + ","
                    + externalRefData.getTablIdCod() + "," + externalRefData.getText() + ","
                    + externalRefData.getBizDate());
        }

        // pstmt stays null only when the entity is none of the four handled types. The Exception
        // thrown here is not an SQLException, so it skips the rollback catch and goes straight to
        // the caller.
        try {
            if (null == pstmt) {
                throw new Exception("pstmt is null");
            }

            pstmt.executeUpdate();
            if (factory != null && factory.getConn() != null) {
                // The commit is explicit and comes right after the single executeUpdate, so this
                // method's unit of work is exactly one row.
                factory.getConn().commit();
            }
        } catch (SQLException se) {
            log.error(pbuName + " failed to execute sql: " + sql + " - ", se);
            // Rolling back before rethrowing means a failed statement's pending work is not later
            // committed by another caller that uses the same factory connection.
            factory.getConn().rollback();
            throw se;
        } finally {
            // Runs on success and on failure once a statement exists, so every prepared statement
            // created above is closed before the method returns.
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Batch insert: one statement is prepared from the type of the first entity, every entity is
     * added to its batch, and the whole batch is committed once. When ValidityUtil.isValid rejects
     * the list, the method returns before touching any connection.
     */
    @Override
    public void insert(PBU pbu, List<Entity> entities) throws Throwable {
        PreparedStatement pstmt = null;
        String sql = null;
        String pbuName = pbu == null ? "Non-PBU" : pbu.getName();
        if (false == ValidityUtil.isValid(entities)) {
            return;
        }
        EzStepJdbcDaoFactory factory = null;
        // use the first entity as template, the entities are expected to be of the same type
        Entity e = entities.get(0);
        if (e instanceof ReqResp) {
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            sql = " insert into " + bdc.getReqRespTable() + " ("
                    + "reqnum" + "," + "reqid" + "," +
                    "reff" + "," + "pbu" + "," +
                    "securityid" + "," + "recordtimestamp" + "," +
                    "ordstatus" + "," + "reqtext" + "," +
                    "remark" + "," + "resptext" + "," +
                    "localrespnum" + ")" + " values(?,?,?,?,?,?,?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        } else if (e instanceof ExecReport) {
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            sql = " insert into " + bdc.getExecReportTable() + " ("
                    + "execnum" + "," + "bcasttype" + ","
                    + "setid" + "," + "seqnum" + ","
                    + "recordtimestamp" + ","
                    + "execreporttext" + ")"
                    + " values(?,?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        } else if (e instanceof PubData) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();
            sql = " insert into " + bdc.getPubDataTable() + " ("
                    + "pubnum" + "," + "bcasttype" + ","
                    + "setid" + "," + "seqnum" + ","
                    + "recordtimestamp" + ","
                    + "mdtext" + ")"
                    + " values(?,?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        } else if (e instanceof ExternalRefData) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();
            sql = " insert into " + bdc.getExternalRefDataTable() + " ("
                    + "recordid" + "," + "tablidcod" + "," +
                    "text" + "," + "bizdate" + "," +
                    "recordtimestamp"
                    + ") values(?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        }

        // Each entity is bound according to its own type but into the one statement prepared for
        // the first entity. The list must therefore be a single type, because the column list and
        // placeholder count come from that first element.
        for (Entity entity : entities) {
            if (entity instanceof ReqResp) {
                ReqResp reqresp = (ReqResp) entity;
                pstmt.setInt(1, reqresp.getId());
                pstmt.setString(2, reqresp.getReqID());
                pstmt.setString(3, reqresp.getReff());
                pstmt.setString(4, reqresp.getPbu());
                pstmt.setString(5, reqresp.getSecurityID());
                pstmt.setString(6, reqresp.getTimeStamp());
                pstmt.setString(7, reqresp.getOrdStatus());
                pstmt.setString(8, reqresp.getReqText());
                pstmt.setString(9, reqresp.getRemark());
                pstmt.setString(10, reqresp.getRespText());
                pstmt.setInt(11, reqresp.getLocalRespNum());
                log.debug(pbuName + " insert ReqResp:" + reqresp.getId() + ","
                        + reqresp.getReff() + "," + reqresp.getOrdStatus() + ","
                        + reqresp.getReqText());
                // addBatch stores the current parameter values as one row. The next iteration
                // overwrites the parameters for the next row, so the binding and the addBatch must
                // stay paired.
                pstmt.addBatch();
            } else if (entity instanceof ExecReport) {
                ExecReport execRpt = (ExecReport) entity;
                pstmt.setInt(1, execRpt.getId());
                pstmt.setString(2, execRpt.getBcastType());
                pstmt.setString(3, "" + execRpt.getSetID());
                pstmt.setInt(4, (int) execRpt.getSeqNum());
                pstmt.setString(5, execRpt.getTimeStamp());
                pstmt.setString(6, execRpt.getExecReportText());
                log.debug(pbuName + " batch insert ExecReport:" + execRpt.getId() + ","
                        + execRpt.getBcastType() + "," + execRpt.getSetID() + ","
                        + execRpt.getSeqNum() + "," + execRpt.getExecReportText());
                pstmt.addBatch();
            } else if (entity instanceof PubData) {
                PubData pubData = (PubData) entity;
                pstmt.setInt(1, pubData.getId());
                pstmt.setString(2, pubData.getBcastType());
                pstmt.setString(3, "" + pubData.getSetID());
                pstmt.setInt(4, (int) pubData.getSeqNum());
                pstmt.setString(5, pubData.getTimeStamp());
                pstmt.setString(6, pubData.getMDText());
                log.debug(pbuName + " batch insert PubData:" + pubData.getId() + ","
                        + pubData.getBcastType() + "," + pubData.getSetID() + ","
                        + pubData.getSeqNum() + "," + pubData.getMDText());
                pstmt.addBatch();
            } else if (entity instanceof ExternalRefData) {
                ExternalRefData externalRefData = (ExternalRefData) entity;
                pstmt.setInt(1, externalRefData.getId());
                pstmt.setString(2, externalRefData.getTablIdCod());
                pstmt.setString(3, externalRefData.getText());
                pstmt.setString(4, externalRefData.getBizDate());
                pstmt.setString(5, externalRefData.getTimeStamp());
                log.debug(pbuName + " insert ExternalRefData:" + externalRefData.getId() + ","
                        + externalRefData.getTablIdCod() + "," + externalRefData.getText() + ","
                        + externalRefData.getBizDate());
                pstmt.addBatch();
            }
        }

        try {
            if (null == pstmt) {
                throw new Exception("pstmt is null");
            }

            // All queued rows go to the database in one round trip, and the single commit makes
            // them take effect together. A rollback in the catch blocks discards the whole batch.
            pstmt.executeBatch();
            if (factory != null && factory.getConn() != null) {
                factory.getConn().commit();
            }
        } catch (BatchUpdateException bue) {
            log.error(pbuName + " failed to execute sql: " + sql + " - ", bue);
            // A driver may stop at the first failure and report fewer counts than rows sent, so
            // the loop reports only the entries present in the array.
            int result[] = bue.getUpdateCounts();
            for (int i = 0; i < result.length; i++) {
                // Index i is matched to entities.get(i), which assumes the driver reports one
                // count per entity in submission order.
                if (result[i] == Statement.EXECUTE_FAILED) {
                    log.error(pbuName + " failed entity: " + entities.get(i));
                }
            }

            factory.getConn().rollback();
            throw bue;
        } catch (SQLException se) {
            log.error(pbuName + " failed to execute sql: " + sql + " - ", se);
            factory.getConn().rollback();
            throw se;
        } finally {
            if (pstmt != null) {
                // clearBatch empties any queued rows before close, so a failed batch leaves
                // nothing queued on the statement.
                pstmt.clearBatch();
                pstmt.close();
            }
        }
    }

    @Override
    public void insert(PBU pbu, List<Entity> entities, String table) throws Throwable {
        if (!ValidityUtil.isValid(table)) {
            throw new IllegalArgumentException("table name is null");
        }

        PreparedStatement pstmt = null;
        String sql = null;
        EzStepJdbcDaoFactory factory = null;
        String pbuName = pbu == null ? "Non-PBU" : pbu.getName();
        if (false == ValidityUtil.isValid(entities)) {
            return;
        }
        // use the first entity as template, the entities are expected to be of the same type
        Entity e = entities.get(0);
        if (e instanceof ReqResp) {
            ;
        } else if (e instanceof ExecReport) {
            // ExecReport rows use the PBU's connection and PubData and ExternalRefData rows the
            // shared pub-data connection. The given table must therefore exist in the database of
            // that connection, not merely in some other schema.
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            sql = " insert into " + table + " (" + "execnum" + ","
                    + "bcasttype" + "," + "setid" + ","
                    + "seqnum" + "," + "recordtimestamp"
                    + "," + "execreporttext" + ")"
                    + " values(?,?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        } else if (e instanceof PubData) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            sql = " insert into " + table + " (" + "pubnum" + ","
                    + "bcasttype" + "," + "setid" + ","
                    + "seqnum" + "," + "recordtimestamp"
                    + "," + "mdtext" + ")"
                    + " values(?,?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        } else if (e instanceof ExternalRefData) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            sql = " insert into " + table + " (" + "recordid" + "," + "tablidcod" + "," +
                    "text" + "," + "bizdate" + "," +
                    "recordtimestamp" + ")"
                    + " values(?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        }

        // The loop uses the same single-type rule as the other batch insert: every row is bound
        // into the statement prepared for the first entity, and the whole batch is committed once.
        for (Entity entity : entities) {
            if (entity instanceof ExecReport) {
                ExecReport execRpt = (ExecReport) entity;
                pstmt.setInt(1, execRpt.getId());
                pstmt.setString(2, execRpt.getBcastType());
                pstmt.setString(3, "" + execRpt.getSetID());
                pstmt.setInt(4, (int) execRpt.getSeqNum());
                pstmt.setString(5, execRpt.getTimeStamp());
                pstmt.setString(6, execRpt.getExecReportText());
                log.debug(pbuName + " batch insert ExecReport:" + execRpt.getId() + ","
                        + execRpt.getBcastType() + "," + execRpt.getSetID() + ","
                        + execRpt.getSeqNum() + "," + execRpt.getExecReportText());
                pstmt.addBatch();
            } else if (entity instanceof ReqResp) {
                continue;
            } else if (entity instanceof PubData) {
                PubData pubData = (PubData) entity;
                pstmt.setInt(1, pubData.getId());
                pstmt.setString(2, pubData.getBcastType());
                pstmt.setString(3, "" + pubData.getSetID());
                pstmt.setInt(4, (int) pubData.getSeqNum());
                pstmt.setString(5, pubData.getTimeStamp());
                pstmt.setString(6, pubData.getMDText());
                log.debug(pbuName + " batch insert PubData:" + pubData.getId() + ","
                        + pubData.getBcastType() + "," + pubData.getSetID() + ","
                        + pubData.getSeqNum() + "," + pubData.getMDText());
                pstmt.addBatch();
            } else if (entity instanceof ExternalRefData) {
                ExternalRefData externalRefData = (ExternalRefData) entity;
                pstmt.setInt(1, externalRefData.getId());
                pstmt.setString(2, externalRefData.getTablIdCod());
                pstmt.setString(3, externalRefData.getText());
                pstmt.setString(4, externalRefData.getBizDate());
                pstmt.setString(5, externalRefData.getTimeStamp());
                log.debug(pbuName + " insert ExternalRefData:" + externalRefData.getId() + ","
                        + externalRefData.getTablIdCod() + "," + externalRefData.getText() + ","
                        + externalRefData.getBizDate());
                pstmt.addBatch();
            }
        }

        try {
            if (null == pstmt) {
                throw new Exception("pstmt is null");
            }

            pstmt.executeBatch();
            if (factory != null && factory.getConn() != null) {
                factory.getConn().commit();
            }
        } catch (BatchUpdateException bue) {
            // The same failure reporting as the other batch insert: each EXECUTE_FAILED count is
            // matched to the entity at that index and logged before the rollback.
            log.error(pbuName + " failed to execute sql: " + sql + " - ", bue);
            int result[] = bue.getUpdateCounts();
            for (int i = 0; i < result.length; i++) {
                if (result[i] == Statement.EXECUTE_FAILED) {
                    log.error(pbuName + " failed entity: " + entities.get(i));
                }
            }

            factory.getConn().rollback();
            throw bue;
        } catch (SQLException se) {
            log.error(pbuName + " failed to execute sql: " + sql + " - ", se);
            factory.getConn().rollback();
            throw se;
        } finally {
            if (pstmt != null) {
                pstmt.clearBatch();
                pstmt.close();
            }
        }
    }

    /**
     * Single-row insert into a caller-named table, using the same connection routing as the batch
     * variant. The table name is checked before anything else, and the insert is committed on its
     * own.
     */
    @Override
    public void insert(PBU pbu, Entity entity, String table) throws Throwable {
        if (!ValidityUtil.isValid(table)) {
            throw new IllegalArgumentException("table name is null");
        }

        PreparedStatement pstmt = null;
        String sql = null;
        EzStepJdbcDaoFactory factory = null;
        String pbuName = pbu == null ? "Non-PBU" : pbu.getName();
        if (entity instanceof ExecReport) {
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            ExecReport execRpt = (ExecReport) entity;
            sql = " insert into " + table + " (" + "execnum" + ","
                    + "bcasttype" + "," + "setid" + ","
                    + "seqnum" + "," + "recordtimestamp"
                    + "," + "execreporttext" + ")"
                    + " values(?,?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());

            // The parameters follow the same column mapping as the config-table insert, so rows
            // written here and there stay interchangeable for the readers.
            pstmt.setInt(1, execRpt.getId());
            pstmt.setString(2, execRpt.getBcastType());
            pstmt.setString(3, "" + execRpt.getSetID());
            pstmt.setInt(4, (int) execRpt.getSeqNum());
            pstmt.setString(5, execRpt.getTimeStamp());
            pstmt.setString(6, execRpt.getExecReportText());
            log.debug(pbuName + " insert ExecReport:" + execRpt.getId() + ","
                    + execRpt.getBcastType() + "," + execRpt.getSetID() + ","
                    + execRpt.getSeqNum());
        } else if (entity instanceof ReqResp) {
            ;
        } else if (entity instanceof PubData) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            PubData pubData = (PubData) entity;
            sql = " insert into " + table + " (" + "pubnum" + ","
                    + "bcasttype" + "," + "setid" + ","
                    + "seqnum" + "," + "recordtimestamp"
                    + "," + "mdtext" + ")"
                    + " values(?,?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setInt(1, pubData.getId());
            pstmt.setString(2, pubData.getBcastType());
            pstmt.setString(3, "" + pubData.getSetID());
            pstmt.setInt(4, (int) pubData.getSeqNum());
            pstmt.setString(5, pubData.getTimeStamp());
            pstmt.setString(6, pubData.getMDText());
            log.debug(pbuName + " batch insert PubData:" + pubData.getId() + ","
                    + pubData.getBcastType() + "," + pubData.getSetID() + ","
                    + pubData.getSeqNum() + "," + pubData.getMDText());
        } else if (entity instanceof ExternalRefData) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            ExternalRefData externalRefData = (ExternalRefData) entity;
            sql = " insert into " + table + " (" + "recordid" + "," + "tablidcod" + "," +
                    "text" + "," + "bizdate" + "," +
                    "recordtimestamp" + ")"
                    + " values(?,?,?,?,?)";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setInt(1, externalRefData.getId());
            pstmt.setString(2, externalRefData.getTablIdCod());
            pstmt.setString(3, externalRefData.getText());
            pstmt.setString(4, externalRefData.getBizDate());
            pstmt.setString(5, externalRefData.getTimeStamp());
            log.debug(pbuName + " insert ExternalRefData:" + externalRefData.getId() + ","
                    + externalRefData.getTablIdCod() + "," + externalRefData.getText() + ","
                    + externalRefData.getBizDate());
        }

        try {
            if (null == pstmt) {
                throw new Exception("pstmt is null");
            }

            // A single executeUpdate followed by a commit; on SQLException the connection is
            // rolled back before the exception is rethrown.
            pstmt.executeUpdate();
            if (factory != null && factory.getConn() != null) {
                factory.getConn().commit();
            }
        } catch (SQLException se) {
            log.error(pbuName + " failed to execute sql: " + sql + " - ", se);
            factory.getConn().rollback();
            throw se;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Batch update of ReqResp rows, committed once, with timing logged at a custom level. Only
     * ReqResp entities are written; the list is expected to hold that type only.
     */
    @Override
    public void update(PBU pbu, List<Entity> entities) throws Throwable {
        long startNanos = System.nanoTime();
        PreparedStatement pstmt = null;
        String sql = null;
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        // pbu is dereferenced before the list check, so a non-null pbu is required even when the
        // list turns out to be empty.
        BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
        String pbuName = pbu.getName();
        // An empty or invalid list returns here, before the try block, so no statement is prepared
        // and no timing line is logged.
        if (false == ValidityUtil.isValid(entities)) {
            return;
        }
        // check the first entity to determine table
        Entity e = entities.get(0);
        if (e instanceof ReqResp) {
            // Only the four response-side columns change, matched on reqnum. Request-side columns
            // such as reqid, reqtext and securityid keep the values written by insert.
            sql = " update " + bdc.getReqRespTable() + " set "
                    + "ordstatus" + " = " + "? ," + "remark"
                    + " = " + "? ," + "resptext" + " = " + "? ,"
                    + "localrespnum" + " = " + "? " + " where "
                    + "reqnum" + "= ?";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        } else if (e instanceof ExecReport) {
        } else if (e instanceof PubData) {
        }

        for (Entity entity : entities) {
            if (entity instanceof ReqResp) {
                ReqResp reqresp = (ReqResp) entity;
                pstmt.setString(1, reqresp.getOrdStatus());
                pstmt.setString(2, reqresp.getRemark());
                pstmt.setString(3, reqresp.getRespText());
                pstmt.setInt(4, reqresp.getLocalRespNum());
                // Parameter 5 is the reqnum key in the WHERE clause; the first four set the new
                // values in the same order as the SET list.
                pstmt.setInt(5, reqresp.getId());
                log.debug(pbuName + " batch update " + reqresp.fullText());
                pstmt.addBatch();
            } else if (e instanceof ExecReport) {
            } else if (e instanceof PubData) {
            }
        }

        // The checkpoints stay 0 when the batch or the commit fails, so a log line with 0 values
        // marks a run that did not reach that step.
        long t1 = 0, t2 = 0;
        try {
            if (null == pstmt) {
                throw new Exception("pstmt is null");
            }

            pstmt.executeBatch();
            // Elapsed nanoseconds become milliseconds by integer division: 2,750,000 ns / 1000 /
            // 1000 gives 2 ms, and the fraction is dropped. t1 covers the time up to executeBatch,
            // t2 the time up to the commit.
            t1 = (System.nanoTime() - startNanos) / 1000 / 1000;
            // There is no null check on factory here: pstmt is non-null only when the ReqResp
            // branch ran, and that branch already threw if the factory or its connection was
            // missing.
            factory.getConn().commit();
            t2 = (System.nanoTime() - startNanos) / 1000 / 1000;
        } catch (BatchUpdateException bue) {
            log.error(pbuName + " failed to execute sql: " + sql + " - ", bue);
            int result[] = bue.getUpdateCounts();
            for (int i = 0; i < result.length; i++) {
                if (result[i] == Statement.EXECUTE_FAILED) {
                    log.error(pbuName + " failed entity: " + entities.get(i));
                }
            }

            factory.getConn().rollback();
            throw bue;
        } catch (SQLException se) {
            log.error(pbuName + " failed to execute sql: " + sql + " - ", se);
            factory.getConn().rollback();
            throw se;
        } finally {
            if (pstmt != null) {
                pstmt.clearBatch();
                pstmt.close();
            }

            // Logged in finally, so the "[upt size : t1 t2 t3]" line is written for successful and
            // failed runs alike. t3 also covers the statement cleanup.
            long t3 = (System.nanoTime() - startNanos) / 1000 / 1000;
            log.log(CustomLevel.CUSTOM_LEVEL, "[upt " + entities.size() + " : "
                    + t1 + " " + t2 + " " + t3 + "]");
        }
    }

    /**
     * Updates one entity by its key and commits. A null entity returns at once. ExecReport and
     * ReqResp need the PBU's connection, PubData uses the shared one, and an ExternalRefData
     * leaves no statement, so the null check below throws.
     */
    @Override
    public void update(PBU pbu, Entity entity) throws Throwable {
        if (entity == null) {
            return;
        }
        PreparedStatement pstmt = null;
        String sql = null;
        EzStepJdbcDaoFactory factory = null;
        String pbuName = pbu == null ? "Non-PBU" : pbu.getName();
        if (entity instanceof ExecReport) {
            ExecReport execRpt = (ExecReport) entity;
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);

            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            // Rewrites every non-key column of the execution report. execnum, taken from getId, is
            // the only row selector, so the entity must carry the stored key.
            sql = " update " + bdc.getExecReportTable() + " set "
                    + "bcasttype" + " = " + "? ," + "setid"
                    + " = " + "? ," + "seqnum" + " = " + "? ,"
                    + "recordtimestamp" + " = " + "? ,"
                    + "execreporttext" + " = " + "? " + " where "
                    + "execnum" + " = ?";
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, execRpt.getBcastType());
            pstmt.setString(2, "" + execRpt.getSetID());
            pstmt.setInt(3, (int) execRpt.getSeqNum());
            pstmt.setString(4, execRpt.getTimeStamp());
            pstmt.setString(5, execRpt.getExecReportText());
            pstmt.setInt(6, execRpt.getId());
            log.debug(pbuName + " update ExecReport:" + execRpt.getId() + ","
                    + execRpt.getBcastType() + "," + execRpt.getSetID() + ","
                    + execRpt.getSeqNum() + "," + execRpt.getExecReportText());
        } else if (entity instanceof ReqResp) {
            ReqResp reqresp = (ReqResp) entity;
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);

            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            // Writes the same four response-side columns as the batch update, keyed by reqnum, so
            // single and batch updates change the same fields.
            sql = " update " + bdc.getReqRespTable() + " set " +
                    "ordstatus" + " = " + "? ," +
                    "remark" + " = " + "? ," +
                    "resptext" + " = " + "? ," +
                    "localrespnum" + " = " + "? " + " where " +
                    "reqnum" + "= ?";
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, reqresp.getOrdStatus());
            pstmt.setString(2, reqresp.getRemark());
            pstmt.setString(3, reqresp.getRespText());
            pstmt.setInt(4, reqresp.getLocalRespNum());
            pstmt.setInt(5, reqresp.getId());
            log.debug(pbuName + " update ReqResp:" + reqresp.getId() + ","
                    + reqresp.getOrdStatus() + "," + reqresp.getRemark() + ","
                    + reqresp.getLocalRespNum() + "," + reqresp.getRespText());
        } else if (entity instanceof PubData) {
            PubData pubData = (PubData) entity;
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();

            // The same full-row rewrite as for ExecReport, keyed by pubnum, with the setid stored
            // as text and seqnum narrowed to int, as in insert.
            sql = " update " + bdc.getPubDataTable() + " set "
                    + "bcasttype" + " = " + "? ," + "setid"
                    + " = " + "? ," + "seqnum" + " = " + "? ,"
                    + "recordtimestamp" + " = " + "? ,"
                    + "mdtext" + " = " + "? " + " where "
                    + "pubnum" + " = ? ";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, pubData.getBcastType());
            pstmt.setString(2, "" + pubData.getSetID());
            pstmt.setInt(3, (int) pubData.getSeqNum());
            pstmt.setString(4, pubData.getTimeStamp());
            pstmt.setString(5, pubData.getMDText());
            pstmt.setInt(6, pubData.getId());
            log.debug(pbuName + " update PubData:" + pubData.getId() + ","
                    + pubData.getBcastType() + "," + pubData.getSetID() + ","
                    + pubData.getSeqNum() + "," + pubData.getMDText());
        }

        try {
            // pstmt is null only when the entity matched none of the handled branches. The plain
            // Exception skips the SQLException catch, so no rollback is attempted for it.
            if (null == pstmt) {
                throw new Exception("pstmt is null");
            }

            pstmt.executeUpdate();
            if (factory != null && factory.getConn() != null) {
                factory.getConn().commit();
            }
        } catch (SQLException se) {
            log.error(pbuName + " failed to execute sql: " + sql + " - ", se);
            factory.getConn().rollback();
            throw se;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Loads one entity by primary key. It returns null for a null class, a negative id, a class it
     * does not know, or a key with no row. The id is narrowed to int before binding, so only its
     * low 32 bits reach the query.
     */
    @Override
    public Entity query(PBU pbu, Class<? extends Entity> entityClass, long id)
            throws Throwable {
        if (entityClass == null || id < 0) {
            return null;
        }
        PreparedStatement pstmt = null;
        String sql = null;
        if (entityClass == ReqResp.class) {
            EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            if (factory != null && factory.getConn() != null) {
                BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
                sql = " select reqnum, reqid, " +
                        "reff, pbu, " +
                        "securityid, recordtimestamp, " +
                        "ordstatus, remark, " +
                        "reqtext, resptext, localrespnum" +
                        " from " + bdc.getReqRespTable() +
                        " where reqnum" + "= ?";
                pstmt = factory.getConn().prepareStatement(sql);
                pstmt.setQueryTimeout(EzStepConfig.getInstance()
                        .getTransactionTimeout());
                pstmt.setInt(1, (int) id);
            } else {
                throw new SQLException("数据库连接已经断开");
            }

            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                ReqResp rr = new ReqResp();
                // Unlike fetchOrdRecs, no field is trimmed here, so padded column values come back
                // exactly as stored. A NULL localrespnum reads as 0 through getInt.
                rr.setId(rs.getInt("reqnum"));
                rr.setReqID(rs.getString("reqid"));
                rr.setReff(rs.getString("reff"));
                rr.setPbu(rs.getString("pbu"));
                rr.setSecurityID(rs.getString("securityid"));
                rr.setTimeStamp(rs.getString("recordtimestamp"));
                rr.setOrdStatus(rs.getString("ordstatus"));
                rr.setRemark(rs.getString("remark"));
                rr.setReqText(rs.getString("reqtext"));
                rr.setRespText(rs.getString("resptext"));
                rr.setLocalRespNum(rs.getInt("localrespnum"));
                // Returning inside the try still runs the finally block, so the statement and the
                // result set are closed before the caller receives the entity.
                return rr;
            } catch (SQLException e) {
                log.error("query entity", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else if (entityClass == ExecReport.class) {
            EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            if (factory != null && factory.getConn() != null) {
                BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
                sql = " select execnum, " +
                        "bcasttype, setid, " +
                        "seqnum, execreporttext, " +
                        "recordtimestamp" +
                        " from " + bdc.getExecReportTable() +
                        " where execnum" + "= ?";
                pstmt = factory.getConn().prepareStatement(sql);
                pstmt.setQueryTimeout(EzStepConfig.getInstance()
                        .getTransactionTimeout());
                pstmt.setInt(1, (int) id);
            } else {
                throw new SQLException("数据库连接已经断开");
            }

            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                ExecReport er = new ExecReport();
                er.setId(rs.getInt("execnum"));
                er.setBcastType(rs.getString("bcasttype"));
                // The setid was written as text, so getShort depends on the driver converting that
                // text back to a number; "7" reads as 7.
                er.setSetID(rs.getShort("setid"));
                er.setSeqNum(rs.getLong("seqnum"));
                er.setExecReportText(rs.getString("execreporttext"));
                er.setTimeStamp(rs.getString("recordtimestamp"));
                return er;
            } catch (SQLException e) {
                log.error("query entity", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else if (entityClass == PubData.class) {
            EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getPubDataFactory();
            if (factory != null && factory.getConn() != null) {
                BrokerDbConn bdc = PbuConfigManager.getInstance()
                        .getPubDataDbConnection();
                sql = " select pubnum, " +
                        "bcasttype, setid, " +
                        "seqnum, mdtext, " +
                        "recordtimestamp" +
                        " from " + bdc.getPubDataTable() +
                        " where pubnum" + "= ?";
                pstmt = factory.getConn().prepareStatement(sql);
                pstmt.setQueryTimeout(EzStepConfig.getInstance()
                        .getTransactionTimeout());
                pstmt.setInt(1, (int) id);
            } else {
                throw new SQLException("数据库连接已经断开");
            }

            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                PubData pd = new PubData();
                pd.setId(rs.getInt("pubnum"));
                pd.setBcastType(rs.getString("bcasttype"));
                pd.setSetID(rs.getShort("setid"));
                pd.setSeqNum(rs.getLong("seqnum"));
                pd.setMDText(rs.getString("mdtext"));
                pd.setTimeStamp(rs.getString("recordtimestamp"));
                return pd;
            } catch (SQLException e) {
                log.error("query entity", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else if (entityClass == ExternalRefData.class) {
            EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getPubDataFactory();
            if (factory != null && factory.getConn() != null) {
                BrokerDbConn bdc = PbuConfigManager.getInstance()
                        .getPubDataDbConnection();
                sql = " select recordid, tablidcod, " +
                        "text, bizdate, " +
                        "recordtimestamp" +
                        " from " + bdc.getExternalRefDataTable() +
                        " where recordid" + "= ?";
                pstmt = factory.getConn().prepareStatement(sql);
                pstmt.setQueryTimeout(EzStepConfig.getInstance()
                        .getTransactionTimeout());
                pstmt.setInt(1, (int) id);
            } else {
                throw new SQLException("数据库连接已经断开");
            }

            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                // The ExternalRefData branch maps recordid to the id and copies the remaining
                // columns as stored, with no trimming.
                ExternalRefData ex = new ExternalRefData();
                ex.setId(rs.getInt("recordid"));
                ex.setTablIdCod(rs.getString("tablidcod"));
                ex.setText(rs.getString("text"));
                ex.setBizDate(rs.getString("bizdate"));
                ex.setTimeStamp(rs.getString("recordtimestamp"));
                return ex;
            } catch (SQLException e) {
                log.error("query entity", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            // Asking for any other entity class gives null instead of an exception, unlike the
            // range query and count, which reject unknown classes.
            return null;
        }
    }

    /**
     * Adds no content to internal-monitor dumps.
     */
    public DumpPiece outputDumpPiece() {
        return null;
    }

    /**
     * Only unregisters this instance from InternalMonitorManager. Open connections stay as they
     * are and are closed through the disconnect methods.
     */
    public void dispose() {
        InternalMonitorManager.removeListener(this);
    }

    /**
     * Highest execnum in the PBU's execution-report table. An empty table yields NULL, which
     * getInt turns into 0.
     */
    @Override
    public int getMaxExecReportId(PBU pbu) throws Throwable {
        BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
        String sql = " select max(execnum)" + " from "
                + bdc.getExecReportTable();
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } catch (SQLException e) {
                log.error("getMaxExecReportId", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * The same maximum, but over a table named by the caller and read through the PBU's
     * connection, pairing with the table-taking insert overloads.
     */
    @Override
    public int getMaxExecReportId(PBU pbu, String table) throws Throwable {
        String sql = " select max(execnum)" + " from " + table;
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } catch (SQLException e) {
                log.error("getMaxExecReportId", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * Highest pubnum in the shared pub-data table. No PBU is involved, and an empty table gives 0.
     */
    @Override
    public int getMaxPubDataId() throws Throwable {
        BrokerDbConn bdc = PbuConfigManager.getInstance()
                .getPubDataDbConnection();
        String sql = " select max(pubnum)" + " from "
                + bdc.getPubDataTable();
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getPubDataFactory();
        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } catch (SQLException e) {
                log.error("getMaxPubDataId", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }
    
    /**
     * Highest recordid in the shared external reference table, read through the pub-data
     * connection. An empty table gives 0.
     */
    @Override
    public int getMaxExternalRefDataId() throws Throwable {
        BrokerDbConn bdc = PbuConfigManager.getInstance()
                .getPubDataDbConnection();
        String sql = " select max(recordid)" + " from "
                + bdc.getExternalRefDataTable();
        EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getPubDataFactory();
        if (factory != null && factory.getConn() != null) {
            PreparedStatement pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            ResultSet rs = null;
            try {
                rs = pstmt.executeQuery();
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } catch (SQLException e) {
                log.error("getMaxExternalRefDataId", e);
                throw e;
            } finally {
                closeResultSet(rs, pstmt);
            }
        } else {
            throw new SQLException("数据库连接已经断开");
        }
    }

    /**
     * Counts rows not stamped with the given trade date. ExternalRefData is filtered on bizdate,
     * the other three kinds on recordtimestamp, and NULL values count as not matching. A null
     * class or date returns 0 before any connection is used.
     */
    @Override
    public int countByNotTrdDate(PBU pbu, Class<? extends Entity> entityClass, Date tradeDate)
        throws Throwable {
        if (entityClass == null || tradeDate == null) {
            return 0;
        }
        // A new formatter per call avoids sharing SimpleDateFormat, which keeps mutable state,
        // between threads. The pattern yields eight digits: year, month, day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String tradeDateStr = formatter.format(tradeDate);
        PreparedStatement pstmt = null;
        String sql = null;
        if (entityClass == ReqResp.class) {
            EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            sql = " select count(*) from " + bdc.getReqRespTable() +
                    " where recordtimestamp" + " not like ? " +
                    " or recordtimestamp" + " is null";
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            // The pattern is the eight-digit date plus '%', so it matches any timestamp that
            // starts with that date. This relies on the column beginning with the yyyyMMdd form.
            pstmt.setString(1, tradeDateStr + "%");
        } else if (entityClass == ExecReport.class) {
            EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            sql = " select count(*) from " + bdc.getExecReportTable() +
                    " where recordtimestamp" + " not like ? " +
                    " or recordtimestamp" + " is null";
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, tradeDateStr + "%");
        } else if (entityClass == PubData.class) {
            EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getPubDataFactory();
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();
            sql = " select count(*) from " + bdc.getPubDataTable() +
                    " where recordtimestamp" + " not like ? " +
                    " or recordtimestamp" + " is null";
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, tradeDateStr + "%");
        } else if (entityClass == ExternalRefData.class) {
            EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getPubDataFactory();
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();
            sql = " select count(*) from " + bdc.getExternalRefDataTable() +
                    " where bizdate" + " not like ? " +
                    " or bizdate" + " is null";
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, tradeDateStr + "%");
        }

        ResultSet rs = null;
        try {
            if (null == pstmt) {
                throw new Exception("pstmt is null");
            }
            // The pstmt null check above fires only for a class that is none of the four. After
            // that, COUNT always yields one row, so the 0 fallback rarely applies.
            rs = pstmt.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);
        } catch (SQLException e) {
            log.error("countByNotTrdDate exception:", e);
            throw e;
        } finally {
            closeResultSet(rs, pstmt);
        }
    }

    /**
     * Counts rows whose timestamp, or bizdate for ExternalRefData, starts with the trade date.
     * Together with countByNotTrdDate it splits a table into two disjoint groups whose sizes add
     * up to the full row count, NULL values being in the other group.
     */
    @Override
    public int countByTrdDate(PBU pbu, Class<? extends Entity> entityClass, Date tradeDate)
        throws Throwable {
        if (entityClass == null || tradeDate == null) {
            return 0;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String tradeDateStr = formatter.format(tradeDate);
        PreparedStatement pstmt = null;
        String sql = null;
        if (entityClass == ReqResp.class) {
            EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            sql = " select count(*) from " + bdc.getReqRespTable() +
                    " where recordtimestamp" + " like ?";
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, tradeDateStr + "%");
        } else if (entityClass == ExecReport.class) {
            EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            sql = " select count(*) from " + bdc.getExecReportTable() +
                    " where recordtimestamp" + "  like ?";
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, tradeDateStr + "%");
        } else if (entityClass == PubData.class) {
            EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getPubDataFactory();
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();
            sql = " select count(*) from " + bdc.getPubDataTable() +
                    " where recordtimestamp" + "  like ?";
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, tradeDateStr + "%");
        } else if (entityClass == ExternalRefData.class) {
            EzStepJdbcDaoFactory factory = EzStepJDBCDAOMgr.getPubDataFactory();
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();
            sql = " select count(*) from " + bdc.getExternalRefDataTable() +
                    " where bizdate" + "  like ?";
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, tradeDateStr + "%");
        }

        ResultSet rs = null;
        try {
            if (null == pstmt) {
                throw new Exception("pstmt is null");
            }
            rs = pstmt.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);
        } catch (SQLException e) {
            log.error("countByTradeDate exception:", e);
            throw e;
        } finally {
            closeResultSet(rs, pstmt);
        }
    }

    /**
     * Deletes every row of the table behind the given entity class, followed by a commit. ReqResp
     * and ExecReport need a non-null pbu for their table names; a null class returns without doing
     * anything.
     */
    @Override
    public void truncate(PBU pbu, Class<? extends Entity> entityClass)
        throws Throwable {
        if (entityClass == null) {
            return;
        }
        String pbuName = pbu == null ? "Non-PBU" : pbu.getName();
        PreparedStatement pstmt = null;
        String sql = null;
        EzStepJdbcDaoFactory factory = null;
        if (entityClass == ReqResp.class) {
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            sql = " truncate table " + bdc.getReqRespTable();
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        } else if (entityClass == ExecReport.class) {
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            sql = " truncate table " + bdc.getExecReportTable();
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        } else if (entityClass == PubData.class) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();
            sql = " truncate table " + bdc.getPubDataTable();
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        } else if (entityClass == ExternalRefData.class) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();
            sql = " truncate table " + bdc.getExternalRefDataTable();
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        }

        try {
            if (null == pstmt) {
                throw new Exception("pstmt is null");
            }

            // The statement runs through executeUpdate with the same commit-then-rollback handling
            // as the writes, so the method behaves the same whether the database treats truncate
            // as transactional or not.
            pstmt.executeUpdate();
            if (factory != null && factory.getConn() != null) {
                factory.getConn().commit();
            }
        } catch (SQLException se) {
            log.error(pbuName + " failed to execute sql: " + sql + " - ", se);
            factory.getConn().rollback();
            throw se;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Upsert keyed on broadcast type, set id and sequence number, not on the entity id. The
     * existing key is looked up first, then the entity is routed to update or insert. Both of
     * those calls commit on their own.
     */
    @Override
    public void saveOrUpdate(PBU pbu, Entity entity) throws Throwable {
        if (entity == null) {
            return;
        }
        EzStepJdbcDaoFactory factory = null;
        String sql = null;
        PreparedStatement pstmt = null;
        String pbuName = pbu == null ? "Non-PBU" : pbu.getName();

        if (entity instanceof ExecReport) {
            ExecReport execreport = (ExecReport) entity;
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            sql = " select execnum" + " from " + bdc.getExecReportTable() + " where " +
                    "bcasttype" + " = ? and " + "setid" + " = ? and " +
                    "seqnum" + " = ? ";
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, execreport.getBcastType());
            pstmt.setString(2, execreport.getSetID() + "");
            // The sequence number is bound here with setLong at full width, while the insert and
            // update methods narrow it to int.
            pstmt.setLong(3, execreport.getSeqNum());
        } else if (entity instanceof ReqResp) {
            // ReqResp is not handled here
        } else if (entity instanceof PubData) {
            PubData pubData = (PubData) entity;
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            if (factory == null || factory.getConn() == null) {
                throw new SQLException("数据库连接已经断开");
            }
            BrokerDbConn bdc = PbuConfigManager.getInstance()
                    .getPubDataDbConnection();

            sql = " select pubnum" + " from " + bdc.getPubDataTable() + " where " +
                    "bcasttype" + " = ? and " + "setid" + " = ? and " +
                    "seqnum" + " = ? ";
            pstmt = factory.getConn().prepareStatement(sql);
            pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
            pstmt.setString(1, pubData.getBcastType());
            pstmt.setString(2, pubData.getSetID() + "");
            pstmt.setLong(3, pubData.getSeqNum());
        }

        ResultSet rs = null;
        try {
            if (null == pstmt) {
                throw new Exception("pstmt is null");
            }
            // id stays 0 when no row matches. A matching row whose key is 0 or NULL, which getInt
            // also reads as 0, is treated as absent and leads to an insert. When several rows
            // match, only the first row's key is used.
            int id = 0;
            rs = pstmt.executeQuery();
            if (rs.next()) {
                id = rs.getInt(1);
            }

            if (id > 0) {
                // The found key is copied onto the entity before update, because update selects
                // the row by getId and the caller's entity may not carry it.
                entity.setId(id);
                update(pbu, entity);
            } else {
                insert(pbu, entity);
            }
        } catch (SQLException e) {
            log.error(pbuName + " failed to execute sql: " + sql + " - ", e);
            // Errors from the lookup or from the nested insert/update land here. Rolling back
            // keeps uncommitted work off the connection, and the finally block closes the lookup
            // statement after the nested call.
            factory.getConn().rollback();
            throw e;
        } finally {
            closeResultSet(rs, pstmt);
        }

    }

    /**
     * Returns rows whose key lies in (fromSeq, toSeq], ordered by key, with each row as a list of
     * column strings in table column order. For fromSeq 10 and toSeq 20 it returns keys 11 through
     * 20. A null class gives null.
     */
    @Override
    public List<List<?>> query(PBU pbu, Class<? extends Entity> entityClass, int fromSeq, int toSeq) throws Throwable  {
        if (entityClass == null) {
            return null;
        }
        PreparedStatement pstmt = null;
        String sql = null;
        EzStepJdbcDaoFactory factory = null;
        if (entityClass == ReqResp.class) {
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            // The bounds are int values concatenated into the SQL, so no parameters are bound
            // later. The ascending ORDER BY on the key defines the order of the outer list.
            sql = " select * from " + bdc.getReqRespTable() + " where " +
                    "reqnum" + ">" + fromSeq + " and " + "reqnum" + "<=" + toSeq +
                    " order by " + "reqnum";
        } else if (entityClass == ExecReport.class) {
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            sql = " select * from " + bdc.getExecReportTable() + " where " +
                    "execnum" + ">" + fromSeq + " and " + "execnum" + "<=" + toSeq +
                    " order by " + "execnum";
        } else if (entityClass == PubData.class) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            BrokerDbConn bdc = PbuConfigManager.getInstance().getPubDataDbConnection();
            sql = " select * from " + bdc.getPubDataTable() + " where " + "pubnum" + ">" + fromSeq +
                    " and " + "pubnum" + "<=" + toSeq + " order by " + "pubnum";
        } else if (entityClass == ExternalRefData.class) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            BrokerDbConn bdc = PbuConfigManager.getInstance().getPubDataDbConnection();
            sql = " select * from " + bdc.getExternalRefDataTable() + " where " + "recordid" + ">" + fromSeq +
                    " and " + "recordid" + "<=" + toSeq + " order by " + "recordid";
        } else {
            // Unknown entity classes raise IllegalArgumentException here, while query by id
            // returns null for them.
            throw new IllegalArgumentException("unknow entityClass=" + entityClass);
        }

        if (factory != null && factory.getConn() != null) {
                pstmt = factory.getConn().prepareStatement(sql);
                pstmt.setQueryTimeout(EzStepConfig.getInstance()
                    .getTransactionTimeout());
        } else {
            throw new SQLException("数据库连接已经断开");
        }

        ResultSet rs = null;
        List<List<?>> list = new ArrayList<List<?>>();      
        try {
            rs = pstmt.executeQuery();
            // The column count is read once from the metadata, so every row list has the same
            // length and index i holds column i+1.
            int size = rs.getMetaData().getColumnCount();
            
            while (rs.next()) {
                List<String> fields = new ArrayList<String>();
                for (int columnIndex = 1; columnIndex <= size; ++columnIndex) {
                    String value = rs.getString(columnIndex);
                    if (value != null) {
                        // Values go through StringUtil.trimSpaceCharacter and NULL values stay
                        // null, so every position in a row list keeps its column even when the
                        // value is missing.
                        value = StringUtil.trimSpaceCharacter(value);
                    }
                    fields.add(value);
                }
                list.add(fields);
            }
        } catch (SQLException e) {
            log.error(pbu != null ? pbu.getName() : "Non-PBU query " + entityClass, e);
            throw e;
        } finally {
            closeResultSet(rs, pstmt);
        }
        
        return list;
    }

    /**
     * Total row count for the table behind the entity class. A null class returns 0, an unknown
     * class throws IllegalArgumentException, and pbu is needed only for ReqResp and ExecReport.
     */
    @Override
    public int count(PBU pbu, Class<? extends Entity> entityClass) throws Throwable {
        if (entityClass == null) {
           return 0;
        }
        PreparedStatement pstmt = null;
        String sql = null;
        EzStepJdbcDaoFactory factory = null;
        if (entityClass == ReqResp.class) {
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            sql = " select count(*) from " + bdc.getReqRespTable();
        } else if (entityClass == ExecReport.class) {
            factory = EzStepJDBCDAOMgr.getDAOFactory(pbu);
            BrokerDbConn bdc = pbu.getPbuConfig().getBrokerConn();
            sql = " select count(*) from " + bdc.getExecReportTable();
        } else if (entityClass == PubData.class) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            BrokerDbConn bdc = PbuConfigManager.getInstance().getPubDataDbConnection();
            sql = "  select count(*) from " + bdc.getPubDataTable();
        } else if (entityClass == ExternalRefData.class) {
            factory = EzStepJDBCDAOMgr.getPubDataFactory();
            BrokerDbConn bdc = PbuConfigManager.getInstance().getPubDataDbConnection();
            sql = "  select count(*) from " + bdc.getExternalRefDataTable();
        } else {
            throw new IllegalArgumentException(" Unknow entityClass=" + entityClass);
        }
        
        if (factory != null && factory.getConn() != null) {
            pstmt = factory.getConn().prepareStatement(sql);
            // Unlike the other queries in this class, this one is bounded by the seq-num timeout
            // setting instead of the transaction timeout.
            pstmt.setQueryTimeout(EzStepConfig.getInstance().getTransactionSeqNumTimeout());
        } else {
            throw new SQLException("数据库连接已经断开");
        }

        ResultSet rs = null;
        try {
            rs = pstmt.executeQuery();
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            log.error(pbu != null ? pbu.getName() : "Non-PBU count " + entityClass, e);
            throw e;
        } finally {
            closeResultSet(rs, pstmt);
        }
    }

}
