/*
 * Builds a JDBC DAO factory for one broker connection and loads that connection's driver when
 * constructed. The superclass constructor runs first. Then the jar path from the shared
 * EzStepConfig instance is put on the system class loader's path, and the driver class named by
 * the BrokerDbConn is loaded. A separate method maps a driver class name to a database type
 * constant by its suffix.
 */
package sse.ngts.ezstep.plugin.database.jdbc;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Logger;

import sse.ngts.common.plugin.database.DatabaseAccessObjectConst;
import sse.ngts.common.plugin.database.jdbc.JdbcDaoFactory;
import sse.ngts.ezstep.core.config.EzStepConfig;
import sse.ngts.ezstep.core.model.BrokerDbConn;

public class EzStepJdbcDaoFactory extends JdbcDaoFactory {

	private static final Logger log = Logger.getLogger(EzStepJdbcDaoFactory.class);

	public EzStepJdbcDaoFactory(BrokerDbConn dbInfo) throws Exception {
		super(dbInfo);
		loadDriver(EzStepConfig.getInstance().getSqlServerDriver(), dbInfo.getJdbcDriver());
	}
	
	protected void setDriverName(String driverName) throws ClassNotFoundException {
		// Matching is by suffix only, so com.mysql.cj.jdbc.Driver ends with mysql.cj.jdbc.Driver
		// and sets the MySQL type. A name matching no branch leaves mDbType as it was.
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
		} else if (driverName.endsWith("mysql.jdbc.Driver") || driverName.endsWith("mysql.cj.jdbc.Driver")) {
			mDbType = DatabaseAccessObjectConst.DBMS_TYP_MYSQL;
		}
	}

	// Adds the driver jar to the system class loader via reflection, then loads the driver class.
	private void loadDriver(String jarPath, String jdbcDriver) throws Exception {
		Method method = null;
		boolean accessible = false;
		try {
			File jarFile = new File(jarPath);
			method = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });
			// The prior accessibility flag is kept so the finally block can put it back whether or
			// not the load succeeds.
			accessible = method.isAccessible();
			method.setAccessible(true);
			URLClassLoader classLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
			URL url = jarFile.toURI().toURL();
			method.invoke(classLoader, new Object[] { url });
			// This runs only after the jar URL is added, so the class can be found on the extended
			// path.
			Class.forName(jdbcDriver);
		} catch (Exception e) {
			log.error("Load sql server driver error", e);
			// mDbType is reset to DBMS_TYP_UNKNOWN before rethrowing, so a failed load never keeps a
			// type set earlier.
			mDbType = DatabaseAccessObjectConst.DBMS_TYP_UNKNOWN;
			throw e;
		} finally {
			if (method != null) {
				method.setAccessible(accessible);
			}
		}
	}

}
