// Stands in for the platform's DB: runs the code's SQL as written on the H2 store.
package kd.bos.db;

import java.util.List;

import kd.bos.algo.DataSet;

public final class DB {
    private DB() {
    }

    /**
     * The route is ignored by every method of this stub, so all SQL reaches the one store, where
     * the platform's DB chooses the database from the route.
     */
    public static boolean execute(DBRoute route, String sql) {
        DataStore.update(sql);
        return true;
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        DataStore.update(sql, params);
        return true;
    }

    public static boolean execute(DBRoute route, SqlBuilder builder) {
        DataStore.update(builder.getSql(), builder.getParams());
        return true;
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return DataStore.update(sql, params);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        int[] counts = new int[paramsList.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = DataStore.update(sql, paramsList.get(i));
        }
        return counts;
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return new DataSet(DataStore.select(sql));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new DataSet(DataStore.select(sql, params));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder builder) {
        return new DataSet(DataStore.select(builder.getSql(), builder.getParams()));
    }

    public static boolean exitsTable(DBRoute route, String table) {
        return !DataStore.select("select 1 from information_schema.tables where lower(table_name) = ?", table.toLowerCase()).isEmpty();
    }

    public static long genGlobalLongId() {
        return DataStore.nextId();
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DataStore.nextId();
        }
        return ids;
    }
}
