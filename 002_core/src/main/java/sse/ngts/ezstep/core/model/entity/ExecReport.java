/*
 * Holds one execution report record (broadcast type, set ID, sequence number and report text) on
 * top of the id and time stamp it gets from Entity, with constants naming the matching table
 * columns.
 */
package sse.ngts.ezstep.core.model.entity;

import sse.ngts.common.core.model.Entity;

public class ExecReport extends Entity {
    public static final String TABLE_COLUMN_ID = "id";
    /**
     * No field or accessor in this class corresponds to execNum; it exists here only as a column
     * name.
     */
    public static final String TABLE_COLUMN_EXECNUM = "execNum";
    public static final String TABLE_COLUMN_BCASTTYPE = "bcastType";
    public static final String TABLE_COLUMN_SETID = "setID";
    public static final String TABLE_COLUMN_SEQNUM = "seqNum";
    public static final String TABLE_COLUMN_TIMESTAMP = "timeStamp";
    public static final String TABLE_COLUMN_TEXT = "execReportText";

    private short setID;
    /**
     * Boxed so it can be left unset; getSeqNum turns null into 0, so callers never see null.
     */
    private Long seqNum;
    private String execReportText;
    private String bcastType;

    public String getBcastType() {
        return bcastType;
    }

    public void setBcastType(String bcastType) {
        this.bcastType = bcastType;
    }

    public long getSeqNum() {
        return seqNum == null ? 0 : seqNum;
    }

    public void setSeqNum(Long seqNum) {
        this.seqNum = seqNum;
    }

    public String getExecReportText() {
        return execReportText;
    }

    public void setExecReportText(String execReportText) {
        this.execReportText = execReportText;
    }

    public short getSetID() {
        return setID;
    }

    public void setSetID(short setID) {
        this.setID = setID;
    }

    /**
     * Prints the type, set ID, sequence number (0 if unset) and time stamp, leaving out the report
     * text.
     */
    @Override
    public String toString() {
        return "ExecReport [" +
                getBcastType() + "," + getSetID() + "," + getSeqNum() + "," + getTimeStamp() +
                "]";
    }
}
