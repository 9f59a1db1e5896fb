/*
 * Holds one published data record (broadcast type, set ID, sequence number and MD text) on top of
 * Entity's id and time stamp, with constants naming the table columns. The id column is exposed as
 * TABLE_COLUMN_PUBNUM.
 */
package sse.ngts.ezstep.core.model.entity;

import sse.ngts.common.core.model.Entity;

public class PubData extends Entity {
    public static final String TABLE_COLUMN_PUBNUM = "id";
    public static final String TABLE_COLUMN_BCASTTYPE = "bcastType";
    public static final String TABLE_COLUMN_SETID = "setID";
    public static final String TABLE_COLUMN_SEQNUM = "seqNum";
    public static final String TABLE_COLUMN_TIMESTAMP = "timeStamp";
    public static final String TABLE_COLUMN_TEXT = "MDText";

    private short setID;
    /**
     * Boxed so it can be left unset; getSeqNum reports an unset value as 0.
     */
    private Long seqNum;
    private String mdText;
    private String bcastType;

    public long getSeqNum() {
        return seqNum == null ? 0 : seqNum;
    }

    public void setSeqNum(Long seqNum) {
        this.seqNum = seqNum;
    }

    public short getSetID() {
        return setID;
    }

    public void setSetID(short setID) {
        this.setID = setID;
    }

    public String getMDText() {
        return mdText;
    }

    public void setMDText(String mDText) {
        this.mdText = mDText;
    }

    public String getBcastType() {
        return bcastType;
    }

    public void setBcastType(String bcastType) {
        this.bcastType = bcastType;
    }

    /**
     * Omits the MD text and shows only the type, set ID, sequence number and time stamp.
     */
    @Override
    public String toString() {
        return "PubData [" +
                getBcastType() + "," + getSetID() + "," + getSeqNum() + "," + getTimeStamp() +
                "]";
    }
}
