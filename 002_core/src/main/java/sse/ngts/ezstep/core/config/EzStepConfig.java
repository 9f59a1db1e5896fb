/*
 * Keeps one process-wide set of settings: fields start at built-in defaults, and init() overwrites
 * them from the EzSTEP section of the INI file named by fileName, keeping each default when a key
 * is absent. Several timing keys are given in seconds and multiplied by 1000 on load, so their
 * getters return milliseconds after init but the raw defaults before it. saveProperty and
 * removeProperty rewrite the whole file in gb2312 and mirror the change into the in-memory
 * preferences. Only setEnvNo and setPlatform persist through saveProperty, while the other setters
 * change memory alone. isProdEnv combines prodEnvNo with the list held by ProdEnvNoConfig.
 */
package sse.ngts.ezstep.core.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.log4j.Logger;
import org.ini4j.Ini;
import org.ini4j.IniPreferences;
import org.ini4j.InvalidFileFormatException;

public class EzStepConfig {
	private static final Logger log = Logger.getLogger(EzStepConfig.class);

	/**
	 * Created on the first getInstance call and returned unchanged afterwards; it holds the
	 * defaults until init runs.
	 */
	private static EzStepConfig instance = null;

	/**
	 * Read afresh by init, saveProperty and removeProperty on every call, so reassigning it
	 * redirects the next load or write; the relative path resolves against the working directory.
	 */
	public static String fileName = "cfg/ezstep.ini";
	
	// 用于backup原始堆数据文件的名称
	public static final String ARCHIVE_DIR = "./archive/";
	/**
	 * Each prefix spells out ./archive/ itself rather than building on ARCHIVE_DIR, so changing
	 * one constant does not change the others.
	 */
	public static final String REQRESP_BACKUP_FILE_PREFIX = "./archive/ezstep_db_reqresp_";
	public static final String PUBDATA_BACKUP_FILE_PREFIX = "./archive/ezstep_db_pubdata_";
	public static final String EXECREPORT_BACKUP_FILE_PREFIX = "./archive/ezstep_db_execreport_";
	public static final String EXTERNALREFDATA_BACKUP_FILE_PREFIX = "./archive/ezstep_db_externalrefdata_";
	// 批量操作的长度
	public static final int BACKUP_BATCH_SIZE = 5000;
	
	/**
	 * Stays null until init succeeds or until saveProperty or removeProperty builds it from the
	 * file they have just written.
	 */
	private IniPreferences ip = null;
	
	/**
	 * Matches the default envNo, so isProdEnv is true until init, setEnvNo or setProdEnvNo makes
	 * them differ.
	 */
	private String prodEnvNo = "01";
	
	private int reffRetryTimes = 3;
	private int dbOrdFetchUnit = 300;
	private int dbRespDumpUnit = 300;
	private int dbTrdDumpUnit = 300;
	private int dbPubDataDumpUnit = 300;
	
	/**
	 * The default is in seconds, but init stores it times 1000: before init the getter returns 30,
	 * after init with no req.sync.timeout key it returns 30000. The same holds for
	 * trialPeriodLength, endingPeriodLength, gtsInqInterval, resendInterval, specialTimeout,
	 * csRdrTimeOut and queuePeekSnapInfoInterval.
	 */
	private int syncReqTimeout = 30;
	private int evtShowSize = 1000;
	private int trialPeriodLength = 2;
	private int endingPeriodLength = 0;
	private int gtsInqInterval = 120;
	private int dbReconnectTimes = 3;

	/**
	 * Defaults to the largest int, so the reconnect limit is only finite when
	 * net.reconnect.times.max is set.
	 */
	private int netReconnectTimes = Integer.MAX_VALUE;

	private String envNo = "01";
	private String platform = "ATP";
	/**
	 * Section name used for every INI read and write, and part of each monitor file name built
	 * below.
	 */
	private String ezstepNode = "EzSTEP";

	private int uiUnitSentUpdInterval = 120;
	
	// gateway queueing: resend mechanism & gts waitPeriod mechanism
	private int resendInterval = 60;
	
	private int gtsRetryPeriodInterval = 50;
	
	// gateway status fire interval
	private int queuePeekSnapInfoInterval = 5;
	
