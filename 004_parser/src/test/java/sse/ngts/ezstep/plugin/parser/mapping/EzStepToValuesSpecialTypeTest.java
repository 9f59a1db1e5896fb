/*
 * Exercises EzStepToValuesSpecialType.getPieceString against a map-backed record whose text field
 * holds ab中, with the parameter list naming that field. The type's own names get answers directly,
 * an unknown name gives null, and base names such as ExchangeDate still resolve through the
 * override, which reads FieldMapping.
 */
package sse.ngts.ezstep.plugin.parser.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import sse.ngts.common.core.biz.IRecord;
import sse.ngts.common.plugin.parser.mapping.FieldMapping;

public class EzStepToValuesSpecialTypeTest {

    private final EzStepToValuesSpecialType type = new EzStepToValuesSpecialType();

    private final List<String> params = Arrays.asList("text");

    private final IRecord record = new IRecord() {
        private final Map<String, Object> fields = new HashMap<String, Object>();
        {
            fields.put("text", "ab中");
        }

        public Object getField(String name) {
            return fields.get(name);
        }

        public void setField(String name, Object value) {
            fields.put(name, value);
        }
    };

    @Test
    public void answersItsOwnTypes() {
        // TimFe answers the current time in milliseconds, checked by reading the clock before and
        // after the call.
        long before = System.currentTimeMillis();
        long time = Long.parseLong(type.getPieceString("TimFe", params, record));
        assertTrue(time >= before && time <= System.currentTimeMillis());

        // The answer is 4 for three characters, so ReqTextLength is not the character count.
        assertEquals("4", type.getPieceString("ReqTextLength", params, record));
        assertEquals("ab中", type.getPieceString("ReqText", params, record));
        assertNull(type.getPieceString("NoSuchType", params, record));
    }

    @Test
    public void answersTheBaseTypesThroughTheOverride() {
        FieldMapping.getInstance().setExchangeDate("20240318");

        assertEquals("20240318", type.getPieceString("ExchangeDate", params, record));
    }
}
