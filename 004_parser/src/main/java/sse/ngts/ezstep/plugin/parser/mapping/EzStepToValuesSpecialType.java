/*
 * Extends the shared to-values converter with three EzStep special types: a current-time stamp, a
 * request text and that text's GBK byte length. The constructor registers their names in typeMap.
 * getPieceString first lets the base class handle the type, and falls back to the local handlers
 * only when the base returns null.
 */
package sse.ngts.ezstep.plugin.parser.mapping;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.log4j.Logger;

import sse.ngts.common.core.biz.IRecord;
import sse.ngts.common.plugin.parser.mapping.ToValuesSpecialType;

public class EzStepToValuesSpecialType extends ToValuesSpecialType {
    private static final Logger log = Logger.getLogger( EzStepToValuesSpecialType.class );
    /**
     * Integer codes stored in typeMap for the local types. NOT_DEFINED is never registered.
     */
    private enum SpecialType {
        NOT_DEFINED(0),
        TIMEFE(1),
        REQLEN(2),
        REQTEXT(3);

        private int value;
        private SpecialType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public EzStepToValuesSpecialType() {
        typeMap.put( "TimFe", SpecialType.TIMEFE.getValue() );
        typeMap.put( "ReqTextLength", SpecialType.REQLEN.getValue() );
        typeMap.put( "ReqText", SpecialType.REQTEXT.getValue() );
    }

    @Override
    public String getPieceString(String specialType,
                                 List<String> paramList,
                                 IRecord order ) {

        // A non-null base result wins, so a name the base class resolves never reaches the local
        // handlers.
        String result = super.getPieceString(specialType, paramList, order, false);

        if (null != result) {
            return result;
        }

        Integer type = typeMap.get( specialType );
        if (type == null) {
            log.error( "Unknown special type: " + specialType );
            return null;
        }

        if ( SpecialType.TIMEFE.getValue() == type ) {
            return handleTimeFe( paramList, order );
        } else if ( SpecialType.REQLEN.getValue() == type ) {
            return handleReqTextLength( paramList, order );
        } else if ( SpecialType.REQTEXT.getValue() == type ) {
            return handleReqText( paramList, order );
        } else {
            log.error( "No implementation for special type: " + specialType );
            return null;
        }
    }

    private String handleReqText(List<String> paramList, IRecord order) {
        // The first parameter names the record field, and that field's value is cast to String.
        return (String) order.getField( paramList.get( 0 ) );
    }
    private String handleReqTextLength(List<String> paramList, IRecord order) {
        String txt = handleReqText( paramList, order );
        // An absent field yields the length "0" rather than null.
        if (txt == null) return "0";
        try {
            // Counts bytes, not characters: "ab" gives 2, and each Chinese character takes 2 bytes
            // in GBK, so a 5-character Chinese text gives 10.
            return String.valueOf( txt.getBytes( "GBK" ).length );
        } catch (UnsupportedEncodingException e) {
            log.error( "Unsupported Encoding:GBK", e );
            return "0";
        }
    }
    private String handleTimeFe( List<String> paramList, IRecord order ) {
        // Returns milliseconds since the epoch as a decimal string. The parameters and the record
        // are ignored.
        return "" + System.currentTimeMillis();
    }
}