	private int reqIterator = 1;
	private int respIterator = 1;
	private int brdcastIterator = 1;
	
	// 特殊类型报文的默认超时时间
	private int specialTimeout = 30;
	
	// 同步时,每批实时交易流数据的查询的时间间隔,单位是ms 
	private int synPeriodInterval = 2000;	
	private boolean recNumGapChecked = true;
	
	// 服务中断轮询间隔（秒）
	private int csRdrTimeOut = 40;
	
	// 是否启用连接状态监控
	private boolean monitorSupported = true;
	
	// 监控状态文件所在的目录
	public static String monitorDir = "./monitor/";
	// 监控命令文件
	private String monitorCmdFile = monitorDir + ezstepNode + "_cmd.txt";
	// 监控结果文件
	private String monitorCmdResFile = monitorDir + ezstepNode + "_cmd_res.txt";
	// 监控状态文件
	private String monitorStatusFile = monitorDir + ezstepNode + "_status.txt";
	// 监控状态文件刷新间隔
	private int monitorRefreshInterval = 2000;
	
	private String monitorSysLogDir = "logs/monitorlog1/";
	
	private int bcastMaxQSize = 5000;
	private int transactionTimeout = 30;		//客户端会话请求的超时时间，默认为30
	private int transactionSeqNumTimeout = 60;
	private int dbConnectTimeout = 10;
	
	private int waitPeriodInterval = 50;
	
	/**
	 * Fully qualified class name kept as text; init replaces it with the trimmed
	 * bcastStmTransmitter key when present.
	 */
	private String bcastStmTransmitter = "sse.ngts.ezstep.plugin.app.bcast.BcastStmBitMapTransmitter";

	private String persistenceMethod = "JDBC";
	
	private short defaultHromRoutSet = 0X3E0;

	private int reqQueueCeiling = 1000;
	
	private int alarmGapForStreams = 10000;
	
	private int alarmGapForPubData = 10000;
	
	// 对外发送时的级别
	private int releaseLevel = 0;
	
	private int heartbeatItemsPerLine = 150;
	
	private boolean cookieKept = false;
	private String cookieDir = "./cookie/";
	
	private int bcastBatchSize = 45;
	
	private String sqlServerDriver = "./lib/sqlserver_driver/sqljdbc4.jar";
	
	private boolean schedule = false;
	
	/**
	 * Lazily builds the single instance; construction reads no file, so values stay at their
	 * defaults until someone calls init().
	 */
	public static EzStepConfig getInstance() {
		if (null == instance) {
			instance = new EzStepConfig();
		}
		return instance;
	}
	
	// 单例，外部不能直接创建
	private EzStepConfig() {
	}
	
