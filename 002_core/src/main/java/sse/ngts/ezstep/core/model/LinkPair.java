/*
 * Describes one link as a pair of host IP and local IP with a timeout; PbuConfig flattens its list
 * of these into parallel arrays.
 */
package sse.ngts.ezstep.core.model;

import sse.ngts.common.core.model.Model;

public class LinkPair extends Model {
	private String csIP = null;
	private String localIP = null;
	private int timeout = 0;

	public String getCsIP() {
		return csIP;
	}

	public void setCsIP(String csIP) {
		this.csIP = csIP;
	}

	public String getLocalIP() {
		return localIP;
	}

	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
