package kd.bos.orm.util;

/** Stand-in for the host platform:  string checks of the ORM layer. */
public class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
