/*
 * Lazily created shared main mapping that reports the same function key, "REQRESP", for every
 * record whatever its content.
 */
package sse.ngts.ezstep.plugin.parser.mapping;

import sse.ngts.common.core.biz.IRecord;
import sse.ngts.common.plugin.parser.mapping.AbstractMainMapping;

public class EzStepMainMapping extends AbstractMainMapping {
    public static final String DEFAULT_FUNCKEY = "REQRESP";
    private static EzStepMainMapping instance;

    /**
     * The instance is created on the first call, and later calls return that same object.
     */
    public static EzStepMainMapping getInstance() {
        if(instance == null)
            instance = new EzStepMainMapping();
        return instance;
    }

    @Override
    public String getFuncKey(IRecord order) {
        return DEFAULT_FUNCKEY;
    }
}
