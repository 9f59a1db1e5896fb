package sse.ngts.common.core;

import sse.ngts.common.core.framework.chain.Handler;

/**
 * Registers the plugins' event handlers.
 */
public interface IHandlerMgr {

    /**
     * @param name handler name, for the log
     * @param handler the handler that receives the chain's events
     */
    public void registerHandler(String name, Handler handler);
}
