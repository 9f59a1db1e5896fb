/*
 * Loads a sectioned INI-style operator file into a list of section objects, turns them into
 * operator configurations, validates them, and builds one PBU per operator. The [System] section
 * gives the operator count, [PubTable] gives a shared public-data connection, and consecutively
 * numbered [operN] sections each become a PbuConfig with link pairs, subscriptions and a database
 * connection. The section list, config list and public connection are shared state: load()
 * rebuilds all three, and update(), updatePubDataCfg() and save() later edit and rewrite the same
 * sections. Those write-back methods rely on load() having run first, because they look up
 * sections kept from the last read.
 */
package sse.ngts.ezstep.core.config;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.plugin.config.ConfigParty;
import sse.ngts.common.plugin.config.ConfigParty.ConfigLine;
import sse.ngts.ezstep.core.model.BrokerDbConn;
import sse.ngts.ezstep.core.model.LinkPair;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.core.model.PbuConfig;
import sse.ngts.ezstep.core.model.SubscribedPBU;

public class PbuConfigManager {
	private static final Logger				log								= Logger.getLogger(PbuConfig.class);
	/**
	 * Relative to the working directory and mutable; it must be set before load() or save(), since
	 * both read it at call time.
	 */
	public static String					fileName						= "./cfg/EzSTEPUser.ini";
	public static final int					DEFAULT_WAN_RETRY				= 3;
	public static final int					DEFAULT_WAN_TIMEOUT				= 10 * 1000;
	public static final String				SECT_KEY_DBUSER					= "DbUser";
	public static final String				SECT_KEY_DBPASSWORD				= "DbPassword";
	public static final String				SECT_KEY_GWIP					= "Gwip";
	public static final String				SECT_KEY_GWIPCOUNTS				= "GwipCounts";
	public static final String				SECT_KEY_SUBSCRIBEDPBUCOUNTS	= "SubscribedPBUCounts";
	public static final String				SECT_KEY_SUBSCRIBEDPBU			= "SubscribedPBU";
	public static final String				SECT_KEY_SUBSCRIBEDPBUTABLE		= "SubscribedPBUTable";
	
	public static final String				SECT_KEY_JDBC_DRIVER			= "jdbc.driver";
	public static final String				SECT_KEY_JDBC_URL				= "jdbc.url";
	public static final String				SECT_KEY_HIBERNATE_DIALECT		= "hibernate.Dialect";
	public static final String				SECT_KEY_LOCALIP				= "LocalIP";
	public static final String				SECT_KEY_OPERATORCOUNTS			= "OperatorCounts";
	public static final String				SECT_KEY_OPERCODE				= "OperCode";
	
	public static final String	SECT_KEY_EXTERNALREFDATATABLE	= "ExternalRefDataTable";
	public static final String	SECT_KEY_PUBDATATABLE			= "PubDataTable";
	public static final String	SECT_KEY_REQRESPTABLE			= "ReqRespTable";
	public static final String	SECT_KEY_EXECREPORTTABLE		= "ExecReportTable";
	
	public static final String				SECT_KEY_WANRETRY				= "WanRetry";
	public static final String				SECT_KEY_WANTIMEOUT				= "WanTimeOut";
	public static final String				SECT_PREFIX_OPER				= "[oper";
	public static final String				SECT_SYSTEM						= "[System]";
	public static final String				SECT_PUBTABLE					= "[PubTable]";
	
	private int								beanCnt							= 0;							// 配置的交易员个数
	private List<PBU>		pbus;
	private List<PbuConfig>		pbuConfigs;
	/**
	 * Sections in file order; the first entry is always an unnamed section that holds any lines
	 * before the first header, so save() writes them back too.
	 */
	private List<ConfigParty>	parties							= new ArrayList<ConfigParty>();
	private static PbuConfigManager		instance						= null;
	private BrokerDbConn 				pubDataDbConnection		= null;

	/**
	 * Lazy singleton; synchronizing the method keeps two threads from each creating an instance.
	 */
	public static synchronized PbuConfigManager getInstance() {
		if (instance == null) {
			instance = new PbuConfigManager();
		}
		return instance;
	}

	private PbuConfigManager() {
		pbuConfigs = new ArrayList<PbuConfig>();
	}

	public List<PbuConfig> getAllPbuConfigs() {
		return pbuConfigs;
	}

