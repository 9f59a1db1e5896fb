package sse.ngts.common.core.framework.chain;

/**
 * Base class of the plugins' handlers.
 */
public abstract class SimpleHandler implements Handler {
}
