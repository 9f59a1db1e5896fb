package sse.ngts.common.core.framework.chain;

/**
 * An event that travels along a handler chain.
 */
public interface Event {

    public int getId();

    public Object getData();

    public Object getOwner();

    /**
     * Free text carried with the event; SimpleEvent shows it in toString.
     */
    public String getTxt();

    /**
     * @return creation time in milliseconds
     */
    public long getTimeStamp();
}
