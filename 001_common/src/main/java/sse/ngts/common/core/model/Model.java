package sse.ngts.common.core.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the objects shown in tables and compared by the diff views. Every model gets a unique id
 * when it is made, which setId may replace.
 */
public class Model {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    /**
     * Ids start at 1 and are unique across all models in the JVM, across threads too, until setId
     * replaces one.
     */
    private Long id = SEQUENCE.incrementAndGet();
    private String name;

    public Long getId() {
        return id;
    }

    /**
     * Nothing checks the new id, so two models may end up with the same one.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the key TableDiff sorts and pairs rows by, null when the model has none
     */
    public String getQueryKey() {
        return null;
    }

    /**
     * @return the key TableDiff pairs rows by when there is no query key, null when none
     */
    public String getModelKey() {
        return null;
    }
}
