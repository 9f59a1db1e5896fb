package sse.ngts.common.core.framework.chain;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class HandlerAsyncChainImpl extends AbstractHandlerChain {
	private static final Logger			log					= Logger.getLogger(HandlerAsyncChainImpl.class);
	private final static int DEFAULT_POOL_SIZE				= 20;
	private ThreadPoolExecutor pool								= null;

	public HandlerAsyncChainImpl(ChainService chainService) {
		super(chainService);
		init(DEFAULT_POOL_SIZE);
	}

	public HandlerAsyncChainImpl(ChainService chainService, int size) {
		super(chainService);
		init(size);
	}
	
	private void init(int size){
		// Fixed pool of size threads with a bounded queue of 1000 tasks; when the queue is full,
		// AbortPolicy rejects new tasks instead of running them on the caller's thread.
		pool =  new ThreadPoolExecutor(size, size, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000), new ThreadPoolExecutor.AbortPolicy());
	}

	// Retries every second while the pool queue is full
	@Override
	public void fireEvent(Event event) {
		// Blocks the caller until the event is queued; rejection from a full queue is retried
		// every second until the caller is interrupted.
		do{
			try {
				pool.execute(new ThreadPoolCommand(event));
				return;
			} catch (RejectedExecutionException e) {
				log.error("async event queue full, event="+event, e);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					// An interrupted caller stops waiting: the event is dropped and the interrupt
					// status is kept.
					Thread.currentThread().interrupt();
					break;
				}
			} catch (Throwable t) {
				// Any other failure drops the event after logging it.
				log.error("async event queue error, event="+event.getId(), t);
				break;
			}
		}while(true);
	}
	
	/**
	 * Delegates to the superclass dispatch on a pool thread, bypassing the queuing override above.
	 */
	private void _fireEvent(Event event) {
		super.fireEvent(event);
	}

	class ThreadPoolCommand implements Runnable {
		private static final long serialVersionUID = 928024750170895948L;
		private Event event		= null;
		
		ThreadPoolCommand(Event event){
			this.event			= event; 
		}
		@Override
		public void run() {
			_fireEvent(event);
		}
		
	}
}
