/*
 * Gives plugins one shared IHandlerMgr. Each registerHandler call logs the name and appends the
 * handler to the chain that ChainServiceImpl returns.
 */
package sse.ngts.common.core.plugin;

import org.apache.log4j.Logger;

import sse.ngts.common.core.IHandlerMgr;
import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Handler;

/**
 * Hands the plugins the handler manager, which puts their handlers into the synchronous chain.
 */
public class PluginManager {
    private static final Logger log = Logger.getLogger(PluginManager.class);
    private static final PluginManager instance = new PluginManager();

    private final IHandlerMgr handlerMgr = new IHandlerMgr() {
        @Override
        public void registerHandler(String name, Handler handler) {
            log.info("register handler " + name);
            // The chain is looked up on every call rather than kept, and the name is used only for
            // the log.
            ChainServiceImpl.getInstance().getChain().addHandler(handler);
        }
    };

    public static PluginManager getInstance() {
        return instance;
    }

    public IHandlerMgr getHandlerMgr() {
        return handlerMgr;
    }
}
