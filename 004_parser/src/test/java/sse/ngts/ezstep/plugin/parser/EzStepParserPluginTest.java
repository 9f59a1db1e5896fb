/*
 * Checks that once EzStepParserPlugin.init has run, firing event 200000015 through the shared
 * chain, with an exchangeDate entry in its data map, stores that date in the FieldMapping
 * singleton.
 */
package sse.ngts.ezstep.plugin.parser;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.parser.mapping.FieldMapping;

public class EzStepParserPluginTest {

    @Test
    public void transferDataEventSetsExchangeDate() {
        new EzStepParserPlugin().init();

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("exchangeDate", "20240315");
        ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(200000015, data, null, null));

        assertEquals("20240315", FieldMapping.getInstance().getExchangeDate());
    }
}
