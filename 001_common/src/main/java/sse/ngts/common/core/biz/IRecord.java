package sse.ngts.common.core.biz;

/**
 * A business record whose fields are read and written by name.
 */
public interface IRecord {

    public Object getField(String name);

    public void setField(String name, Object value);
}