	public PbuConfig getPbuConfig(String name) {
		// Blank or null names return null; the match is exact and case-sensitive on getName().
		if (pbuConfigs == null || name == null || name.trim().length() == 0)
			return null;

		for (PbuConfig bean : pbuConfigs) {
			if (bean.getName().equals(name))
				return bean;
		}
		return null;
	}

	public PBU getPbu(String name) {
		// Stays null until load() has built the PBU list.
		if (pbus == null)
			return null;

		for (PBU pbu : pbus) {
			if (pbu.getName().equals(name))
				return pbu;
		}
		return null;
	}

	/**
	 * 加载配置文件 
	 * 1.load0()-------从文件中读取配置
	 * 2.parse()-------解析文件内容
	 * 3.check()-------验证交易员个数是否和配置的值相同
	 * 4.同步security.dat密码文件------------
	 * 		PasswordConfiguration.getInstance().synchronize(pbuConfigs);
	 * 5.PBU初始化---
	 * 		generatePbu();
	 * @throws Exception 
	 * 
	 */
	public void load() throws Exception {
		// init() clears the results of any earlier load, so load() can be called again to reload
		// the file.
		init();
		load0();
		parse();
		// check() trims the list before the password sync and PBU generation, so both see only the
		// operators that OperatorCounts keeps.
		check();
		PasswordConfiguration.getInstance().synchronize(pbuConfigs);
		generatePbu();
		printPbuInfo();
	}

	private void init() {
		if (pbuConfigs == null)
			pbuConfigs = new ArrayList<PbuConfig>();
		else
			pbuConfigs.clear();

		if (parties == null)
			parties = new ArrayList<ConfigParty>();
		else
			parties.clear();

		this.pubDataDbConnection = null;

		this.beanCnt = 0;
	}

	private void load0() throws IOException {
		BufferedReader br = null;
		try {
			// A missing file is rethrown with the file name in the message; any other open failure
			// propagates as is.
			br = new BufferedReader(new FileReader(fileName));
		} catch (FileNotFoundException e) {
			throw new FileNotFoundException("文件" + fileName + "不存在");
		}

		ConfigParty cp = new ConfigParty("");
		this.parties.add(cp);
		String line = "";
		while (br.ready()) {
			line = br.readLine();
			if (null == line) {
				break;
			}

			// A header must start with '[' in column one; indented brackets are treated as an
			// ordinary line of the current section.
			if (line.startsWith("[") && line.trim().endsWith("]")) {
				cp = new ConfigParty(line);
				this.parties.add(cp);
			} else {
				cp.addLine(line);
			}
		}
		br.close();
	}

	/**
	 * 开始解析文件配置内容
	 * 1.循环解释文件的每一行数据中的字段
	 * 2.分别调用parseToBean()解释PbuConfig、
	 * 		parseLinkPairs()解释链路信息、
	 * 		parseSubscribedPBUs()解释pbu信息、
	 * 		parseBrokerDbConn()解释数据库连接信息等字段
	 */
	private void parse() throws Exception {
		boolean hasSystemField = false;
		int index = 0;

		// Sections are handled in file order, so [PubTable] must come before the [operN] sections
		// for parseToBean to copy its PubDataTable into them.
		for (ConfigParty party : this.parties) {
			if (party == null) {
				continue;
			}

			if (party.getName().equalsIgnoreCase(SECT_SYSTEM)) {
				hasSystemField = true;
				String oc = party.getProperty(SECT_KEY_OPERATORCOUNTS);
				try {
					beanCnt = Integer.parseInt(oc);
				} catch (NumberFormatException ne) {
					throw new Exception(SECT_KEY_OPERATORCOUNTS + "值不正确:" + oc);
				}
				continue;
			}

			if (party.getName().equalsIgnoreCase(SECT_PUBTABLE)) {
				this.pubDataDbConnection = parsePubBrokerDbConnection(party);
				continue;
			}

			// Operator sections must be numbered consecutively from 1; cpName is the only name
			// accepted next, e.g. after [oper1] only [oper2] matches.
			String cpName = SECT_PREFIX_OPER + (index + 1) + "]";
			if (party.getName().equalsIgnoreCase(cpName)) {
				this.pbuConfigs.add(index, parseToBean(party));
				index++;
			} else {
				// Unmatched sections are ignored until [System] has been seen (the leading unnamed
				// section always falls here); after it, e.g. [oper3] where [oper2] is expected
				// throws.
				if (hasSystemField) {

					throw new Exception("交易员在配置文件中的位置或序号错误(应该为" + cpName + "，而不是" + party.getName() + ")");
				}
			}
		}

	}

