package sse.ngts.ezstep.plugin.view.ui.def;

import java.io.FileWriter;

import sse.ngts.ezstep.core.config.PbuConfigManager;

/**
 * Loads, once per test JVM, two PBUs and a [PubTable] on one in-memory H2 database made from the
 * repository's cfg/ezstep.sql (the working directory is the module's target/).
 */
class DefTestSupport {

	static final String URL = "jdbc:h2:mem:def;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '../../cfg/ezstep.sql'";

	static final String PBU1 = "10001000001";
	static final String PBU2 = "10002000002";

	private static boolean loaded = false;

	static synchronized void loadPbus() throws Exception {
		if (loaded) {
			return;
		}
		// Every section gets the same connection lines, so both PBUs and the public tables share
		// one database. DB_CLOSE_DELAY=-1 keeps it alive between connections.
		String db = "DbUser=sa\nDbPassword=\njdbc.driver=org.h2.Driver\njdbc.url=" + URL + "\n";
		String link = "WanRetry=3\nGwipCounts=1\nGwip1=127.0.0.1\nLocalIP1=127.0.0.1\n";
		FileWriter fw = new FileWriter("def-test-EzSTEPUser.ini");
		fw.write("[System]\nOperatorCounts=2\n\n"
				+ "[PubTable]\n" + db + "PubDataTable=PUBDATA\nExternalRefDataTable=EXTERNALREFDATA\n\n"
				+ "[oper1]\nOperCode=" + PBU1 + "\n" + db + "ReqRespTable=REQRESP1\nExecReportTable=EXECREPORT1\n" + link + "\n"
				+ "[oper2]\nOperCode=" + PBU2 + "\n" + db + "ReqRespTable=REQRESP2\nExecReportTable=EXECREPORT2\n" + link);
		fw.close();
		// The file name must be set before load. The loaded flag stops later test classes from
		// rewriting and reloading it.
		PbuConfigManager.fileName = "def-test-EzSTEPUser.ini";
		PbuConfigManager.getInstance().load();
		loaded = true;
	}
}
