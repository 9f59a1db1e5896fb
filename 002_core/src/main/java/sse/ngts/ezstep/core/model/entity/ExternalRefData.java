/*
 * Holds one external reference-data record: a tablIdCod, a text body and a business date kept as a
 * string, plus the id inherited from Entity. The constants give the matching column names, with
 * the id and time stamp stored under recordid and recordtimestamp.
 */
package sse.ngts.ezstep.core.model.entity;

import sse.ngts.common.core.model.Entity;

public class ExternalRefData extends Entity{
    public static final String TABLE_COLUMN_ID = "recordid";
    public static final String TABLE_COLUMN_TABLIDCOD = "tablidcod";
    public static final String TABLE_COLUMN_TEXT = "text";
    public static final String TABLE_COLUMN_BIZDATE = "bizdate";
    public static final String TABLE_COLUMN_TIMESTAMP = "recordtimestamp";

    private String tablIdCod;
    private String text;
    private String bizDate;

    public String getTablIdCod() {
        return tablIdCod;
    }
    public void setTablIdCod(String tablIdCod) {
        this.tablIdCod = tablIdCod;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }

    public String getBizDate() {
        return bizDate;
    }

    public void setBizDate(String bizDate) {
        this.bizDate = bizDate;
    }

    /**
     * Lists the three fields and getId() but leaves out the time stamp.
     */
    @Override
    public String toString() {
        return "ExternalRefData [tablIdCod=" + tablIdCod + ", text=" + text
                + ", bizDate=" + bizDate + ", getId()=" + getId() + "]";
    }


}
