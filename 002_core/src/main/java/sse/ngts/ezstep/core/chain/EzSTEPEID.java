/*
 * Event ids for the chain, all offset from PREX = 200000000 in three bands. The application band
 * uses PREX plus 1 to 24, for example EID_USER_LOGIN = 200000001. The database band starts at
 * DB_PREX = 200001000, giving EID_DB_REC_GAP = 200001003. The UI band starts at UI_PREX =
 * 200001100, giving EID_REGISTER_PBU_LOGOUT_JOB = 200001136. Some offsets are left unused: 6 to 8
 * and 12 in the application band, and 2, 12 to 15, 21 and 23 in the UI band. A new id belongs
 * inside its band's range as given in the band comments.
 */
package sse.ngts.ezstep.core.chain;

import sse.ngts.common.core.framework.chain.EID;

/**
 * Handlers such as CfgHandlerImpl use these values as switch case labels, so two equal ids in one
 * switch would not compile, and equal ids in different bands could not be told apart by any
 * handler. CfgHandlerImpl also switches on the literal id 1, which lies below every band declared
 * here.
 */
public interface EzSTEPEID extends EID {
	/** EID PREFIX(2点) */
	public static final int PREX = 200000000;

	/** (2点)接口层 [200000000 - 200000999] */
	public static final int APP_PREX = PREX;

	/** 用户登录 */
	public static final int EID_USER_LOGIN = APP_PREX + 1;

	/** 用户退出 */
	public static final int EID_USER_LOGOUT = APP_PREX + 2;

	/** 产品服务组件(BCN、EMN、SMN)启动完毕, 等待业务开始 */
	public static final int EID_ALL_EOS_COLLECTED = APP_PREX + 3;

	/** 准备监视工作 */
	public static final int EID_PREPARE_MON = APP_PREX + 4;

	/** dump post mortem file */
	public static final int EID_DUMP_MON = APP_PREX + 5;

	/** 打印监视日志成功 */
	public static final int EID_MONITOR_LOG_SUCC = APP_PREX + 9;

	/** 打印监视日志失败 */
	public static final int EID_MONITOR_LOG_FAIL = APP_PREX + 10;

	/** 操作员修改(手工修改) */
	public static final int EID_UPD_TRADER_WORK = APP_PREX + 11;

	/** 更新发送时的最大笔数 */
	public static final int EID_UPD_MAX_RECNUM = APP_PREX + 13;

	/** 更新数据库/缓存中的操作员状态(服务状态) */
	public static final int EID_UPD_TRADER_STATUS = APP_PREX + 14;

	/** 数据传递 */
	public static final int EID_TRANSFER_DATA = APP_PREX + 15;

	/** 应该处理而没有处理的事件 */
	public static final int EID_UD_LOST = APP_PREX + 16;

	/** 系统退出事件 */
	public static final int EID_APP_EXIT = APP_PREX + 17;

	/** 自动登录以及补记流水线程启动：操作员模块使用 */
	public static final int EID_PBU_LOGIN_THREAD_UP = APP_PREX + 18;

	/** 自动登出以及补记流水线程关闭：操作员模块使用 */
	public static final int EID_PBU_LOGOUT_THREAD_UP = APP_PREX + 19;

	/** 强制登出事件：操作员模块使用 */
	public static final int EID_PBU_FORCE_LOGOUT = APP_PREX + 20;

	/** 日终初始化：操作员模块使用 */
	public static final int EID_PBU_DAILY_CLEAR = APP_PREX + 21;

	/** DB写空操作员状态的独立事务：操作员模块使用 */
	public static final int EID_PBU_DB_INSERT_EMPTY_RECORD = APP_PREX + 22;

	/**
	 * Value 200000023, directly after the operator-module ids that end at offset 22.
	 */
	public static final int EID_QUERY_AUTHORIZED_PBU_LIST = APP_PREX + 23;

	/**
	 * Value 200000024, the highest id in the application band.
	 */
	public static final int EID_UPDATE_AUTHORIZED_PBU_LIST = APP_PREX + 24;

	//DB事件ID
	/** (4点)DB层 [200001000 - 200001099] */
	public static final int DB_PREX = PREX + 1000;

