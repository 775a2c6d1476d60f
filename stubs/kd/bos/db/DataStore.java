// Stands in for the platform's data layer: one H2 database in memory, with the product's schema and the platform's tables.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public final class DataStore {
    private static Connection conn;
    private static long seq = 1L << 31;

    private DataStore() {
    }

    public static synchronized Connection conn() {
        if (conn == null) {
            try {
                conn = DriverManager.getConnection("jdbc:h2:mem:epm;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=LOW", "sa", "");
                runScript("kd/bos/db/platform.sql");
                runScript("schema.sql");
                EntityMeta.load(conn);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return conn;
    }

    /** Empties the store: the schema is laid anew on next use. */
    public static synchronized void reset() {
        if (conn != null) {
            try (Statement st = conn.createStatement()) {
                st.execute("DROP ALL OBJECTS");
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            conn = null;
        }
    }

    private static void runScript(String resource) throws SQLException {
        InputStream in = DataStore.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            return;
        }
        String text = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        try (Statement st = conn.createStatement()) {
            for (String sql : text.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
    }

    public static synchronized long nextId() {
        return ++seq;
    }

    public static PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn().prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, toJdbc(params[i]));
        }
        return ps;
    }

    private static Object toJdbc(Object v) {
        if (v instanceof java.util.Date && !(v instanceof java.sql.Timestamp)) {
            return new java.sql.Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof Enum || v instanceof CharSequence) {
            return v.toString();
        }
        return v;
    }

    public static int update(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " : " + sql, e);
        }
    }

    /** Rows of a SELECT, each a map from lower-case column label to value. */
    public static List<Map<String, Object>> select(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return rows(rs);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " : " + sql, e);
        }
    }

    public static List<Map<String, Object>> rows(ResultSet rs) throws SQLException {
        List<Map<String, Object>> list = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                Object v = rs.getObject(i);
                if (v instanceof java.sql.Clob) {
                    v = rs.getString(i);
                }
                row.put(md.getColumnLabel(i).toLowerCase(), v);
            }
            list.add(row);
        }
        return list;
    }
}
