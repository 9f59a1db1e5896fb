package sse.ngts.ezstep.plugin.database.jdbc;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.BrokerDbConn;
import sse.ngts.ezstep.core.model.PBU;

/**
 * Keeps one EzStepJdbcDaoFactory per PBU, keyed by the PBU name, and the single factory of the
 * pub-data connection. A factory is made on first request; its connection is opened and closed by
 * JDBCPersistence.
 */
public class EzStepJDBCDAOMgr {

    /**
     * Logs only when a factory is created, not on every lookup.
     */
    private static final Logger log = Logger.getLogger(EzStepJDBCDAOMgr.class);

    /**
     * Keyed by PBU name, so two PBU objects with the same name share one factory. Every method
     * here is synchronized on the class, and the map is used only inside them.
     */
    private static final Map<String, EzStepJdbcDaoFactory> factories = new HashMap<String, EzStepJdbcDaoFactory>();

    private static EzStepJdbcDaoFactory pubDataFactory = null;

    /**
     * 取得指定PBU的DAO工厂, 第一次调用时由PBU配置的BrokerDbConn创建.
     */
    public static synchronized EzStepJdbcDaoFactory getDAOFactory(PBU pbu) throws Exception {
        EzStepJdbcDaoFactory factory = factories.get(pbu.getName());
        if (factory == null) {
            factory = new EzStepJdbcDaoFactory(pbu.getPbuConfig().getBrokerConn());
            factories.put(pbu.getName(), factory);
            log.info(pbu.getName() + " DAO factory created");
        }
        return factory;
    }

    /**
     * 取得公共数据库的DAO工厂; 没有配置公共数据库连接时返回null.
     */
    public static synchronized EzStepJdbcDaoFactory getPubDataFactory() throws Exception {
        if (pubDataFactory == null) {
            BrokerDbConn conn = PbuConfigManager.getInstance().getPubDataDbConnection();
            // Nothing is cached when no pub-data connection is configured, so a later call reads
            // the configuration again.
            if (conn == null) {
                return null;
            }
            pubDataFactory = new EzStepJdbcDaoFactory(conn);
            log.info("PubData DAO factory created");
        }
        return pubDataFactory;
    }

    /**
     * 移除指定PBU的DAO工厂; 连接由调用者先行关闭.
     */
    public static synchronized void removeDAOFactory(PBU pbu) {
        // Drops only the map entry; the next getDAOFactory for this name builds a new factory from
        // the PBU's current BrokerConn.
        factories.remove(pbu.getName());
    }
}
