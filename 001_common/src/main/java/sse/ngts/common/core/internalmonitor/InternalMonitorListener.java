package sse.ngts.common.core.internalmonitor;

/**
 * An object whose internal state can be dumped.
 */
public interface InternalMonitorListener {

    /**
     * Returns this object's piece of a state dump.
     */
    public DumpPiece outputDumpPiece();
}