	/**
	 * 填充map内容，生成PbuConfig对象，里面包含链路信息、PBU订阅数据信息、数据库连接信息等字段
	 * 
	 * @param cp
	 *            交易员配置段
	 * @return PbuConfig
	 * @throws Exception 
	 */
	private PbuConfig parseToBean(ConfigParty cp) throws Exception {
		PbuConfig pbuConfig = new PbuConfig();
		String username = cp.getProperty(SECT_KEY_OPERCODE);
		final int operCodLen = 11;
		// OperCode must be exactly 11 characters after trimming; a missing key throws here too.
		if (username == null || username.trim().length() != operCodLen) {
			throw new Exception("配置项" + SECT_KEY_OPERCODE + "有误(没有配置或者长度不对),请验证后重启动");
		}
		// The first five characters are the member id and the rest the trader id, e.g.
		// "12345ABCDEF" gives member "12345" and trader "ABCDEF".
		pbuConfig.setTraderId(username.substring(5));
		pbuConfig.setMemberId(username.substring(0, 5));

		List<LinkPair> lps = parseLinkPairs(cp);
		pbuConfig.setLinkPairList(lps);

		int iWanRetry = 10000;
		try {
			// Integer.parseInt(null) throws NumberFormatException, so a missing WanRetry key is
			// reported as a bad value.
			iWanRetry = Integer.parseInt(cp.getProperty(SECT_KEY_WANRETRY));
		} catch (NumberFormatException nfe) {
			throw new Exception("交易员" + username + "配置项" + SECT_KEY_WANRETRY + "有误,请验证后重启动");
		}
		if (iWanRetry <= 0) {
			throw new Exception("交易员" + username + "配置项" + SECT_KEY_WANRETRY + "必须大于0");
		}

		pbuConfig.setWanRetry(iWanRetry);

		List<SubscribedPBU> sps = parseSubscribedPBUs(cp);
		pbuConfig.setSubscribedPbuList(sps);

		BrokerDbConn brokerConn = parseBrokerDbConn(cp);
		brokerConn.setName(username);
		// Null unless a [PubTable] section was parsed earlier in the same pass.
		if (getPubDataDbConnection() != null) {
			brokerConn.setPubDataTable(getPubDataDbConnection().getPubDataTable());
		}

		pbuConfig.setBrokerConn(brokerConn);
		return pbuConfig;
	}

