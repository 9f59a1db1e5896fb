package sse.ngts.common.core.framework.chain;

/**
 * The synchronous chain: fireEvent returns after every handler has run.
 */
public class HandlerChainImpl extends AbstractHandlerChain {

    public HandlerChainImpl(ChainService chainService) {
        // Adds nothing to AbstractHandlerChain; handlers run on the thread that fires the event.
        super(chainService);
    }
}
