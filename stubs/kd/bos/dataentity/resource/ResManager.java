/* Stand-in for the host platform's ResManager: the text itself, formatted with the arguments. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return String.format(text, args);
    }
}