	private List<SubscribedPBU> parseSubscribedPBUs(ConfigParty cp) throws Exception {
		if (cp == null) {
			return null;
		}
		// A missing SubscribedPBUCounts key or a count of 0 yields a null list rather than an
		// empty one.
		if (null == cp.getProperty(SECT_KEY_SUBSCRIBEDPBUCOUNTS)) {
			return null;
		}
		int subPbuCount = 0;
		try {
			subPbuCount = Integer.parseInt(cp.getProperty(SECT_KEY_SUBSCRIBEDPBUCOUNTS));
		} catch (NumberFormatException nfe) {
			throw new Exception("配置项" + SECT_KEY_SUBSCRIBEDPBUCOUNTS + "有误,请验证后重启动");
		}

		if (0 == subPbuCount) {
			return null;
		}

		ConfigParty.ConfigLine[] cls = cp.getLines();
		List<ConfigLine> pbuConfigLines = new ArrayList<ConfigLine>();
		List<ConfigLine> tables = new ArrayList<ConfigLine>();
		// Keys are matched case-insensitively: SubscribedPBUTableN lines go to tables, other
		// SubscribedPBU-prefixed keys except the count go to pbuConfigLines.
		for (ConfigLine cl : cls) {
			if (cl.getName() != null && 
					cl.getName().trim().toUpperCase().startsWith(SECT_KEY_SUBSCRIBEDPBU.toUpperCase()) &&
					!cl.getName().trim().toUpperCase().startsWith(SECT_KEY_SUBSCRIBEDPBUCOUNTS.toUpperCase())) {
				
				if (cl.getName().trim().toUpperCase().startsWith(SECT_KEY_SUBSCRIBEDPBUTABLE.toUpperCase())) {
					tables.add(cl);
				} else {
					pbuConfigLines.add(cl);
				}
			}
		}
		// Each subscribed PBU needs a table line, and both tallies must equal the declared count,
		// e.g. count 2 needs exactly two of each.
		if (pbuConfigLines.size() != tables.size()) {
			throw new Exception(cp.getName() + SECT_KEY_SUBSCRIBEDPBU + "数（" + pbuConfigLines.size() + "）和" + SECT_KEY_SUBSCRIBEDPBUTABLE + "数（" + tables.size() + "）不一致");
		}
		
		if (subPbuCount != pbuConfigLines.size()) {
			throw new Exception("配置文件中" + SECT_KEY_SUBSCRIBEDPBUCOUNTS + "值和实际配置的订阅PBU数不一致");
		}

		List<SubscribedPBU> subscribed = new ArrayList<SubscribedPBU>();
		final long timestamp = System.currentTimeMillis();
		// Keys are read by number from 1 to the count, so the entries must use exactly those
		// suffixes, e.g. SubscribedPBU1 and SubscribedPBUTable1.
		for (int i = 1; i < subPbuCount + 1; i++) {
			String pbuKey = SECT_KEY_SUBSCRIBEDPBU + i;
			String tableKey = SECT_KEY_SUBSCRIBEDPBUTABLE + i;

			String pbu = cp.getProperty(pbuKey);
			String table = cp.getProperty(tableKey);

			if (pbu == null || pbu.trim().length() == 0 || pbu.trim().length() == 0) {
				log.warn("subscribed pbu " + i + " discarded in config");
				continue;
			}

			SubscribedPBU subPbu = new SubscribedPBU(pbu, table);
			// Ids are the load time plus the 1-based index, so they differ within one operator's
			// list.
			subPbu.setId(timestamp + i);
			subscribed.add(subPbu);
		}
		return subscribed;
	}

	/**
	 * 填充链路信息内容
	 * 
	 * @param cp
	 *            交易员配置段
	 * @return LinkPair列表
	 * @throws Exception 
	 */
	private List<LinkPair> parseLinkPairs(ConfigParty cp) throws Exception {
		if (cp == null) {
			return null;
		}
		int ipPairCount = 0;
		try {
			// GwipCounts is mandatory; a missing key throws through parseInt(null).
			ipPairCount = Integer.parseInt(cp.getProperty(SECT_KEY_GWIPCOUNTS));
		} catch (NumberFormatException nfe) {
			throw new Exception("交易员" + cp.getProperty(SECT_KEY_OPERCODE) + "配置项" + SECT_KEY_GWIPCOUNTS + "有误,请验证后重启动");
		}

		// 单独处理不固定的链路信息值
		String csPrefix = SECT_KEY_GWIP.toUpperCase();
		String upLnkPrefix = SECT_KEY_LOCALIP.toUpperCase();
		String timeoutPrefix = SECT_KEY_WANTIMEOUT.toUpperCase();

		// key和value有固定相等个数
		ConfigParty.ConfigLine[] cls = cp.getLines();
		List<ConfigLine> css = new ArrayList<ConfigLine>();
		List<ConfigLine> uls = new ArrayList<ConfigLine>();
		List<ConfigLine> tos = new ArrayList<ConfigLine>();
		for (ConfigLine cl : cls) {
			if (cl.getName() != null) {
				// GwipCounts itself also starts with the Gwip prefix, so it is excluded here to
				// keep the Gwip tally to address lines only.
				if (cl.getName().trim().toUpperCase().startsWith(csPrefix)
						&& !cl.getName().trim().equalsIgnoreCase(SECT_KEY_GWIPCOUNTS)) {
					css.add(cl);
				} else if (cl.getName().trim().toUpperCase().startsWith(upLnkPrefix)) {
					uls.add(cl);
				} else if (cl.getName().trim().toUpperCase().startsWith(timeoutPrefix)) {
					tos.add(cl);
				}
			}
		}
		// Gateway and local address lines must pair up one to one, and their number must equal
		// GwipCounts.
		if (css.size() != uls.size()) {
			throw new Exception(cp.getName() + SECT_KEY_GWIP + "数（" + css.size() + "）和" + SECT_KEY_LOCALIP + "数（" + uls.size() + "）不一致");
		}

		if (ipPairCount != css.size()) {
			throw new Exception("配置文件中" + SECT_KEY_GWIPCOUNTS + "值和实际配置的链路组合数不一致");
		}

		List<LinkPair> lps = new ArrayList<LinkPair>();

		int i = 1;
		// Pairs are read from suffix 1 upward until the first missing or blank Gwip or LocalIP, so
		// a gap ends the scan, e.g. Gwip1 and Gwip3 yield one pair.
		while (true) {
			String csKey = csPrefix + i;
			String ulKey = upLnkPrefix + i;
			String toKey = timeoutPrefix + i;

			String newCS = cp.getProperty(csKey);
			String newUplnk = cp.getProperty(ulKey);
			String newTimeout = cp.getProperty(toKey);

			if (newCS == null || newUplnk == null || newCS.trim().length() == 0 || newUplnk.trim().length() == 0) {
				break;
			}

			LinkPair lp = new LinkPair();
			lp.setCsIP(newCS);
			lp.setLocalIP(newUplnk);

			int iWanTimeout = DEFAULT_WAN_TIMEOUT;
			if (newTimeout != null) {
				try {
					// WanTimeOutN is given in seconds and stored in milliseconds, e.g. 5 -> 5000.
					// Without a timeout key the pair gets DEFAULT_WAN_TIMEOUT (10000 ms).
					iWanTimeout = Integer.parseInt(newTimeout) * 1000;
				} catch (NumberFormatException nfe) {
					throw new Exception("配置项" + toKey + "有误,请验证后重启动");
				}
				if (iWanTimeout <= 0) {
					throw new Exception("配置项" + toKey + "必须大于0");
				}
			}
			lp.setTimeout(iWanTimeout);

			lps.add(lp);
			i++;
		}
		if (lps.size() == 0) {
			throw new Exception("配置文件中没有可用的链路配置组合,请验证后重启动");
		}

		// Rechecked after the scan, so a numbering gap such as Gwip1/Gwip3 with GwipCounts=2 fails
		// here even though the line tallies matched.
		if (lps.size() != ipPairCount) {
			throw new Exception("配置文件中" + SECT_KEY_GWIPCOUNTS + "值和实际配置的链路组合数不一致");
		}
		return lps;
	}

