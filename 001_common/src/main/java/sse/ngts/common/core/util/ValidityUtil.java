package sse.ngts.common.core.util;

import java.util.Collection;
import java.util.Map;

/**
 * Checks that a value is present and not empty.
 */
public class ValidityUtil {

    /** @return true for a text that is not null and not blank */
    public static boolean isValid(String str) {
        // Blank means only characters that trim removes, so "  " is invalid.
        return str != null && str.trim().length() > 0;
    }

    public static boolean isValid(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isValid(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isValid(int[] array) {
        // Only the length counts; an array of zeros is valid.
        return array != null && array.length > 0;
    }
}
