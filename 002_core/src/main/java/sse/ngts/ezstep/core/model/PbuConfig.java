/*
 * Holds one PBU's login configuration: member and trader ids, password, a list of link pairs, a
 * broker connection and a retry count, plus the PBUs it subscribes to. getCSIPLinks and
 * getCSTimeouts flatten the link pairs into arrays indexed alike. toString renders the ids, retry
 * count, links and subscriptions as text.
 */
package sse.ngts.ezstep.core.model;

import java.util.ArrayList;
import java.util.List;

import sse.ngts.common.core.model.Model;

public class PbuConfig extends Model
{
	private String memberId;
	private String traderId;
	private String password;
	private List<LinkPair> linkPairList;
	
	private IBrokerConn brokerConn;
	private int wanRetry = 3;
	/**
	 * Starts as an empty list, and the setter never stores null, so the getter never returns null.
	 */
	private List<SubscribedPBU> subscribedPbuList = new ArrayList<SubscribedPBU>();
	
	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getTraderId() {
		return traderId;
	}

	public void setTraderId(String traderId) {
		this.traderId = traderId;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public List<LinkPair> getLinkPairList() {
		return linkPairList;
	}

	public void setLinkPairList(List<LinkPair> linkPairList) {
		this.linkPairList = linkPairList;
	}

	/**
	 * Casts the stored IBrokerConn, so this throws ClassCastException if a different
	 * implementation was set; null passes through.
	 */
	public BrokerDbConn getBrokerConn() {
		return (BrokerDbConn) brokerConn;
	}

	public void setBrokerConn(IBrokerConn brokerCon) {
		this.brokerConn = brokerCon;
	}
	
	public int getWanRetry() {
		return wanRetry;
	}

	public void setWanRetry(int wanRetry) {
		this.wanRetry = wanRetry;
	}
	
	public String getName() {
		return getMemberId() + getTraderId();
	}

	public List<SubscribedPBU> getSubscribedPbuList() {
		return subscribedPbuList;
	}

	public void setSubscribedPbuList(List<SubscribedPBU> subscribedPbuList) {
		// Null clears the current list in place instead of storing null. A non-null list is kept
		// by reference, not copied, so later edits by the caller show through here.
		if(subscribedPbuList == null) {
			this.subscribedPbuList.clear();
		} else {
			this.subscribedPbuList = subscribedPbuList;
		}
	}
	
	/**
	 * Row i holds link i's host IP and local IP; a null link list makes this throw
	 * NullPointerException.
	 */
	public String[][] getCSIPLinks() {
		List<LinkPair> list = getLinkPairList();
		String[][] links = new String[list.size()][2];
		int[] timeout = new int[list.size()];
		int i = 0;	
		for(LinkPair lp : list) {
			links[i][0] = lp.getCsIP();
			links[i][1] = lp.getLocalIP();
			timeout[i] = lp.getTimeout();
			i++;
		}
		
		return links;
	}
	/**
	 * Uses the same order as getCSIPLinks, so timeout[i] belongs to links[i].
	 */
	public int[] getCSTimeouts() {
		List<LinkPair> list = getLinkPairList();
		int[] timeout = new int[list.size()];
		int i = 0;	
		for(LinkPair lp : list) {
			timeout[i] = lp.getTimeout();
			i++;
		}
		
		return timeout;
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("memberId="+ memberId + ",");
		sb.append("traderId="+ traderId + ",");
		sb.append("wanRetry="+ wanRetry + ",");
		sb.append("linkPairList=");
		for(LinkPair lp : linkPairList) {
			sb.append("["+ lp.getLocalIP()+","+lp.getCsIP() + ","+lp.getTimeout()+"]");
		} 
		sb.append(",");
		sb.append("subscribedPbuList=");
		if(null == subscribedPbuList) {
			sb.append(",");
		} else {
			for(SubscribedPBU sp : subscribedPbuList) {
				sb.append(sp.toString()+",");
			} 
		}
		sb.append("brokerConnection=");
		sb.append(",");
		
		return sb.toString();
	}

}