	/**
	 * 填充数据库连接信息内容
	 * 
	 * @param cp
	 *            交易员配置段
	 * @return BrokerDbConn 数据库连接bean
	 * @throws Exception
	 */
	private BrokerDbConn parseBrokerDbConn(ConfigParty cp) throws Exception {
		if (cp == null) {
			return null;
		}
		BrokerDbConn brokerConn = new BrokerDbConn();

		// DbUser and DbPassword are copied as given, with no blank check, unlike the four keys
		// below.
		brokerConn.setUsername(cp.getProperty(SECT_KEY_DBUSER));
		brokerConn.setPassword(cp.getProperty(SECT_KEY_DBPASSWORD));

		String jdbcDriver = cp.getProperty(SECT_KEY_JDBC_DRIVER);
		if (jdbcDriver == null || jdbcDriver.trim().length() == 0) {
			throw new Exception("交易员" + cp.getProperty(SECT_KEY_OPERCODE) + "的配置项" + SECT_KEY_JDBC_DRIVER + "为空,请验证后重启动");
		}
		brokerConn.setJdbcDriver(jdbcDriver);

		String jdbcUrl = cp.getProperty(SECT_KEY_JDBC_URL);
		if (jdbcUrl == null || jdbcUrl.trim().length() == 0) {
			throw new Exception("交易员" + cp.getProperty(SECT_KEY_OPERCODE) + "配置项" + SECT_KEY_JDBC_URL + "为空,请验证后重启动");
		}
		brokerConn.setJdbcUrl(jdbcUrl);

		
		String reqRespTable = cp.getProperty(SECT_KEY_REQRESPTABLE);
		if (reqRespTable == null || reqRespTable.trim().length() == 0) {
			throw new Exception("交易员" + cp.getProperty(SECT_KEY_OPERCODE) + "配置项" + SECT_KEY_REQRESPTABLE + "为空,请验证后重启动");
		}
		brokerConn.setReqRespTable(reqRespTable);

		String execReportTable = cp.getProperty(SECT_KEY_EXECREPORTTABLE);
		if (execReportTable == null || execReportTable.trim().length() == 0) {
			throw new Exception("交易员" + cp.getProperty(SECT_KEY_OPERCODE) + "配置项" + SECT_KEY_EXECREPORTTABLE + "为空,请验证后重启动");
		}
		brokerConn.setExecReportTable(execReportTable);

		// Compares only with operators parsed earlier in this pass, because pbuConfigs grows as
		// parse() proceeds.
		if (pbuConfigs != null) {
			for (PbuConfig pbuConfig : pbuConfigs) {
				if (!(pbuConfig.getBrokerConn() instanceof BrokerDbConn))
					continue;

				BrokerDbConn existingConn = pbuConfig.getBrokerConn();

				// Two operators clash when they share the JDBC URL and either the request/response
				// table or the execution report table.
				if (existingConn.getJdbcUrl().equals(jdbcUrl)
						&& (existingConn.getReqRespTable().equals(reqRespTable) || existingConn.getExecReportTable()
								.equals(execReportTable))) {
					throw new Exception("交易员" + cp.getProperty(SECT_KEY_OPERCODE) + "与交易员" + pbuConfig.getName() + "配置重复，请检查配置文件");
				}
			}
		}

		return brokerConn;
	}
	
	
	/**
	 * 公共信息数据库连接
	 * 1.解析配置文件中的用户名、密码、数据库URL
	 * 2.解析ExternalRefDataTable、PubDataTable配置
	 */
	private BrokerDbConn parsePubBrokerDbConnection(ConfigParty cp) throws Exception {
		if(cp == null)
			return null;
		
		BrokerDbConn brokerConn = new BrokerDbConn();
		
		// Unlike the operator sections, the public connection requires a non-blank DbUser.
		String dbuser = cp.getProperty(SECT_KEY_DBUSER);
		if (dbuser == null || dbuser.trim().length() == 0) {
			log.debug("PubData 配置项" + SECT_KEY_DBUSER + "为空");
			throw new Exception("配置项" + SECT_KEY_DBUSER + "为空,请验证后重启动");
		}
		brokerConn.setUsername(dbuser);
		
		String password = cp.getProperty(SECT_KEY_DBPASSWORD);
		brokerConn.setPassword(password);
		
		String jdbcDriver = cp.getProperty(SECT_KEY_JDBC_DRIVER);
		if (jdbcDriver == null || jdbcDriver.trim().length() == 0) {
			log.debug("PubData 配置项" + SECT_KEY_JDBC_DRIVER+ "为空");
			throw new Exception("配置项" + SECT_KEY_JDBC_DRIVER+ "为空,请验证后重启动");
		}
		brokerConn.setJdbcDriver(jdbcDriver);

		String jdbcUrl = cp.getProperty(SECT_KEY_JDBC_URL);
		if (jdbcUrl == null || jdbcUrl.trim().length() == 0) {
			log.debug("PubData 配置项" + SECT_KEY_JDBC_URL+ "为空");
			throw new Exception("配置项" + SECT_KEY_JDBC_URL+ "为空,请验证后重启动");
		}
		brokerConn.setJdbcUrl(jdbcUrl);
		
		
		String pubDataTable = cp.getProperty(SECT_KEY_PUBDATATABLE);
		if (pubDataTable == null || pubDataTable.trim().length() == 0) {
			log.debug("PubData 配置项" + SECT_KEY_PUBDATATABLE+ "为空");
			throw new Exception("配置项" + SECT_KEY_PUBDATATABLE+ "为空,请验证后重启动");
		}
		brokerConn.setPubDataTable(pubDataTable);
		
		String externalRefDataTable = cp.getProperty(SECT_KEY_EXTERNALREFDATATABLE);
		// ExternalRefDataTable is optional; when it is not valid by ValidityUtil the field is set
		// to null.
		if(ValidityUtil.isValid(externalRefDataTable))
			brokerConn.setExternalRefDataTable(externalRefDataTable);
		else {
			brokerConn.setExternalRefDataTable(null);
			log.info("ExternalRefDataTable isn't configured. So we will not handle the external refData.");
		}
		
		brokerConn.setName("Public");
		return brokerConn;
	}

