/*
 * Holds one JDBC connection described by a DbConnInfo, together with the database type, metadata
 * and table layout taken from it. The constructor loads the driver and sets mDbType, which alone
 * decides how getQuotedName delimits identifiers. createConnection must run before getConn or
 * getDatabaseMetaData return anything but null. It opens the connection with retries, turns
 * autocommit off, caches the metadata and fills tableMap through syncTableMap. closeConnection
 * commits pending work, closes the connection and clears it, and destroy does the same.
 */
package sse.ngts.common.plugin.database.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import sse.ngts.common.plugin.database.DatabaseAccessObjectConst;
import sse.ngts.common.plugin.database.DbConnInfo;
import sse.ngts.common.plugin.database.jdbc.dao.impl.QueryRunner;
import sse.ngts.common.plugin.database.jdbc.dao.impl.TableMetaData;

public class JdbcDaoFactory {

    private static final Logger log = Logger.getLogger("JDBCDAOFactory");
    /**
     * Set only by setDriverName during construction; it stays DBMS_TYP_UNKNOWN for a driver whose
     * class name matches no known suffix.
     */
    protected int mDbType = DatabaseAccessObjectConst.DBMS_TYP_UNKNOWN;
    private DbConnInfo dbInfo;
    /**
     * Null until createConnection succeeds, and null again after closeConnection.
     */
    private Connection conn = null;
    private QueryRunner qryRun = null;
    private DatabaseMetaData databaseMetaData = null;
    /**
     * Keyed by upper-cased table name, so lookups must use upper case.
     */
    private Map<String, TableMetaData> tableMap = null;

    /**
     * A null dbInfo fails at once, and a driver class that cannot be loaded propagates
     * ClassNotFoundException, so no half-built factory escapes.
     */
    public JdbcDaoFactory(DbConnInfo dbInfo) throws Exception {
        if (dbInfo == null) {
            throw new IllegalArgumentException("DbConnInfo Object is null!");
        }
        this.dbInfo = dbInfo;
        setDriverName(dbInfo.getJdbcDriver());
        qryRun = new QueryRunner();
        tableMap = new HashMap<String, TableMetaData>();
    }

    public int getDbType() {
        return mDbType;
    }

    public Connection getConn() {
        return conn;
    }

    public QueryRunner getQueryRunner() {
        return qryRun;
    }

    public DatabaseMetaData getDatabaseMetaData() {
        return databaseMetaData;
    }

    public Map<String, TableMetaData> getTableMap() {
        return tableMap;
    }

    /**
     * Loads the driver class and derives mDbType from the class name suffix; an unrecognised
     * driver leaves mDbType at DBMS_TYP_UNKNOWN, which gives unquoted names.
     */
    protected void setDriverName(String driverName) throws ClassNotFoundException {
        Class.forName(driverName);
        if (driverName.endsWith("DB2Driver")) {
            mDbType = DatabaseAccessObjectConst.DBMS_TYP_DB2;
        } else if (driverName.endsWith("OracleDriver")) {
            mDbType = DatabaseAccessObjectConst.DBMS_TYP_ORACLE;
        } else if (driverName.endsWith("SybDriver")) {
            mDbType = DatabaseAccessObjectConst.DBMS_TYP_SYBASE;
        } else if (driverName.endsWith("SQLServerDriver")) {
            mDbType = DatabaseAccessObjectConst.DBMS_TYP_SQLSERVER;
        } else if (driverName.endsWith("h2.Driver")) {
            mDbType = DatabaseAccessObjectConst.DBMS_TYP_H2;
        } else if (driverName.endsWith("mysql.jdbc.Driver") 
                || driverName.endsWith("mysql.cj.jdbc.Driver")) {
            mDbType = DatabaseAccessObjectConst.DBMS_TYP_MYSQL;
        }
    }

    /**
     * Only DB2, Oracle and MySQL get a double-quote name delimiter; every other type, including
     * DBMS_TYP_UNKNOWN, returns an empty string.
     */
    public String getNameOpenQuote(){
        switch (mDbType) {
            case DatabaseAccessObjectConst.DBMS_TYP_DB2:
                return "\""; 
            case DatabaseAccessObjectConst.DBMS_TYP_ORACLE:
                return "\""; 
            case DatabaseAccessObjectConst.DBMS_TYP_MYSQL:
                return "\""; 
            default:
                return ""; 
        }
    }

    public String getNameCloseQuote(){
        switch (mDbType) {
            case DatabaseAccessObjectConst.DBMS_TYP_DB2:
                return "\""; 
            case DatabaseAccessObjectConst.DBMS_TYP_ORACLE:
                return "\""; 
            case DatabaseAccessObjectConst.DBMS_TYP_MYSQL:
                return "\""; 
            default:
                return ""; 
        }
    }

    /**
     * For example, with Oracle the name ORDERS becomes "ORDERS" in double quotes; with SQL Server
     * it stays ORDERS.
     */
    public String getQuotedName(String origName){
        return getNameOpenQuote()+origName+getNameCloseQuote();
    }

    /**
     * isClosed can itself throw, and that SQLException reaches the caller rather than counting as
     * unavailable.
     */
    private boolean notAvailable(Connection conn) throws SQLException {
        return (conn == null || conn.isClosed());
    }

    /**
     * Checks the connection passed in, not the field, so callers can check any connection.
     */
    public void checkConnection(Connection conn) throws SQLException {
        if (notAvailable(conn)) {
            throw new SQLException("NO DB CONNECTION AVAILABLE!");
        }
    }