	public void init() throws InvalidFileFormatException, IOException {
		// new Ini(File) parses the whole file first; if it is missing or malformed the exception
		// propagates before ip or any field is assigned, so all keep their current values.
		ip = new IniPreferences(new Ini(new File(fileName)));
		
		// Falls back to the literal "01", not to the current envNo, when envno is absent; trim
		// strips surrounding spaces.
		envNo = ip.node(ezstepNode).get("envno", "01").trim();
		platform = ip.node(ezstepNode).get("platform", platform).trim();
		
		// getInt returns the default both when the key is absent and when its text is not a valid
		// int, so a bad value silently keeps the built-in setting.
		reffRetryTimes = ip.node(ezstepNode).getInt("reff.retry.times", reffRetryTimes);
		// getInt("key",defaultValue) 没有获取到的话，返回默认值
		dbOrdFetchUnit = ip.node(ezstepNode).getInt("db.order.fetch.unit", dbOrdFetchUnit);
		dbRespDumpUnit = ip.node(ezstepNode).getInt("db.resp.dump.unit", dbRespDumpUnit);
		dbTrdDumpUnit = ip.node(ezstepNode).getInt("db.trade.dump.unit", dbTrdDumpUnit);
		dbPubDataDumpUnit = ip.node(ezstepNode).getInt("db.pubdata.dump.unit", dbPubDataDumpUnit);
		
		dbReconnectTimes = ip.node(ezstepNode).getInt("db.reconnect.times.max", dbReconnectTimes);
		
		netReconnectTimes = ip.node(ezstepNode).getInt("net.reconnect.times.max", netReconnectTimes);
		
		// 配置中以秒为单位，这里换算为毫秒
		syncReqTimeout = ip.node(ezstepNode).getInt("req.sync.timeout", syncReqTimeout) * 1000;
		evtShowSize = ip.node(ezstepNode).getInt("event.showsize", evtShowSize);
		// Converted from seconds to milliseconds as for syncReqTimeout: phase.trial.length=2 gives
		// 2000.
		trialPeriodLength = ip.node(ezstepNode).getInt("phase.trial.length", trialPeriodLength) * 1000;
		endingPeriodLength = ip.node(ezstepNode).getInt("phase.end.length", endingPeriodLength) * 1000;
		gtsInqInterval = ip.node(ezstepNode).getInt("gts.interval", gtsInqInterval) * 1000;
		
		// Stored as written, with no conversion, unlike gts.interval above.
		uiUnitSentUpdInterval = ip.node(ezstepNode).getInt("ui.unitsent.interval", uiUnitSentUpdInterval);
		
		// resend.interval=60 becomes 60000.
		resendInterval = ip.node(ezstepNode).getInt("resend.interval", resendInterval) * 1000;
		
		gtsRetryPeriodInterval = ip.node(ezstepNode).getInt("gts.retry.period.interval", gtsRetryPeriodInterval);
		
		reqIterator = ip.node(ezstepNode).getInt("controller.reqiterator", reqIterator);
		respIterator = ip.node(ezstepNode).getInt("controller.respiterator", respIterator);
		brdcastIterator = ip.node(ezstepNode).getInt("controller.brdcastiterator", brdcastIterator);
		
		// 配置中以秒为单位，这里换算为毫秒
		specialTimeout = ip.node(ezstepNode).getInt("special.timeout", specialTimeout) * 1000;
		
		// Taken as milliseconds with no conversion; the same holds for monitor.interval below.
		synPeriodInterval = ip.node(ezstepNode).getInt("syn.period.interval", synPeriodInterval);
		recNumGapChecked = ip.node(ezstepNode).getBoolean("recnum.gap.check", recNumGapChecked);
		
		// 配置中以秒为单位，这里换算为毫秒
		csRdrTimeOut = ip.node(ezstepNode).getInt("cs.ud_timeout", csRdrTimeOut) * 1000;
		
		// queuepeeksnap.interval=5 becomes 5000.
		queuePeekSnapInfoInterval = ip.node(ezstepNode).getInt("queuepeeksnap.interval", queuePeekSnapInfoInterval) * 1000;
		
		monitorSupported = ip.node(ezstepNode).getBoolean("monitor.active", monitorSupported);
		
		monitorRefreshInterval = ip.node(ezstepNode).getInt("monitor.interval", monitorRefreshInterval);
		
		bcastMaxQSize = ip.node(ezstepNode).getInt("bcast.maxsize", bcastMaxQSize);
		
		transactionTimeout = ip.node(ezstepNode).getInt("db.transaction.timeout", transactionTimeout);
		transactionSeqNumTimeout = ip.node(ezstepNode).getInt("db.transaction.seqnum.timeout", transactionSeqNumTimeout);
		bcastStmTransmitter = ip.node(ezstepNode).get("bcastStmTransmitter", bcastStmTransmitter).trim();
		
		dbConnectTimeout = ip.node(ezstepNode).getInt("db.connect.timeout", dbConnectTimeout);
		
		waitPeriodInterval = ip.node(ezstepNode).getInt("feeding.waitPeriodInterval", waitPeriodInterval);
		
		persistenceMethod = ip.node(ezstepNode).get("persistence.method", persistenceMethod).trim();
		
		// Read as int and narrowed to short, keeping the low 16 bits: the default 0X3E0 is 992 and
		// passes through unchanged, while a configured 70000 would become 4464.
		defaultHromRoutSet = (short) ip.node(ezstepNode).getInt("default.hrom.rout.set", defaultHromRoutSet);
		
		reqQueueCeiling = ip.node(ezstepNode).getInt("reqQueue.limit", reqQueueCeiling);
		
		alarmGapForStreams = ip.node(ezstepNode).getInt("alarm.gap.for.streams", alarmGapForStreams);
		
		alarmGapForPubData = ip.node(ezstepNode).getInt("alarm.gap.for.pubdata", alarmGapForPubData);
		
		releaseLevel = ip.node(ezstepNode).getInt("releaseLevel", releaseLevel);
		
		cookieKept = ip.node(ezstepNode).getBoolean("cookie.kept", cookieKept);
		// Unlike the string keys above that are trimmed, cookie.dir and sql.server.driver are kept
		// exactly as written.
		cookieDir = ip.node(ezstepNode).get("cookie.dir", cookieDir);
		
		bcastBatchSize = ip.node(ezstepNode).getInt("bcast.batchsize", bcastBatchSize);
		
		sqlServerDriver = ip.node(ezstepNode).get("sql.server.driver", sqlServerDriver);
		
		// getBoolean accepts only true or false, ignoring case; any other text keeps the default,
		// as for recnum.gap.check, monitor.active and cookie.kept.
		schedule = ip.node(ezstepNode).getBoolean("schedule", schedule);
	}
	
