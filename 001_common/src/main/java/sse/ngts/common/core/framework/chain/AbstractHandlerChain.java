package sse.ngts.common.core.framework.chain;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Runs the handlers in the order they were added, until one answers false. A handler's exception
 * is logged and the next handler still runs.
 */
public abstract class AbstractHandlerChain implements HandlerChain {
    private static final Logger log = Logger.getLogger(AbstractHandlerChain.class);

    protected ChainService chainService;
    /**
     * Copy-on-write, so handlers can be added while another thread fires; a running event sees the
     * handlers present when it began.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    public AbstractHandlerChain(ChainService chainService) {
        this.chainService = chainService;
    }

    @Override
    public void addHandler(Handler handler) {
        handlers.add(handler);
    }

    @Override
    public void fireEvent(Event event) {
        for (Handler handler : handlers) {
            try {
                // A false answer ends this event's run; a thrown exception does not.
                if (!handler.processEvent(event)) {
                    return;
                }
            } catch (Exception e) {
                // Logged only; the loop goes on to the next handler.
                log.error("handler " + handler.getClass().getName() + " failed, event=" + event, e);
            }
        }
    }
}