    public void destroy() {
        closeConnection();
    }

    public void createConnection() throws SQLException {
        // The login timeout is a static DriverManager setting, so it applies to every connection
        // the JVM opens afterwards, not just this one.
        DriverManager.setLoginTimeout(dbInfo.getDbConnectTimeout());

        //retry to connect
        int retry = dbInfo.getDbRetry();
        // There is no delay between attempts. With retry 3, attempts 1 and 2 only log their
        // failure, and a failure on attempt 3 throws an SQLException wrapping that last cause.
        // With retry 0 or less, no attempt is made and the check below throws unless an earlier
        // connection is still open.
        for (int i=0; i<retry; i++) {
            log.debug(dbInfo.getName() + " round " + (i+1) + " start to connect db...");
            try {
                // A null or empty username selects the URL-only overload, so credentials must then
                // be carried in the JDBC URL.
                if (dbInfo.getUsername() != null && !"".equals(dbInfo.getUsername())) {
                    conn = DriverManager.getConnection(dbInfo.getJdbcUrl(), dbInfo.getUsername(), dbInfo.getPassword());
                } else {
                    conn = DriverManager.getConnection(dbInfo.getJdbcUrl());
                }

                // A null result is turned into an exception so that it is retried like any other
                // connection failure.
                if (conn == null) {
                    throw new Exception("DriverManager.getConnection is null!");
                }

                break;
            } catch (Exception e) {
                log.error(dbInfo.getName() + " round " + (i+1) + " to connect failed:" + e.getMessage(), e);
                if (i == retry-1) {
                    log.error(dbInfo.getName() + " Over the max retry times["+ retry +"] to connect Database");
                    throw new SQLException(dbInfo.getName() + " " + e.getMessage(), e);
                }
            }
        }
        checkConnection(conn);
        String msg = dbInfo.getName() + " DB connection created, ";
        // With autocommit off, nothing is saved until a commit; callers must commit themselves, or
        // rely on closeConnection doing it.
        conn.setAutoCommit(false);
        // A metadata or table-sync failure is only logged and does not fail connection creation,
        // so databaseMetaData or tableMap may stay incomplete.
        try {
            DatabaseMetaData dmd = conn.getMetaData();
            if (dmd!=null) {
                msg += "Driver: " + dmd.getDriverName() + "-" + dmd.getDriverVersion() + "_V" + dmd.getDriverMajorVersion() + "." + dmd.getDriverMinorVersion();
                msg += "DB: " + dmd.getDatabaseProductName() + "-" + dmd.getDatabaseProductVersion() + "_TI" + dmd.getDefaultTransactionIsolation();
                msg += "_V" + dmd.getDatabaseMajorVersion() + "." + dmd.getDatabaseMinorVersion();
            }
            else {
                msg += "database meta data is not available";
            }
            databaseMetaData = dmd;
            syncTableMap();
        } catch (Throwable t) {
            log.warn("", t);
            msg += t.getMessage();
        }
        log.info(msg);

        // Checked again because the metadata calls above ran on the open connection and are not
        // allowed to fail the method.
        checkConnection(conn);
    }

    /**
     * Pending work is committed before close because autocommit is off. Failures of commit or
     * close are only logged, and conn is cleared either way, so a second call does nothing.
     */
    public synchronized void closeConnection() {
        if (conn != null) {
        	try {
        		if(conn.isClosed() == false) {
        			conn.commit();
        		}
        	}
        	catch(SQLException sqle) {
        		log.warn("", sqle);
        	}

            log.info(dbInfo.getName() + " Trying to close DB connection...");
            try {
                conn.close();
            } catch (SQLException sqle) {
            	log.warn(dbInfo.getName(), sqle);
            }
            conn = null;
        }
    }

    /**
     * Adds each table found, upper-cased, with its primary key and column names; tables already in
     * the map are skipped and are not refreshed. This needs databaseMetaData to be set first by
     * createConnection.
     */
    public void syncTableMap() throws SQLException{
        ResultSet rs = null;        //--  TABLE_NAME 表名
        ResultSet tblrs = null;
        DatabaseMetaData dbmd = getDatabaseMetaData();

        // Null catalog, schema and name patterns return every table of type TABLE the connection
        // can see, across all schemas.
        rs = dbmd.getTables(null,null,null,new String[] {"TABLE"});
        while (rs.next()) {
            String dbTableName = rs.getString("TABLE_NAME");
            String tableName = dbTableName.toUpperCase();
            // Because keys are upper-cased, a table named orders and one named ORDERS, or
            // same-named tables in two schemas, share one key, and only the first one listed is
            // kept.
            if (tableMap.containsKey(tableName) == true) {
                continue;
            }
            TableMetaData meta = new TableMetaData(tableName);
            meta.setTableName(tableName);
            // The name as the database stores it is the lookup pattern; only the map key and the
            // listed names are upper-cased.
            tblrs = dbmd.getPrimaryKeys(null, null, dbTableName);
            while (tblrs.next()) {
                meta.getPrimaryKeyList().add(tblrs.getString("COLUMN_NAME").toUpperCase());
            }
            // Each per-table result set is closed before the next query reuses the variable.
            tblrs.close();
            tblrs = dbmd.getColumns(null, null, dbTableName, null);
            while (tblrs.next()) {
                meta.getColumnList().add(tblrs.getString("COLUMN_NAME").toUpperCase());
            }
            tblrs.close();
            tableMap.put(tableName, meta);
        }
        rs.close();
    }
}