	private void check() throws Exception {
		// More operators declared than parsed is an error; fewer declared keeps only the first
		// beanCnt configs, e.g. OperatorCounts=2 with three sections removes index 2.
		if (this.pbuConfigs.size() < beanCnt) {
			throw new Exception("配置文件中" + SECT_KEY_OPERATORCOUNTS + "值比实际配置数偏大");
		}
		// Removing from the end keeps the remaining indexes stable; without a [System] section
		// beanCnt stays 0 from init() and every config is removed.
		int maxIndex = pbuConfigs.size() - 1;
		for (int i = maxIndex; i >= beanCnt; i--) {
			pbuConfigs.remove(i);
		}
	}

	private void generatePbu() {
		// Goes through the singleton, which returns this same list, since the constructor is
		// private and getInstance() is the only way to create one.
		List<PbuConfig> pbuConfigs = PbuConfigManager.getInstance().getAllPbuConfigs();
		if (pbuConfigs == null || pbuConfigs.size() == 0)
			return;

		// Returns above without building when there are no configs.
		pbus = new ArrayList<PBU>(pbuConfigs.size());

		for (int i = 0; i < pbuConfigs.size(); i++) {
			PbuConfig pbuConfig = pbuConfigs.get(i);
			PBU pbu = new PBU(pbuConfig);
			// PBU ids are 1-based and follow the order of the [operN] sections.
			pbu.setId(i + 1);
			pbus.add(pbu);
		}
	}

