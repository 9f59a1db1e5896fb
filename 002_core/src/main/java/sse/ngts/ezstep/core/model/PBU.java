/*
 * Tracks the runtime state of one PBU session for display: its status, warning lamp, current work
 * and phase, counters and links, with identity taken from an optional PbuConfig. Setting the
 * status also derives the lamp, and any lamp change fires EID_LAMP_CHG on the shared chain so
 * listeners can react. Static helpers map a status to a lamp, a lamp to a UI icon and a status to
 * display text.
 */
package sse.ngts.ezstep.core.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import sse.ngts.common.core.ISession;
import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.model.Model;
import sse.ngts.common.plugin.view.ui.swing.UIConstant;
import sse.ngts.ezstep.core.chain.EzSTEPEID;

public class PBU extends Model implements ISession
{
	/**
	 * Each status carries a fixed integer code from 1 (STOP) to 5 (LOGIN), read through getValue.
	 */
	public enum Status
	{
		STOP(1), 
		INIT(2), 
		RUN(3), 
		LOGOUT(4), 
		LOGIN(5);
		
		private int value = 0;

		private Status(int value)
		{
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
	
	public enum WarningLevelLamp
	{
		UNKNOWN(0), GREEN(1), YELLOW(2), RED(3);
		
		private int value = 0;

		private WarningLevelLamp(int value)
		{
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Each work step pairs an integer code with display text; the work field below is stored as a
	 * plain string, not as this enum.
	 */
	public enum Work {
		EMPTY(0, ""),
		CONNECT_TO_DB(1, "连接数据库"),
		CONNECT_TO_CS(2, "连接交易主机"),
		CHECK_DB(3, "检查数据库"),
		INQ_REF(4, "获取参考数据"),
		INQ_GTS(5, "获取交易时间表"),
		BEFORE_TRADE(6, "等待开市"),
		BREAK(7, "等待开市"),
		MARKET_CLOSE(8, "已闭市"),
		FEEDING(9, "订单申报"),
		GAP_DETECTED(10, "发现订单缺口"),
		LOGOUT(11, "注销中"),
		CAN_LOGOUT(12, "可停止");
		
		private int value = 0;
		private String workTxt = "";

		private Work(int value, String workTxt)
		{
			this.value = value;
			this.workTxt = workTxt;
		}

		public int getValue() {
			return value;
		}
		
		public String getWorkTxt() {
			return workTxt;
		}
	}
	/**
	 * Starts at UNKNOWN rather than the RED that STOP maps to, because the constructor does not
	 * call setStatus. The first setStatus(STOP) therefore still changes the lamp and fires an
	 * event.
	 */
	private WarningLevelLamp lamp = WarningLevelLamp.UNKNOWN;
	private Status status = Status.STOP;
	private String csIP;
	private String localIP;
	private String work;
	private String phase;
	private int orderCount;
	private int confirmCount;
	private int tradeCount;
	private int unitSent;
	private int maxRecNum;
	private int throttle;
	private PbuConfig pbuConfig;
	private boolean checked;

	public PBU(PbuConfig pbuConfig)
	{
		this.pbuConfig = pbuConfig;
	}
	
	/**
	 * With no config, both id getters return empty strings, so the name is "".
	 */
	public String getName() {
		return getMemberId() + getTraderId();
	}

	public String getMemberId() {
		return pbuConfig != null ? pbuConfig.getMemberId() : "";
	}
	
	public String getTraderId() {
		return pbuConfig != null ? pbuConfig.getTraderId() : "";
	}
	
	/**
	 * LOGIN, INIT and LOGOUT are transitional and show YELLOW, STOP shows RED and RUN shows GREEN.
	 */
	public static WarningLevelLamp getWarningLevelLampByStatus(Status status) {
		switch (status) {
			case LOGIN:
			case INIT:
			case LOGOUT:
				return WarningLevelLamp.YELLOW;
			case STOP:
				return WarningLevelLamp.RED;
			case RUN:
				return WarningLevelLamp.GREEN;
			default:
				return WarningLevelLamp.UNKNOWN;
		}
	}
	
	public static Icon getWarningLevelLamp(WarningLevelLamp warningLevel) {
		switch (warningLevel) {
			case UNKNOWN:
				return UIConstant.ICON_UNKNOWN;
			case GREEN:
				return UIConstant.ICON_GREEN;
			case RED:
				return UIConstant.ICON_RED;
			case YELLOW:
				return UIConstant.ICON_YELLOW;
			default:
				return null;
		}
	}
	
	public static String getStateTxt(Status state) {
		switch (state) {
			case LOGIN:
				return "正在登录";
			case INIT:
				return "初始化中";
			case LOGOUT:
				return "正在注销";
			case STOP:
				return "停止";
			case RUN:
				return "运行";
			default:
				return "";
		}
	}
	public Status getStatus() {
		return status;
	}

	/**
	 * Always routes through setLamp, so the lamp stays consistent with the status and change
	 * listeners are notified.
	 */
	public void setStatus(Status status) {
		this.status = status;
		setLamp(getWarningLevelLampByStatus(status));
	}

	public String getCsIP() {
		return csIP;
	}
	
	public void setCsIP(String csIP) {
		this.csIP = csIP;
	}

	public int getConfirmCount() {
		return confirmCount;
	}

	public void setConfirmCount(int confirmCount) {
		this.confirmCount = confirmCount;
	}

	public int getTradeCount() {
		return tradeCount;
	}

	public void setTradeCount(int tradeCount) {
		this.tradeCount = tradeCount;
	}

	/**
	 * Formats throttle over units sent, e.g. throttle 50 and unitSent 10 give "50/10".
	 */
	public String getCapability() {
		return throttle + "/" + unitSent;
	}
	
	public int getUnitSent() {
		return unitSent;
	}

	public void setUnitSent(int unitSent) {
		this.unitSent = unitSent;
	}
	
	public int getMaxRecNum() {
		return maxRecNum;
	}

	public void setMaxRecNum(int maxRecNum) {
		this.maxRecNum = maxRecNum;
	}
	
	public int getThrottle() {
		return throttle;
	}

	public void setThrottle(int throttle) {
		this.throttle = throttle;
	}

	public PbuConfig getPbuConfig() {
		return pbuConfig;
	}

	public void setPbuConfig(PbuConfig pbuConfig) {
		this.pbuConfig = pbuConfig;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean check) {
		this.checked = check;
	}

	public String getLocalIP() {
		return localIP;
	}

	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}
	
	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public String getPhase() {
		return phase;
	}
	
	public void setPhase(String phase) {
		this.phase = phase;
	}
	
	public WarningLevelLamp getLamp() {
		return lamp;
	}

	public void setLamp(WarningLevelLamp lamp) {
		WarningLevelLamp old = this.lamp;
		// Compares enum constants by identity, so assigning the same lamp again fires nothing. The
		// event carries no payload and signals only that a lamp changed.
		if(lamp != old) {
			this.lamp = lamp;
			// notify listeners that the lamp has changed
			Event e = new SimpleEvent(EzSTEPEID.EID_LAMP_CHG, null, null, null);
			ChainServiceImpl.getInstance().getChain().fireEvent(e);
		}
	}
	
	public int getOrderCount() {
		return orderCount;
	}
	
	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}
	
	/**
	 * Without a config this returns a new empty list on each call, so additions to it are not
	 * kept. With a config it returns the config's own list.
	 */
	public List<SubscribedPBU> getSubscribedPBU() {
		if(null == pbuConfig) {
			return new ArrayList<SubscribedPBU>();
		}
		return pbuConfig.getSubscribedPbuList();
	}
	
	public boolean hasSubscribedPBU() {
		if(null == pbuConfig) {
			return false;
		}
		// True only when a config exists and its subscription list is non-empty.
		if(pbuConfig.getSubscribedPbuList() != null && pbuConfig.getSubscribedPbuList().size() > 0) {
			return true;
		}
		return false;
	}
}
