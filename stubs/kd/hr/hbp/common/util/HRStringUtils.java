/* Stand-in for the host platform's HRStringUtils. */
package kd.hr.hbp.common.util;

public class HRStringUtils {
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
