package sse.ngts.common.core.plugin;

/**
 * A part of the application that the application inits, starts and exits.
 */
public interface Plugin {

    /**
     * Expected order of calls: init, then start, and exit at the end.
     */
    public void init();

    public void start();

    public void exit();
}
