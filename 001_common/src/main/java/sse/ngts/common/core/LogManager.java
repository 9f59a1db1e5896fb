package sse.ngts.common.core;

import org.apache.log4j.PropertyConfigurator;

/**
 * Configures log4j.
 */
public class LogManager {

    /**
     * @param log4jPropertiesPath the log4j properties file
     */
    public static void init(String log4jPropertiesPath) {
        // The path is read as a file name, not as a class path resource.
        PropertyConfigurator.configure(log4jPropertiesPath);
    }
}
