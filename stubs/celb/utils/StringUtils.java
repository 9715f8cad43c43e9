// Replacement for the game library's string helpers: only the member the plug-in calls.
package celb.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
