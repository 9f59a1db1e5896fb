/*
 * Reacts only to event id 200000015, copying the "exchangeDate" entry of the event's Map payload
 * into the shared FieldMapping.
 */
package sse.ngts.ezstep.plugin.parser;

import java.util.Map;

import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleHandler;
import sse.ngts.common.plugin.parser.mapping.FieldMapping;

public class ParserHandlerImpl extends SimpleHandler {
    @Override
    public boolean processEvent(Event event) throws Exception {
    switch (event.getId()) {
        case 200000015:
            handleTransferData(event);
            break;
        default:
            break;
        }
        // Every event returns true, whether it was handled or not.
        return true;
    }

    private void handleTransferData(Event event) {

        if (event.getData() != null && event.getData() instanceof Map) {
            Map map = (Map)event.getData();
            Object obj =map.get("exchangeDate");
            // A missing or null date leaves the exchange date already set in FieldMapping
            // unchanged.
            if(null == obj) {
                return;
            }
            // The value is cast directly, so the payload must hold a String here.
            String exchangeDate = (String)obj;
            FieldMapping.getInstance().setExchangeDate(exchangeDate);
        }

    }


}
