// Stands in for the platform's TimeServiceHelper: the server's clock.
package kd.bos.servicehelper;

import java.util.Date;

public final class TimeServiceHelper {
    private TimeServiceHelper() {
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    public static Date now() {
        return new Date();
    }
}