	/**
	 * Sets key under the EzSTEP section, writes the whole file back in gb2312, then updates the
	 * in-memory preferences; typed fields such as envNo are not changed here.
	 */
	public void saveProperty(String key, Object value) {
		// Null, empty or all-blank keys are ignored and nothing is written.
		if (key == null || key.trim().length() == 0) return; 
		Ini ini = null;
		// Any failure while loading, such as a missing file, bad encoding or bad format, drops the
		// partly filled Ini and takes the creation path below.
		try {
			ini = new Ini();
			try (InputStreamReader in = new InputStreamReader(
					new FileInputStream(fileName), "gb2312")) {
				ini.load(in);
			}
		} catch (Exception e1) {
			ini = null;
		}
		
		if (ini == null) {
			try {
				// Creates the cfg directory and an empty file at fileName when absent, then loads
				// that file; an IOException here is logged and nothing is saved.
				File dir = new File("cfg");
				if (dir == null || !dir.exists()) {
					dir.mkdirs();
				}
				File ezstepini = new File(fileName);
				if (ezstepini == null || !ezstepini.exists()) {
					ezstepini.createNewFile();
				}
				ini = new Ini(ezstepini);
			} catch (IOException e) {
				log.error("Create " + fileName + " has error : ", e);
				return;
			}
		}
		// A null value is stored as an empty string, both here and in ip.
		ini.put(ezstepNode, key, value == null ? "" : value.toString());
		// FileOutputStream truncates the file and store writes every section back; if writing
		// fails the error is logged and ip is left as it was.
		try (OutputStreamWriter out = new OutputStreamWriter(
				new FileOutputStream(fileName), "gb2312")) {
			ini.store(out);
		} catch (IOException e) {
			log.error("write " + fileName + " has error : ", e);
			return;
		}
		// When init never ran, ip is built from the Ini just written, so later reads through ip
		// see the whole file.
		if (ip == null) {
			ip = new IniPreferences(ini);
		}
		ip.node(ezstepNode).put(key, value == null ? "" : value.toString());
	}
	
	public void removeProperty(String key) {
		if (key == null || key.trim().length() == 0) return; 
		Ini ini = null;
		try {
			ini = new Ini();
			try (InputStreamReader in = new InputStreamReader(
					new FileInputStream(fileName), "gb2312")) {
				ini.load(in);
			}
		} catch (Exception e1) {
			ini = null;
		}

		// Unlike saveProperty, a file that cannot be loaded makes removal a silent no-op; nothing
		// is created.
		if (ini == null) return;
		
		ini.remove(ezstepNode, key);
		try (OutputStreamWriter out = new OutputStreamWriter(
				new FileOutputStream(fileName), "gb2312")) {
			ini.store(out);
		} catch (IOException e) {
			log.error("write " + fileName + " has error : ", e);
			return;
		}
		
		if (ip == null) {
			ip = new IniPreferences(ini);
		}
		// Keeps ip in step with the file; fields filled by init keep their current values until
		// init runs again.
		ip.node(ezstepNode).remove(key);
	}

