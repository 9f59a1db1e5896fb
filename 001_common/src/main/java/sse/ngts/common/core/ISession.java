package sse.ngts.common.core;

/**
 * Marker interface of a session with the exchange.
 */
public interface ISession {
}
