package sse.ngts.common.core;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The system class loader on Java 9 and later, where the built-in one is no URLClassLoader: Main
 * lists its URLs, and EzStepJdbcDaoFactory adds the configured driver jar to it. Start the JVM with
 * -Djava.system.class.loader=sse.ngts.common.core.EzClassLoader.
 */
public class EzClassLoader extends URLClassLoader {

    static {
        // Registered as parallel capable so classes of different names can load at the same time
        // instead of under one lock on this loader.
        ClassLoader.registerAsParallelCapable();
    }

    /**
     * The JVM calls this constructor, with the built-in loader as parent, when the system property
     * names this class.
     */
    public EzClassLoader(ClassLoader parent) {
        super(classPath(), parent);
    }

    private static URL[] classPath() {
        String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) {
            try {
                urls[i] = new File(paths[i]).toURI().toURL();
            } catch (MalformedURLException e) {
                // A class path entry that cannot form a URL stops the construction, and with it
                // the start-up.
                throw new IllegalArgumentException(paths[i], e);
            }
        }
        return urls;
    }
}
