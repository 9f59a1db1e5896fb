package sse.ngts.common.core.util;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Reflection helpers.
 */
public class CommonUtil {
    private static final Logger log = Logger.getLogger(CommonUtil.class);

    /**
     * Reads a property through its getter: for field "name" getName(), else isName().
     *
     * @return the property's value, null when the object has no such getter
     */
    public static Object getValueByField(Object obj, String field) {
        // For "name" this tries getName, then isName. An empty field throws
        // StringIndexOutOfBoundsException, and null throws NullPointerException.
        String suffix = Character.toUpperCase(field.charAt(0)) + field.substring(1);
        for (String prefix : new String[] { "get", "is" }) {
            try {
                // getMethod finds only public methods, inherited ones included.
                Method getter = obj.getClass().getMethod(prefix + suffix);
                return getter.invoke(obj);
            } catch (NoSuchMethodException e) {
                continue;
            } catch (Exception e) {
                log.warn("read " + field + " of " + obj.getClass().getName() + " failed", e);
                return null;
            }
        }
        return null;
    }
}
