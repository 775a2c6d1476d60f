// Stands in for the platform's RequestContext: who is acting (set by the runner's "user" command).
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long userId = 1L;
    private String traceId = "trace";

    /**
     * One context is shared by every thread and call in this stub, where the platform keeps a
     * separate context for each request.
     */
    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        java.util.List<java.util.Map<String, Object>> rows = kd.bos.db.DataStore.select("select fname from t_bos_user where fid = ?", userId);
        return rows.isEmpty() ? String.valueOf(userId) : String.valueOf(rows.get(0).get("fname"));
    }

    /**
     * A fixed value here, whatever user is set, where the platform gives the account and tenant of
     * the current request.
     */
    public String getAccountId() {
        return "epm";
    }

    public String getTenantId() {
        return "epm";
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getLang() {
        return "zh_CN";
    }
}
