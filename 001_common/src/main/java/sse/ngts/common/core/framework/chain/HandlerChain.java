package sse.ngts.common.core.framework.chain;

/**
 * A chain of handlers that each fired event runs through.
 */
public interface HandlerChain {

    /**
     * Handlers run in the order added; a handler added twice runs twice.
     */
    public void addHandler(Handler handler);

    public void fireEvent(Event event);
}
