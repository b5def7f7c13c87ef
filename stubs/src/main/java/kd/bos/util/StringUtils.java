// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
