// Stands in for the platform's TimeServiceHelper: the server's time.
package kd.bos.servicehelper;

public final class TimeServiceHelper {
    private TimeServiceHelper() {
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
