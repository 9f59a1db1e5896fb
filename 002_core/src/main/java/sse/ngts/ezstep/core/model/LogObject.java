/*
 * Builds log entries from chain events. The event timestamp becomes both the id and the time, the
 * owner string is split into member and trader ids, and an optional map payload supplies the error
 * code and log type.
 */
package sse.ngts.ezstep.core.model;

import java.util.Date;
import java.util.Map;

import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.model.Model;

public class LogObject extends Model {

	public enum Type {
		INFO, LOCAL_ERROR, HOST_ERROR
	}
	
	public static final String TYPE_NAME = "type";
	public static final String ERRORCODE_NAME = "errorCode";
	
	private Type type = Type.INFO;
	private Date time;
	private String traderId;
	private String memberId;
	private String errorCode;
	private String message;

	public static LogObject convertFromEvent(Event event) {
		LogObject log = new LogObject();
		log.setId(event.getTimeStamp());
		log.setTime(new Date(event.getTimeStamp()));
		// Owners shorter than five characters get empty ids. Otherwise the first five characters
		// are the member id and the rest is the trader id, e.g. "ABCDE123" gives "ABCDE" and
		// "123".
		if (((String) event.getOwner() != null) && (((String) event.getOwner()).length() >= 5)) {
			log.setMemberId(((String) event.getOwner()).substring(0, 5));
			log.setTraderId(((String) event.getOwner()).substring(5));
		} else {
			log.setMemberId("");
			log.setTraderId("");
		}
		
		if (event.getData() != null) {
			if (event.getData() instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) event.getData();
				// The map must hold an Integer under errorCode and a Type under type, or these
				// casts throw ClassCastException.
				if (data.get(ERRORCODE_NAME) != null) {
					log.setErrorCode(((Integer) data.get(ERRORCODE_NAME)).toString());
				}

				if (data.get(TYPE_NAME) != null) {
					log.setType((Type) data.get(TYPE_NAME));
				}
			}
		} else {
			// A non-map payload skips this branch and leaves the type at its INFO field default.
			log.setType(Type.INFO);
		}

		log.setMessage(event.getTxt());
		
		return log;
	}

	/**
	 * Rejoins the two ids, so for owners of five or more characters it reproduces the owner
	 * string.
	 */
	public String getPbuName() {
		return getMemberId() + getTraderId();
	}

	public String getTraderId() {
		return traderId;
	}

	public void setTraderId(String traderId) {
		this.traderId = traderId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