	/** 数据库连接成功 */
	public static final int EID_DB_CONNECTED = DB_PREX + 1;

	/** 数据库连接中断 */
	public static final int EID_DB_DISCONNECTED = DB_PREX + 2;

	/** DB录入数据流水表记录时检查到流水号不连续 */
	public static final int EID_DB_REC_GAP = DB_PREX + 3;

	//UI事件ID
	/** (4点)UI层 [200001100 - 200001199] */
	public static final int UI_PREX = PREX + 1100;

	/** 接收到广播确认通知，更新同步状态工作 */
	public static final int EID_SYNC_BCAST_CFM = UI_PREX + 1;

	/** 强制登出事件 */
	public static final int EID_USER_FORCE_LOGOUT = UI_PREX + 3;
	
    // 修改密码
    public static final int EID_CHG_PWD     = UI_PREX + 4;

    // 密码重置
    public static final int EID_CHG_PWD_RST     = UI_PREX + 5;

    // 同步密码
    public static final int EID_SYNC_PWD     = UI_PREX + 6;
    
	/** 保存登录账号、数据路径 */
	public static final int EID_VALID_PBU_CFG = UI_PREX + 7;

	/** 配置设置信息，Card上修改设置参数按钮 */
	public static final int EID_CFG_PBU = UI_PREX + 8;

	/** 显示系统公告 */
	public static final int EID_SHOW_NOTICE = UI_PREX + 9;

	/** 显示系统GTS日历 */
	public static final int EID_SHOW_GTS = UI_PREX + 10;

	/** 显示系统事件 **/
	public static final int EID_SHOW_EVT = UI_PREX + 11;

	/** 更新时间显示 */
	public static final int EID_UPD_CLK = UI_PREX + 16;

	/** Reset UI */
	public static final int EID_UI_RESET = UI_PREX + 17;

	/** Beep Sound */
	public static final int EID_UI_BEEP = UI_PREX + 18;

	/** IP Info Area */
	public static final int EID_UI_IP_INFO = UI_PREX + 19;

	/** 在编辑面板中禁用登录登出按钮，并设置其不可见 */
	public static final int EID_UI_THROTTLE = UI_PREX + 20;

	/** 保存登录OmnAPI密码 */
	public static final int EID_VALID_PUB_CFG = UI_PREX + 22;

	/** 登录登出时设置各按钮灯的亮灭 */
	public static final int EID_LAMP_CHG = UI_PREX + 24;

	/** 更新envno显示 */
	public static final int EID_ENVNO_CHG = UI_PREX + 25;

	/** 添加操作员状态流水线程暂停/重启/暂停码显示说明信息 */
	public static final int EID_ADD_TRADER_PHASE_TXT = UI_PREX + 26;

	/** 设置所有必需响应的数量 */
	public static final int EID_SET_RESP_CNT = UI_PREX + 27;

	/** 设置刚接收到的响应的数量 */
	public static final int EID_SET_CFM_CNT = UI_PREX + 28;

	/** 设置发出的交易的数量 */
	public static final int EID_SET_ORD_CNT = UI_PREX + 29;

	/** 设置已经发出的笔数 */
	public static final int EID_SET_UNITSENT = UI_PREX + 30;

	/** 用户确认错误消息框 */
	public static final int EID_UI_ERROR_CONFIRM = UI_PREX + 31;
	
	/** 删除日终清理Job */
	public static final int EID_REMOVE_DAILY_CLEAR_JOB = UI_PREX + 32;
	
	/** 
	 * 日终Job启动通知：
	 * 1.删除自动登入登出线程
	 * 2. 删除数据表中的操作员流水信息记录
	 */
	public static final int EID_REGISTER_DAILY_CLEAR_JOB = UI_PREX + 33;
	
	/** 删除自动登入登出JOB事件 */
	public static final int EID_REMOVE_PBU_LOGIN_LOGOUT_JOB = UI_PREX + 34;
	
	/** 注册自动登入JOB事件 */
	public static final int EID_REGISTER_PBU_LOGIN_JOB = UI_PREX + 35;
	
	/** 注册自动登出JOB事件 */
	public static final int EID_REGISTER_PBU_LOGOUT_JOB = UI_PREX + 36;
}