	public int getReffRetryTimes() {
		return reffRetryTimes;
	}

	public int getDbOrdFetchUnit() {
		return dbOrdFetchUnit;
	}

	public int getDbRespDumpUnit() {
		return dbRespDumpUnit;
	}

	public int getDbTrdDumpUnit() {
		return dbTrdDumpUnit;
	}

	public int getSyncReqTimeout() {
		return syncReqTimeout;
	}

	public int getEvtShowSize() {
		return evtShowSize;
	}

	public int getTrialPeriodLength() {
		return trialPeriodLength;
	}

	public int getEndingPeriodLength() {
		return endingPeriodLength;
	}

	public int getGtsInqInterval() {
		return gtsInqInterval;
	}

	public int getDbReconnectTimes() {
		return dbReconnectTimes;
	}
	
	public String getEnvNo() {
		return envNo;
	}
	
	public int getNetReconnectTimes() {
		return netReconnectTimes;
	}

	public int getUIUnitSentUpdInterval() {
		return uiUnitSentUpdInterval;
	}
	
	public int getResendInterval() {
		return resendInterval;
	}

	public boolean isRecNumGapChecked() {
		return recNumGapChecked;
	}
	
	public String getPlatform() {
		return platform;
	}

	public int getReqIterator() {
		return reqIterator;
	}

	public int getRespIterator() {
		return respIterator;
	}

	public int getBrdcastIterator() {
		return brdcastIterator;
	}
	
	public int getDbPubDataDumpUnit() {
		return dbPubDataDumpUnit;
	}
	
	public int getGtsRetryPeriodInterval() {
		return gtsRetryPeriodInterval;
	}
	
	/**
	 * Setters like this one change memory only; nothing is written to the file, so the next init
	 * restores the file's value.
	 */
	public void setGtsRetryPeriodInterval(int gtsRetryPeriodInterval) {
		this.gtsRetryPeriodInterval = gtsRetryPeriodInterval;
	}
	
	public int getQueuePeekSnapInfoInterval() {
		return queuePeekSnapInfoInterval;
	}

	public void setQueuePeekSnapInfoInterval(int queuePeekSnapInfoInterval) {
		this.queuePeekSnapInfoInterval = queuePeekSnapInfoInterval;
	}
	
	public int getSpecialTimeout() {
		return specialTimeout;
	}
	
	/**
	 * Stored as given, while init keeps this value in milliseconds, so pass milliseconds to stay
	 * consistent.
	 */
	public void setSpecialTimeout(int specialTimeout) {
		this.specialTimeout = specialTimeout;
	}

	public int getSynPeriodInterval() {
		return synPeriodInterval;
	}
	
	public int getCsRdrTimeOut() {
		return csRdrTimeOut;
	}

	public void setCsRdrTimeOut(int csRdrTimeOut) {
		this.csRdrTimeOut = csRdrTimeOut;
	}

	/**
	 * The path is fixed when the instance is built from monitorDir and ezstepNode, giving
	 * ./monitor/EzSTEP_cmd.txt by default; a later change to monitorDir does not update it, only
	 * this setter does.
	 */
	public String getMonitorCmdFile() {
		return monitorCmdFile;
	}

	public void setMonitorCmdFile(String monitorCmdFile) {
		this.monitorCmdFile = monitorCmdFile;
	}

	public String getMonitorCmdResFile() {
		return monitorCmdResFile;
	}

	public void setMonitorCmdResFile(String monitorCmdResFile) {
		this.monitorCmdResFile = monitorCmdResFile;
	}

	public String getMonitorStatusFile() {
		return monitorStatusFile;
	}

	public void setMonitorStatusFile(String monitorStatusFile) {
		this.monitorStatusFile = monitorStatusFile;
	}
	
	public boolean isMonitorSupported() {
		return monitorSupported;
	}

	public int getMonitorRefreshInterval() {
		return monitorRefreshInterval;
	}
	
	public String getAppTitle() {
		return "上海证券交易所通用报盘软件";
	}
	
