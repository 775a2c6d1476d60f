// Stands in for the platform's LogFactory: logs go to standard error.
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void print(String level, Object msg, Throwable t) {
                System.err.println(level + " " + name + ": " + msg);
                if (t != null && System.getProperty("kd.trace") != null) {
                    t.printStackTrace();
                }
            }

            // Info and debug messages are dropped and isDebugEnabled is fixed to false here,
            // unlike the platform's logger, which passes them to its configured output.
            public void info(String msg) {
            }

            public void info(String msg, Object... args) {
            }

            public void warn(String msg) {
                print("WARN", msg, null);
            }

            public void warn(String msg, Throwable t) {
                print("WARN", msg, t);
            }

            public void error(String msg) {
                print("ERROR", msg, null);
            }

            public void error(Throwable t) {
                print("ERROR", t, t);
            }

            public void error(String msg, Throwable t) {
                print("ERROR", msg + " " + t, t);
            }

            public void debug(String msg) {
            }

            public boolean isDebugEnabled() {
                return false;
            }
        };
    }
}
