package kd.tmc.fbp.common.util;

import java.util.Date;

/** Stand-in for the host platform:  date helpers. */
public class DateUtils {
    public static Date getCurrentDate() {
        return new Date();
    }
}
