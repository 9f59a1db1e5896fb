package sse.ngts.common.core.framework;

/**
 * The application that Main starts: the class named by app.class in cfg/component.ini, with a
 * public no-argument constructor.
 */
public interface Application {

    /**
     * @param args the command line
     * @throws Exception a failure that ends the start-up
     */
    public void start(String[] args) throws Exception;
}
