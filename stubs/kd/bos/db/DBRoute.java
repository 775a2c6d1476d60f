// Stands in for the platform's DBRoute: the name of a database route (all routes lead to the one H2 store here).
package kd.bos.db;

import java.io.Serializable;

public class DBRoute implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final DBRoute basedata = new DBRoute("sys");
    public static final DBRoute base = new DBRoute("sys");
    public static final DBRoute meta = new DBRoute("meta");
    public static final DBRoute workflow = new DBRoute("wf");
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
