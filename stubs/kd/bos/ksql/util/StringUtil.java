/* Stand-in for the host platform's StringUtil. */
package kd.bos.ksql.util;

public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
