package sse.ngts.common.core.internalmonitor;

/**
 * One piece of an internal state dump.
 */
public class DumpPiece {
}
