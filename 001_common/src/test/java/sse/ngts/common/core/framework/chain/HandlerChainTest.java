/*
 * Tests the synchronous HandlerChainImpl and the asynchronous HandlerAsyncChainImpl through
 * handlers that record the handler name plus the event id. The synchronous cases check three
 * things: handlers run in order, a handler answering false ends the chain, and a handler's
 * exception neither reaches the caller of fireEvent nor stops later handlers. The asynchronous
 * case checks that delivery happens on a thread other than the caller's.
 */
package sse.ngts.common.core.framework.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class HandlerChainTest {

    /**
     * The entry is added before the throw or the answer, so a handler that throws still shows in
     * the list. Event text "boom" makes any such handler throw.
     */
    private static Handler recording(final List<String> seen, final String name, final boolean answer) {
        return new SimpleHandler() {
            @Override
            public boolean processEvent(Event event) throws Exception {
                seen.add(name + event.getId());
                if ("boom".equals(event.getTxt())) {
                    throw new IllegalStateException("boom");
                }
                return answer;
            }
        };
    }

    @Test
    public void syncChainRunsHandlersInOrderUntilOneAnswersFalse() {
        List<String> seen = new CopyOnWriteArrayList<String>();
        HandlerChain chain = new HandlerChainImpl(null);
        chain.addHandler(recording(seen, "a", true));
        chain.addHandler(recording(seen, "b", false));
        chain.addHandler(recording(seen, "c", true));

        chain.fireEvent(new SimpleEvent(7, null, null, null));
        // a7 then b7 and no c7: b answers false, so c never sees the event.
        assertEquals(List.of("a7", "b7"), seen);
    }

    @Test
    public void handlerExceptionIsLoggedAndTheNextHandlerStillRuns() {
        List<String> seen = new CopyOnWriteArrayList<String>();
        HandlerChain chain = new HandlerChainImpl(null);
        chain.addHandler(recording(seen, "a", true));
        chain.addHandler(recording(seen, "b", true));

        chain.fireEvent(new SimpleEvent(8, null, null, "boom"));
        // a throws on "boom", yet b8 is recorded and fireEvent returns normally.
        assertEquals(List.of("a8", "b8"), seen);
    }

    @Test
    public void asyncChainDeliversOnAPoolThread() throws Exception {
        final CountDownLatch delivered = new CountDownLatch(1);
        final Thread caller = Thread.currentThread();
        // A one-element array lets the anonymous handler hand back the thread it ran on.
        final Thread[] worker = new Thread[1];
        HandlerChain chain = new HandlerAsyncChainImpl(null, 1);
        chain.addHandler(new SimpleHandler() {
            @Override
            public boolean processEvent(Event event) {
                worker[0] = Thread.currentThread();
                delivered.countDown();
                return true;
            }
        });

        chain.fireEvent(new SimpleEvent(9, "data", "owner", null));
        // The timeout makes a lost event fail rather than hang. A countDown that happens before
        // await returns also makes the write to worker[0] visible here.
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertTrue(worker[0] != caller);
    }
}
