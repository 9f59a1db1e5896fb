/*
 * Builds and holds the single process-wide user context. The first getInstance call constructs the
 * manager. It reads the platform name from EzStepConfig, converts it to a number with
 * UserContext.convertPlatform, stores the new context and fires chain event 1 carrying that
 * number. CfgHandlerImpl handles id 1 by setting the environment number. An unknown platform name
 * throws IllegalArgumentException out of getInstance. prepareDirs and printContextInfo are
 * separate calls made on the finished instance.
 */
package sse.ngts.ezstep.core;

import java.io.File;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.ezstep.core.config.EzStepConfig;

public class EnvMgr {
    private static final Logger log = Logger.getLogger(EnvMgr.class);
    private static EnvMgr instance;
    private UserContext userContext;

    private EnvMgr() {
        init();
    }

    private void init() {
        initContext();
    }

    /**
     * Prepare the user context.
     */
    private void initContext() {
        UserContext context = new UserContext();
        context.setPlatform(UserContext.convertPlatform(EzStepConfig.getInstance().getPlatform()));
        setUserContext(context);
        // event 1 announces the platform so the environment number gets set
        Event event = new SimpleEvent(1, context.getPlatform(), null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
    }

    /**
     * mkdir creates only the final directory, so the parent of each configured path must already
     * exist.
     */
    public void prepareDirs() {
        File archive = new File(EzStepConfig.ARCHIVE_DIR);
        if (!archive.exists()) {
            archive.mkdir();
        }
        File monitor = new File(EzStepConfig.monitorDir);
        if (!monitor.exists()) {
            monitor.mkdir();
        }
    }

    public void printContextInfo() {
        if (getUserContext() == null) {
            log.error("No UserContext is found!!!");
            return;
        }
        log.info("-------------- User Context information ------------------");
        log.info("User Context information:  ");
        log.info("Platform        = " + EzStepConfig.getInstance().getPlatform());
        log.info("startupMode     = "
                + (getUserContext().getStartupMode() == EzSTEPCoreConstant.EZSTEP_STARTMODE_MONITOR ? "MONITOR"
                        : "NORMAL"));
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls construct it
     * only once; if construction throws, instance stays null and the next call tries again.
     */
    public static synchronized EnvMgr getInstance() {
        if (instance == null) {
            instance = new EnvMgr();
        }
        return instance;
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

}
