/*
 * Immutable event whose four values are fixed by the constructor. Its timestamp records when the
 * object was built, not when it was fired.
 */
package sse.ngts.common.core.framework.chain;

/**
 * Plain event, stamped with its creation time.
 */
public class SimpleEvent implements Event {
    private final int id;
    private final Object data;
    private final Object owner;
    private final String txt;
    /**
     * Field initialisers run before the constructor body, so each event gets its time at
     * construction.
     */
    private final long timeStamp = System.currentTimeMillis();

    public SimpleEvent(int id, Object data, Object owner, String txt) {
        this.id = id;
        this.data = data;
        this.owner = owner;
        this.txt = txt;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public Object getOwner() {
        return owner;
    }

    @Override
    public String getTxt() {
        return txt;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        // The timestamp is left out of the text.
        return "Event[id=" + id + ", owner=" + owner + ", data=" + data + ", txt=" + txt + "]";
    }
}
