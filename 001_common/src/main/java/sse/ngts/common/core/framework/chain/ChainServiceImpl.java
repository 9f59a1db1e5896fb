/*
 * Hands out one shared synchronous chain and one shared asynchronous chain, held in static fields
 * and created on first request, each built with this service. initAsyncChain sets the async pool
 * size only if no async chain exists yet. Once getAsyncChain has built one with the default pool,
 * initAsyncChain returns false and ignores the size.
 */
package sse.ngts.common.core.framework.chain;

/**
 * 
 * Exchange Chain Service Class
 *
 */
public class ChainServiceImpl implements ChainService {
	private static ChainService instance			= null;
	private static HandlerChain chain		= null;
	private static HandlerChain asyncChain			= null;

	/**
	 * Get the singleton instance
	 * @return the shared ChainService
	 */
	static public ChainService getInstance(){
		if(null == instance){
			instance = new ChainServiceImpl();
		}
		return instance;
	}
	
	@Override
	public HandlerChain getChain(){
		if(chain == null){
			chain = new HandlerChainImpl(this);
		}
		return chain;
	}

	@Override
	public HandlerChain getAsyncChain() {
		if(asyncChain == null){
			asyncChain = new HandlerAsyncChainImpl(this);
		}
		return asyncChain;
	}
	
	@Override
	public boolean initAsyncChain(int num){
		if(asyncChain == null){
			asyncChain = new HandlerAsyncChainImpl(this, num);
			return true;
		}
		return false;
	}
}
