/*
 * Chain handler that applies configuration changes, dispatching on the event id. Id 1 sets the
 * environment number from a platform number. EID_SYNC_PWD writes a new password into the stored
 * PbuConfig and the in-memory password table. EID_CFG_PBU stores, saves and publishes a whole
 * PbuConfig. EID_UPD_TRADER_STATUS walks the config tree to enable or disable the matching panel.
 */
package sse.ngts.ezstep.core.config;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleHandler;
import sse.ngts.common.plugin.config.ConfigManager;
import sse.ngts.common.plugin.config.IConfig;
import sse.ngts.ezstep.core.chain.EzSTEPEID;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.core.model.PbuConfig;

public class CfgHandlerImpl extends SimpleHandler {

	private static final Logger log = Logger.getLogger(CfgHandlerImpl.class);

	@Override
	public boolean processEvent(Event event) throws Exception {
		switch (event.getId()) {
		// event 1 carries the platform at startup
		case 1:
			handleSetPlatform(event);
			break;
		case EzSTEPEID.EID_SYNC_PWD:
			syncChgedPwd(event);
			break;
		case EzSTEPEID.EID_CFG_PBU:
			handleCfgPBU(event);
			break;
		// There is no break, so it falls through to default, which only breaks.
		case EzSTEPEID.EID_UPD_TRADER_STATUS:
			updateConfigStatus(event);
		default:
			break;
		}
		// True is returned for every id, handled or not; only an IOException from syncChgedPwd or
		// a runtime failure ends the call with an exception instead.
		return true;
	}

	private void handleCfgPBU(Event event) {
		if (!(event.getData() instanceof PbuConfig)) {
			log.warn("Invalid event arrived:" + event);
			return;
		}
		PbuConfig pbuConfig = (PbuConfig) event.getData();
		try {
			saveParameter(pbuConfig);
		} catch (IOException ie) {
			log.error("", ie);
		}
	}

	/**
	 * @param event
	 * @throws IOException
	 * @描述 修改密码事件处理方法
	 *
	 */
	private void syncChgedPwd(Event event) throws IOException {
		String username = (String) event.getOwner();
		String newPwd = (String) event.getData();
		PbuConfig bean = PbuConfigManager.getInstance().getPbuConfig(username);
		bean.setPassword(newPwd);
		// 更新内存中的密码表, 供登录登出使用
		PasswordConfiguration.getInstance().update(bean);
	}

	/**
	 * @描述 查找执行流水线程的可执行状态
	 *
	 * @param event
	 *            交易流水线程状态更新事件
	 */
	private void updateConfigStatus(Event event) {
		updatePbuPanelEnabled(ConfigManager.getInstance().getRootConfig(), event);
	}

	/**
	 * Only leaves of the tree are checked. A leaf whose name equals the event owner and which is a
	 * PbuConfigPanel is enabled when the data is PBU.Status.STOP and disabled for any other data.
	 */
	private void updatePbuPanelEnabled(IConfig root, Event event) {
		List<IConfig> list = root.getChildren();
		if (list == null || list.size() == 0) {
			String name = root.getName();
			if (event.getOwner().equals(name)
					&& root instanceof PbuConfigPanel) {
				if (event.getData() == PBU.Status.STOP) {

					((PbuConfigPanel) root).setConfigEnabled(true);

				} else {

					((PbuConfigPanel) root).setConfigEnabled(false);
				}
			}
			return;
		} else {
			for (IConfig ic : list) {
				updatePbuPanelEnabled(ic, event);
			}
		}
	}

	/**
	 * 更新传入的配置信息.
	 *
	 * @param info
	 *            交易员配置信息
	 * @throws IOException
	 *             IO异常
	 */
	private void saveParameter(PbuConfig info) throws IOException {
		PbuConfigManager pbuConfigManager = PbuConfigManager.getInstance();
		// The manager is updated before save so the file gets the new values; if save throws, the
		// password table is not refreshed and handleCfgPBU only logs the error.
		pbuConfigManager.update(info);
		// 更新交易员配置文件(EzSTEPUser.ini)
		pbuConfigManager.save();
		// 更新内存中的密码表, 供登录登出使用
		PasswordConfiguration.getInstance().update(info);
	}

	// 设置环境号
	private void handleSetPlatform(Event event) {
		if (false == (event.getData() instanceof Integer)) {
			return;
		}
		int platform = (Integer) event.getData();
		// For example 3 becomes "03"; any number outside 0 to 4, such as 7, falls back to "01",
		// the same as ATP from convertPlatform.
		switch (platform) {
		case 0:
			EzStepConfig.getInstance().setProdEnvNo("00");
			break;
		case 1:
			EzStepConfig.getInstance().setProdEnvNo("01");
			break;
		case 2:
			EzStepConfig.getInstance().setProdEnvNo("02");
			break;
		case 3:
			EzStepConfig.getInstance().setProdEnvNo("03");
			break;
		case 4:
			EzStepConfig.getInstance().setProdEnvNo("04");
			break;
		default:
			EzStepConfig.getInstance().setProdEnvNo("01");
			break;
		}
	}

}
