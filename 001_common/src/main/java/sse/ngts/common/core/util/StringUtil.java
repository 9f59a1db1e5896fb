package sse.ngts.common.core.util;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * @return the text without its leading and trailing space characters; null stays null
     */
    public static String trimSpaceCharacter(String str) {
        // trim removes every character up to U+0020, control characters included, not only spaces.
        return str == null ? null : str.trim();
    }
}
