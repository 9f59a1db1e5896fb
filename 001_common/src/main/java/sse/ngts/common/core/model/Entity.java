package sse.ngts.common.core.model;

/**
 * A row of an interface table: its record number and the time it was written.
 */
public class Entity {
    private int id;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String timeStamp;

    public int getId() {
        return id;
    }

    public void setId(long id) {
        this.id = (int) id;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
