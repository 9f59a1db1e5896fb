/*
 * Holds database connection settings plus the names of four tables (published data,
 * request/response, execution report and external reference data), and is the IBrokerConn type
 * that PbuConfig.getBrokerConn casts to.
 */
package sse.ngts.ezstep.core.model;

import sse.ngts.common.plugin.database.DbConnInfo;

/**
 * The username and password methods that IBrokerConn requires are not declared here, so this
 * concrete class takes them from DbConnInfo.
 */
public class BrokerDbConn extends DbConnInfo implements IBrokerConn
{
	private String pubDataTable;
	private String reqRespTable;
	private String execReportTable;
	private String externalRefDataTable;
	
	public String getPubDataTable() {
		return pubDataTable;
	}

	public void setPubDataTable(String pubDataTable) {
		this.pubDataTable = pubDataTable;
	}

	public String getReqRespTable() {
		return reqRespTable;
	}

	public void setReqRespTable(String reqRespTable) {
		this.reqRespTable = reqRespTable;
	}

	public String getExecReportTable() {
		return execReportTable;
	}

	public void setExecReportTable(String execReportTable) {
		this.execReportTable = execReportTable;
	}

	public String getExternalRefDataTable() {
		return externalRefDataTable;
	}

	public void setExternalRefDataTable(String externalRefDataTable) {
		this.externalRefDataTable = externalRefDataTable;
	}

}