	public void updateAndSavePubTableCfg() {
		// save() runs even when the update returned false; an IOException is logged and not
		// rethrown.
		updatePubDataCfg();
		try {
			save();
		} catch (IOException e) {
			log.error("", e);
		}
	}

	/**
	 * Copies the in-memory public connection back into the [PubTable] section; returns false if
	 * that section was not loaded or no public connection exists.
	 */
	public boolean updatePubDataCfg() {
		ConfigParty party = getPartyByName(SECT_PUBTABLE);
		if (party == null) {
			return false;
		}
		
		if (getInstance().getPubDataDbConnection() == null) {
			return false;
		}
		
		party.addOrUpd(SECT_KEY_PUBDATATABLE, getPubDataDbConnection().getPubDataTable());
		// An invalid ExternalRefDataTable removes the key from the section, matching how parsing
		// treats it as unset.
		if (ValidityUtil.isValid(getPubDataDbConnection().getExternalRefDataTable())) {
			party.addOrUpd(SECT_KEY_EXTERNALREFDATATABLE, getPubDataDbConnection().getExternalRefDataTable());
		} else {
			party.remove(SECT_KEY_EXTERNALREFDATATABLE);
		}
		
		party.addOrUpd(SECT_KEY_DBUSER, getPubDataDbConnection().getUsername());
		party.addOrUpd(SECT_KEY_JDBC_DRIVER, getPubDataDbConnection().getJdbcDriver());
		party.addOrUpd(SECT_KEY_JDBC_URL, getPubDataDbConnection().getJdbcUrl());
		
		return true;
	}

