package sse.ngts.common.core.framework.chain;

/**
 * A link of a handler chain.
 */
public interface Handler {

    /**
     * @return false stops the chain, the handlers after this one do not see the event
     */
    public boolean processEvent(Event event) throws Exception;
}
