package sse.ngts.common.core.framework.chain;

/**
 * Marker interface of the event id sets.
 */
public interface EID {
}
