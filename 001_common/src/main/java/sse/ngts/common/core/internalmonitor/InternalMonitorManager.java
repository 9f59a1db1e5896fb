package sse.ngts.common.core.internalmonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners whose state goes into an internal dump.
 */
public class InternalMonitorManager {

    private static final List<InternalMonitorListener> listeners = new CopyOnWriteArrayList<InternalMonitorListener>();

    public static void removeListener(InternalMonitorListener listener) {
        // Listeners are matched by equals; removing one that is not in the list changes nothing.
        listeners.remove(listener);
    }
}