	/**
	 * Empty for production; otherwise, for an envNo of "02" that is not listed as production,
	 * yields " - ( 测试环境[02] )".
	 */
	public String getTitleAlert() {
		StringBuffer sb = new StringBuffer();
		sb.append("");
		if(!isProdEnv()){
			sb.append(" - " + "( 测试环境["+this.getEnvNo()+"] )");
		}
		
		return sb.toString();
	}
	
	/**
	 * Production means either envNo equals prodEnvNo or envNo appears in ProdEnvNoConfig's list.
	 * The list is consulted only when the first check fails.
	 */
	public boolean isProdEnv(){
		// Both comparisons are exact and case-sensitive, so " 01" with a space does not match;
		// init trims envno, but setEnvNo stores its argument as given.
		boolean isProdEnv = this.getProdEnvNo().equals(this.envNo);
		// 可能有多个生产环境，以生产环境配置文件中列出的为准
		if(!isProdEnv){
			List<String> list = ProdEnvNoConfig.getInstance().getProdEnvNoList();
			for(String proenvNo : list){
				if(proenvNo.equals(this.envNo)){
					isProdEnv = true;
				}
			}
		}
		return isProdEnv;
	}
	
	/**
	 * Updates the field and writes envno to the file, so the next init reads it back and isProdEnv
	 * reflects it at once.
	 */
	public void setEnvNo(String envNo) {
		this.envNo = envNo;
		this.saveProperty("envno", envNo);
	}
	
	public void setPlatform(String platform) {
		this.platform = platform;
		this.saveProperty("platform", platform);
	}
	
	public int getTransactionTimeout() {
		return transactionTimeout;
	}

	public void setTransactionTimeout(int transactionTimeout) {
		this.transactionTimeout = transactionTimeout;
	}
	
	public int getTransactionSeqNumTimeout() {
		return transactionSeqNumTimeout;
	}

	public void setTransactionSeqNumTimeout(int transactionSeqNumTimeout) {
		this.transactionSeqNumTimeout = transactionSeqNumTimeout;
	}

	public String getProdEnvNo() {
		return prodEnvNo;
	}

	public void setProdEnvNo(String prodEnvNo) {
		this.prodEnvNo = prodEnvNo;
	}
	
	public String getBcastStmTransmitter(){
		return bcastStmTransmitter;
	}
	
	public void setBcastStmTransmitter(String bcastStmTransmitter){
		this.bcastStmTransmitter = bcastStmTransmitter;
	}
	
	public int getDbConnectTimeout() {
		return dbConnectTimeout;
	}

	public int getWaitPeriodInterval() {
		return waitPeriodInterval;
	}

	public String getPersistenceMethod() {
		return persistenceMethod;
	}

	public int getBcastMaxQSize() {
		return bcastMaxQSize;
	}
	
	public void setBcastMaxQSize(int maxBcastQSize) {
		this.bcastMaxQSize = maxBcastQSize;
	}

	public short getDefaultHromRoutSet() {
		return defaultHromRoutSet;
	}

	public int getReqQueueCeiling() {
		return reqQueueCeiling;
	}
	
	public int getAlarmGapForStreams() {
		return alarmGapForStreams;
	}

	public int getReleaseLevel() {
		return releaseLevel;
	}

	public int getHeartbeatItemsPerLine() {
		return heartbeatItemsPerLine;
	}

	public void setHeartbeatItemsPerLine(int heartbeatItemsPerLine) {
		this.heartbeatItemsPerLine = heartbeatItemsPerLine;
	}
	
	public boolean getCookieKept() {
		return cookieKept;
	}

	public String getCookieDir() {
		return cookieDir;
	}

	public int getBcastBatchSize() {
		return bcastBatchSize;
	}

	public String getMonitorSysLogDir() {
		return monitorSysLogDir;
	}

	public void setMonitorSysLogDir(String monitorSysLogDir) {
		this.monitorSysLogDir = monitorSysLogDir;
	}

	public int getAlarmGapForPubData() {
		return alarmGapForPubData;
	}
	
	public void setAlarmGapForPubData(int alarmGapForPubData) {
		this.alarmGapForPubData = alarmGapForPubData;
	}

	public String getSqlServerDriver() {
		return sqlServerDriver;
	}
	
	public boolean getSchedule() {
		return schedule;
	}
}
