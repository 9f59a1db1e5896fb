/*
 * Shared fixture for the config tests. It points the configuration classes at files under a local
 * cfg directory and builds a sample user ini whose parts can be varied to make it inconsistent. It
 * starts EzStepConfigPlugin at most once per JVM. Tests then find a PBU's page in the
 * ConfigManager tree by name and pick its Swing components by type, in layout order. All paths are
 * relative, so they resolve against the working directory the tests run in.
 */
package sse.ngts.ezstep.core.config;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sse.ngts.common.plugin.config.ConfigManager;
import sse.ngts.common.plugin.config.IConfig;

/**
 * Shared fixture: files under the surefire working directory (target/), the plugin started once.
 */
final class ConfigTestSupport {

    static final String USER_INI = "cfg/EzSTEPUser.ini";

    /**
     * PBU names are eleven characters; the loader is expected to split 12345000001 into member
     * 12345 and trader 000001.
     */
    static final String PBU1 = "12345000001";

    static final String PBU2 = "23456000001";

    /**
     * Static, so the plugin is initialised and started once per JVM, however many test classes
     * call loadAndStartPlugin.
     */
    private static boolean started;

    static {
        // Runs when the class is first used: it creates the directory, removes any encrypted
        // password file left by an earlier run, and redirects the three configuration classes'
        // static file names so later loads and saves use files under cfg.
        new File("cfg").mkdirs();
        new File("cfg/security.dat").delete();
        PbuConfigManager.fileName = USER_INI;
        EzStepConfig.fileName = "cfg/ezstep.ini";
        ProdEnvNoConfig.fileName = "cfg/ProdEnvNo.ini";
    }

    /** [System], [PubTable] and two operators; oper1 has two links (the second without timeout). */
    static String userIni(String system, String oper1Code, String oper2Url) {
        // oper1's OperCode and oper2's jdbc.url are parameters so tests can make the code
        // malformed or give both operators one URL, and the [System] line sets OperatorCounts.
        // oper1's second link has no WanTimeOut2, and only oper1 has a subscription.
        return "; users\n[System]\n" + system + "\n"
                + "[PubTable]\nDbUser=sa\njdbc.driver=org.h2.Driver\njdbc.url=jdbc:h2:mem:pub\n"
                + "PubDataTable=PUBDATA\nExternalRefDataTable=EXTERNALREFDATA\n"
                + "[oper1]\nOperCode=" + oper1Code + "\nDbUser=sa\njdbc.driver=org.h2.Driver\n"
                + "jdbc.url=jdbc:h2:mem:a\nReqRespTable=REQRESP1\nExecReportTable=EXECREPORT1\nWanRetry=3\n"
                + "GwipCounts=2\nGwip1=127.0.0.1:9001\nLocalIP1=127.0.0.1\nWanTimeOut1=5\n"
                + "Gwip2=127.0.0.1:9002\nLocalIP2=127.0.0.2\n"
                + "SubscribedPBUCounts=1\nSubscribedPBU1=54321\nSubscribedPBUTable1=REQRESP9\n"
                + "[oper2]\nOperCode=" + PBU2 + "\nDbUser=sa\njdbc.driver=org.h2.Driver\n"
                + "jdbc.url=" + oper2Url + "\nReqRespTable=REQRESP2\nExecReportTable=EXECREPORT1\nWanRetry=2\n"
                + "GwipCounts=1\nGwip1=127.0.0.1:9003\nLocalIP1=127.0.0.1\nWanTimeOut1=7\n";
    }

    static void write(String path, String text) throws Exception {
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    static void loadGood() throws Exception {
        // Writes the consistent two-operator sample, whose URLs mem:a and mem:b differ, and
        // reloads the manager from it.
        write(USER_INI, userIni("OperatorCounts=2", PBU1, "jdbc:h2:mem:b"));
        PbuConfigManager.getInstance().load();
    }

    /** Loads the sample and registers the configuration plugin as the application does, once. */
    static synchronized void loadAndStartPlugin() throws Exception {
        // The file is rewritten and reloaded on every call, so each test starts from the sample
        // even when the plugin start is skipped.
        loadGood();
        if (!started) {
            EzStepConfigPlugin plugin = new EzStepConfigPlugin();
            plugin.init();
            plugin.start();
            started = true;
        }
    }

    static PbuConfigPanel findPanel(IConfig config, String name) {
        // Depth-first: a node is checked before its children and the first match wins; returns
        // null when no page has that name.
        if (config instanceof PbuConfigPanel && name.equals(config.getName())) {
            return (PbuConfigPanel) config;
        }
        if (config.getChildren() != null) {
            for (IConfig child : config.getChildren()) {
                PbuConfigPanel p = findPanel(child, name);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    static PbuConfigPanel panel(String name) {
        return findPanel(ConfigManager.getInstance().getRootConfig(), name);
    }

    /** Components of the given type in layout order. */
    static <T> List<T> components(Container c, Class<T> type, List<T> out) {
        // A matching component is added before its children are scanned, so nested matches follow
        // their container; a match that is itself a Container is still searched.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                out.add(type.cast(child));
            }
            if (child instanceof Container) {
                components((Container) child, type, out);
            }
        }
        return out;
    }

    static <T> List<T> components(Container c, Class<T> type) {
        return components(c, type, new ArrayList<T>());
    }
}
