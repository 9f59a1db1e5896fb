/*
 * Carries one request/response record (identifiers, pbu, security, order status, remark and the
 * request and response texts) and exposes it through IRecord's name-based getField and setField,
 * which match the TABLE_COLUMN names ignoring case. setField converts incoming values to strings
 * (the id to a long) and routes them through the normal setters. The text trimming in setReqText
 * and setRespText therefore applies on both paths.
 */
package sse.ngts.ezstep.core.model.entity;

import sse.ngts.common.core.biz.IRecord;
import sse.ngts.common.core.model.Entity;
import sse.ngts.common.core.util.StringUtil;
import sse.ngts.common.core.util.ValidityUtil;

public class ReqResp extends Entity implements IRecord{
    public static final String TABLE_COLUMN_REQNUM = "id";
    public static final String TABLE_COLUMN_REQID = "reqID";
    public static final String TABLE_COLUMN_REFF = "reff";
    public static final String TABLE_COLUMN_PBU = "pbu";
    public static final String TABLE_COLUMN_SECURITYID = "securityID";
    public static final String TABLE_COLUMN_TIMESTAMP = "timeStamp";
    public static final String TABLE_COLUMN_ORDSTATUS = "ordStatus";
    public static final String TABLE_COLUMN_REMARK = "remark";
    public static final String TABLE_COLUMN_REQTEXT = "reqText";
    public static final String TABLE_COLUMN_RESPTEXT = "respText";
    /**
     * Declared as a column name, but getField and setField have no branch for it, so reading that
     * name gives null and writing it is ignored.
     */
    public static final String TABLE_COLUMN_LOCALRESPNUM = "localRespNum";



    private String reqID;
    private String reff;
    private String pbu;
    private String securityID;
    private String ordStatus;
    private String remark;
    private String reqText;
    private String respText;
    /**
     * Boxed so an unset value can be told apart; getLocalRespNum reads null as 0, while fullText
     * prints the raw value.
     */
    private Integer localRespNum;


    public String getReqID() {
        return reqID;
    }

    public void setReqID(String reqID) {
        this.reqID = reqID;
    }

    public String getSecurityID() {
        return securityID;
    }

    public void setSecurityID(String securityID) {
        this.securityID = securityID;
    }

    public String getReff() {
        return reff;
    }

    public void setReff(String reff) {
        this.reff = reff;
    }

    public String getOrdStatus() {
        return ordStatus;
    }

    public void setOrdStatus(String ordStatus) {
        this.ordStatus = ordStatus;
    }

    public int getLocalRespNum() {
        return localRespNum == null ? 0 : localRespNum;
    }

    public void setLocalRespNum(Integer respNum) {
        localRespNum = respNum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReqText() {
        return reqText;
    }

    public void setReqText(String reqText) {
        // Stored after StringUtil.trimSpaceCharacter; null is passed straight to the helper,
        // unlike setRespText, which keeps null as null without calling it.
        this.reqText = StringUtil.trimSpaceCharacter(reqText);
    }

    public String getRespText() {
        return respText;
    }

    public void setRespText(String respText) {
        this.respText = respText == null ? null : StringUtil.trimSpaceCharacter(respText);
    }

    /**
     * errorCode (default 0) and sessionId sit outside the column mapping: getField and setField
     * never touch them, so they change only through their own setters.
     */
    private int errorCode = 0;
    private String sessionId;

    @Override
    public Object getField(String fieldName) {
        // A name rejected by ValidityUtil.isValid yields null rather than an exception.
        if(!ValidityUtil.isValid(fieldName)){
            return null;
        }
        // Each branch compares with equalsIgnoreCase, so "REQID" and "reqid" both reach getReqID.
        // The id and reff come back as strings, e.g. id 42 gives "42".
        if(fieldName.equalsIgnoreCase(TABLE_COLUMN_REQNUM)){
            return getId() + "";
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_REQID)){
            return getReqID();
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_PBU)){
            return getPbu();
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_SECURITYID)){
            return getSecurityID();
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_REFF)){
            return getReff() + "";
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_TIMESTAMP)){
            return getTimeStamp();
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_ORDSTATUS)){
            return getOrdStatus();
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_REMARK)){
            return getRemark();
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_REQTEXT)){
            return getReqText();
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_RESPTEXT)){
            return getRespText();
        }
        return null;
    }

    @Override
    public void setField(String fieldName, Object value) {
        // A name rejected by ValidityUtil.isValid is silently ignored.
        if(!ValidityUtil.isValid(fieldName)){
            return;
        }
        if(fieldName.equalsIgnoreCase(TABLE_COLUMN_REQNUM)){
            // Parsed through the value's string form, so a Long 42 or the string "42" both set id
            // 42. A non-numeric string makes Long.valueOf throw NumberFormatException, and null
            // sets 0.
            setId(value == null ? 0 : Long.valueOf(value.toString()));
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_REQID)){
            // Every other column takes value.toString(), keeping null as null, and goes through
            // its regular setter.
            setReqID(value == null ? null : value.toString());
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_PBU)){
            setPbu(value == null ? null : value.toString());
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_SECURITYID)){
            setSecurityID(value == null ? null : value.toString());
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_REFF)){
            setReff(value == null ? null : value.toString());
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_TIMESTAMP)){
            setTimeStamp(value == null ? null : value.toString());
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_ORDSTATUS)){
            setOrdStatus(value == null ? null : value.toString());
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_REMARK)){
            setRemark(value == null ? null : value.toString());
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_REQTEXT)){
            setReqText(value == null ? null : value.toString());
        }else if(fieldName.equalsIgnoreCase(TABLE_COLUMN_RESPTEXT)){
            setRespText(value == null ? null : value.toString());
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getPbu() {
        return pbu;
    }

    public void setPbu(String pbu) {
        this.pbu = pbu;
    }

    @Override
    public String toString() {
        // Short form with only the id, remark, reqID and reff; fullText below adds every other
        // field, including both texts.
        return "ReqResp [" +
                getId() + "," + remark + "," + reqID + "," + reff +
                "]";
    }

    public String fullText(){
        return "ReqResp [" +
                getId() + "," + ordStatus + "," + remark + "," + reff + "," + pbu + "," + securityID
                + "," + reqID + "," + localRespNum + "," + getTimeStamp() + "," + reqText + "," + respText +
                "]";
    }


}
