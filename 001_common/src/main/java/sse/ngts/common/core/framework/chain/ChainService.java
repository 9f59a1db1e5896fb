package sse.ngts.common.core.framework.chain;

/**
 * Chain Service Interface
 * 
 *
 */
public interface ChainService {


	/**
	 * Returns the synchronous chain.
	 */
	public HandlerChain getChain();
	
	/**
	 * Get async chain 
	 * @return HandlerChain
	 */
	public HandlerChain getAsyncChain();
	
	/**
	 *
	 * @param num threadpool size
	 * @return If new chain insert, return true
	 */
	public boolean initAsyncChain(int num);
	
}
