/*
 * Integer codes for supported database types, with 0 meaning unknown, plus defaults for batch
 * size, connection retry count and connection timeout in seconds.
 */
package sse.ngts.common.plugin.database;

/**
 * Database Access Object Const
 * 
 * 
 */
public interface DatabaseAccessObjectConst {
    /**
     * Codes 1 to 7 each name one database product.
     */
    public final static int			DBMS_TYP_UNKNOWN			= 0;
    public final static int			DBMS_TYP_SQLSERVER			= 1;
    public final static int			DBMS_TYP_SYBASE				= 2;
    public final static int			DBMS_TYP_ORACLE				= 3;
    public final static int			DBMS_TYP_DB2				= 4;
    public final static int			DBMS_TYP_ODBC				= 5;
    public final static int			DBMS_TYP_H2					= 6;
    public final static int			DBMS_TYP_MYSQL				= 7;
    
    /**
     * Default batch size, connection retry count, and connection timeout (in seconds).
     */
    public final static int			DEFAULT_BATCH_SIZE			= 100;
    public final static int			DEFAULT_CONNECT_RETRY		= 3;
    public final static int			DEFAULT_CONNECT_TIMEOUT		= 10;
}