	/**
	 * 查找配置，并更新配置
	 * 
	 * 根据交易员代码查找，找到后替换相应字段的内容
	 * 
	 * @param newConfig
	 *            新的交易员配置
	 * @return 是否找到并更新
	 */
	public boolean update(PbuConfig newConfig) {
		int idx = 0;
		boolean hasFound = false;
		for (PbuConfig bean : this.getAllPbuConfigs()) {
			idx++;
			// Matches on member and trader id together; idx ends as the 1-based position of the
			// match.
			if (bean.getMemberId().equals(newConfig.getMemberId()) && bean.getTraderId().equals(newConfig.getTraderId())) {
				hasFound = true;
				break;
			}
		}
		if (!hasFound) {
			return false;
		}

		// Assumes list position N maps to section [operN], which parse() ensures by numbering,
		// e.g. the second config maps to "[oper2]".
		String cpName = SECT_PREFIX_OPER + idx + "]";
		ConfigParty party = getPartyByName(cpName);
		if (party == null) {
			return false;
		}

		party.addOrUpd(SECT_KEY_OPERCODE, newConfig.getMemberId() + newConfig.getTraderId());

		if (newConfig.getBrokerConn() != null && newConfig.getBrokerConn() instanceof BrokerDbConn) {
			BrokerDbConn db = newConfig.getBrokerConn();
			party.addOrUpd(SECT_KEY_JDBC_DRIVER, db.getJdbcDriver());
			party.addOrUpd(SECT_KEY_JDBC_URL, db.getJdbcUrl());
			party.addOrUpd(SECT_KEY_DBUSER, db.getUsername());
			party.addOrUpd(SECT_KEY_REQRESPTABLE, db.getReqRespTable());
			party.addOrUpd(SECT_KEY_EXECREPORTTABLE, db.getExecReportTable());
		}

		party.addOrUpd(SECT_KEY_WANRETRY, "" + newConfig.getWanRetry());

		int i = 0;
		if (newConfig.getLinkPairList() != null) {
			party.addOrUpd(SECT_KEY_GWIPCOUNTS, "" + newConfig.getLinkPairList().size());
			for (LinkPair lp : newConfig.getLinkPairList()) {
				i++;
				party.addOrUpd(SECT_KEY_GWIP + i, lp.getCsIP());
				party.addOrUpd(SECT_KEY_LOCALIP + i, lp.getLocalIP());
				// Timeouts are stored in milliseconds and written back in seconds, e.g. 10000
				// becomes "10".
				party.addOrUpd(SECT_KEY_WANTIMEOUT + i, "" + lp.getTimeout() / 1000);
			}
		}

		// 1.删除多余的Gwip
		List<ConfigLine> gwips = party.getLinesByPrefix(SECT_KEY_GWIP);
		for (ConfigLine line : gwips) {
			String key = line.getName().trim();
			if (key.equalsIgnoreCase(SECT_KEY_GWIPCOUNTS))
				continue;

			// Lines numbered above the new pair count are dropped, e.g. going from 3 pairs to 2
			// removes Gwip3; a line whose suffix is not a number gets -1 and stays.
			if (getPrefixNum(line.getName(), SECT_KEY_GWIP) > i) {
				party.removeLine(line);
			}
		}
		
		// 2.删除多余的LocalIP
		List<ConfigLine> lips = party.getLinesByPrefix(SECT_KEY_LOCALIP);
		for (ConfigLine line : lips) {
			String key = line.getName().trim();
			
			// Same trimming for LocalIP lines, using the pair count i from the loop above.
			if (getPrefixNum(line.getName(), SECT_KEY_LOCALIP) > i) {
				party.removeLine(line);
			}
		}
		return true;
	}

	/**
	 * 将缓存的内容保存到文件中
	 * 
	 * @throws IOException
	 *             保存失败
	 */
	public void save() throws IOException {
		// Overwrites the whole file with every section in the order it was read, including the
		// unnamed leading section.
		FileWriter fw = new FileWriter(fileName);
		for (ConfigParty party : this.parties) {
			fw.write(party.getPartyAsString());
		}
		fw.close();
	}

	private ConfigParty getPartyByName(String name) {
		for (ConfigParty party : this.parties) {
			// Match is trimmed and case-insensitive, and the first matching section wins.
			if (party.getName().trim().equalsIgnoreCase(name)) {
				return party;
			}
		}
		return null;
	}

	/**
	 * 判断是否以指定前缀开头
	 * 
	 * @param name
	 *            名称
	 * @param prefix
	 *            前缀
	 * @return -1 不是，其他 包含的数字
	 */
	private int getPrefixNum(String name, String prefix) {
		// Examples: "Gwip12" with prefix "Gwip" gives 12; "GwipCounts" gives -1 because "counts"
		// is not a number.
		String lowerName = name.trim().toLowerCase();
		String lowerPrefix = prefix.trim().toLowerCase();

		if (!lowerName.startsWith(lowerPrefix))
			return -1;

		String numberText = lowerName.substring(lowerPrefix.length());
		try {
			return Integer.parseInt(numberText);
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}

	private void printPbuInfo() {
		if (getAllPbuConfigs() == null)
			return;
		for (PbuConfig pbu : getAllPbuConfigs()) {
			// Logs each config through its toString().
			log.info(pbu);
		}
	}

	public List<PBU> getPbus() {
		return pbus;
	}

	public void reset() {
		// Clears only the parsed configs and PBUs; the section list and public connection stay, so
		// update() and save() still work on the last file read.
		if (pbuConfigs != null)
			pbuConfigs.clear();
		if (pbus != null)
			pbus.clear();
	}

	public BrokerDbConn getPubDataDbConnection() {
		return pubDataDbConnection;
	}

	public void setPubDataDbConnection(BrokerDbConn pubDataDbConnection) {
		this.pubDataDbConnection = pubDataDbConnection;
	}
	
	
}
