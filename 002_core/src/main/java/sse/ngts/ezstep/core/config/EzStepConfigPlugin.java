/*
 * Plugin entry: init registers a CfgHandlerImpl under a fixed name when a handler manager exists
 * and creates the ConfigEmbedding; start adds two configuration panels to ConfigManager, and exit
 * calls unEmbed, which does nothing.
 */
package sse.ngts.ezstep.core.config;

import sse.ngts.common.core.IHandlerMgr;
import sse.ngts.common.core.framework.chain.Handler;
import sse.ngts.common.core.plugin.Plugin;
import sse.ngts.common.core.plugin.PluginManager;
import sse.ngts.common.plugin.config.ConfigManager;

/**
 * 配置服务插件,插件入口
 */
public class EzStepConfigPlugin implements Plugin {
	private ConfigEmbedding ce;

	/**
	 * Relies on init having run first, since ce is created only there.
	 */
	public void exit() {
		ce.unEmbed();
	}

	public void init() {
		Handler handler = new CfgHandlerImpl();
		IHandlerMgr handlerMgr = PluginManager.getInstance().getHandlerMgr();
		if (handlerMgr != null) {
			handlerMgr.registerHandler("EzStepCfgPlugin-Handler", handler);
		}
		ce = new ConfigEmbedding();
	}

	/**
	 * 嵌入配置管理器
	 */
	public void start() {
    	ce.embed();
	}
	
	class ConfigEmbedding{
		public void embed(){
			//注册配置面板到配置服务，方便集中管理
			ConfigManager.getInstance().add(new PbuConfigMainPanel());
			ConfigManager.getInstance().add(new PubDataConfigPanel());
		}
		
		public void unEmbed(){
			
		}
	}
}
