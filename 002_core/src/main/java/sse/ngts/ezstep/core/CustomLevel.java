package sse.ngts.ezstep.core;

import org.apache.log4j.Level;

/**
 * Log4j level ranked one step above DEBUG, so it is enabled whenever DEBUG is and filtered out
 * once the threshold is INFO or higher.
 */
public class CustomLevel extends Level {
    // The Level name
    public static final String CUSTOM = "CUSTOM";

    // The int value for the level, just above DEBUG.
    public static final int    CUSTOM_INT   = DEBUG_INT+1;

    // The instance of the new level.
    public static final Level CUSTOM_LEVEL = new CustomLevel(CUSTOM_INT, CUSTOM, 7);

    /**
     * Construct a new CustomLevel instance.
     *
     * @param level The log level.
     * @param levelStr The name of the level.
     * @param syslogEquivalent The syslog equivalent of the log level.
     */
    protected CustomLevel(int level, String levelStr, int syslogEquivalent) {
        super(level, levelStr, syslogEquivalent);
    }
}
