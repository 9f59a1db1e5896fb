/*
 * Keeps the one Application given to setup and starts it on request. setup must run before
 * startApplication, which otherwise fails on the null application.
 */
package sse.ngts.common.core.framework;

import org.apache.log4j.Logger;

/**
 * Holds the running application and starts it.
 */
public class RuntimeManager {
    private static final Logger log = Logger.getLogger(RuntimeManager.class);
    private static final RuntimeManager instance = new RuntimeManager();

    private Application application;

    public static RuntimeManager getInstance() {
        return instance;
    }

    public void setup(Application application) {
        this.application = application;
    }

    public void startApplication(String[] args) throws Exception {
        log.info("start application " + application.getClass().getName());
        // Exceptions from start reach the caller unchanged, after the log line.
        application.start(args);
    }
}
