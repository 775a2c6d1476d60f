// Stands in for the platform's QFilter: a condition on an entity's fields, with and/or nests, evaluated on the stored rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /**
     * Only a single "field operator value" with a one-word operator is read here, and only the
     * first parameter is used, whereas the platform parses whole expressions with several ?
     * parameters.
     */
    public static QFilter of(String expression, Object... params) {
        String[] w = expression.trim().split("\\s+", 3);
        return new QFilter(w[0], w[1], params.length > 0 ? params[0] : w.length > 2 ? w[2] : null);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public static QFilter like(String property, String value) {
        return new QFilter(property, QCP.like, value);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[] {"and", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[] {"or", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The field paths this filter and its nests name. */
    public List<String> fields() {
        List<String> list = new ArrayList<>();
        list.add(property);
        for (Object[] n : nests) {
            list.addAll(((QFilter) n[1]).fields());
        }
        return list;
    }

    public boolean test(Function<String, Object> fieldValue) {
        boolean result = testSelf(fieldValue);
        for (Object[] n : nests) {
            boolean other = ((QFilter) n[1]).test(fieldValue);
            result = "and".equals(n[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(Function<String, Object> fieldValue) {
        if (property == null || property.matches("\\d+")) {
            return compare(property, value) == 0 == ("=".equals(cp));
        }
        Object v = fieldValue.apply(property);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        switch (cp) {
            case "=":
                return v != null && compare(v, value) == 0 || v == null && value == null;
            case "!=":
            case "<>":
                return compare(v, value) != 0;
            case ">":
                return v != null && compare(v, value) > 0;
            case ">=":
                return v != null && compare(v, value) >= 0;
            case "<":
                return v != null && compare(v, value) < 0;
            case "<=":
                return v != null && compare(v, value) <= 0;
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            // Here ftlike is matched as a plain like pattern, unlike the platform, where it is a
            // full-text search.
            case "like":
            case "ftlike":
                return v != null && matchLike(v.toString(), String.valueOf(value));
            case "not like":
                return v == null || !matchLike(v.toString(), String.valueOf(value));
            case "is null":
                return v == null || "".equals(v) || " ".equals(v);
            case "is not null":
                return v != null && !"".equals(v) && !" ".equals(v);
            default:
                throw new IllegalArgumentException("compare type " + cp);
        }
    }

    private boolean in(Object v) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : value instanceof long[] ? boxed((long[]) value) : Arrays.asList(value);
        for (Object o : values) {
            if (compare(v, o) == 0) {
                return true;
            }
        }
        return false;
    }

    private static List<Long> boxed(long[] values) {
        List<Long> list = new ArrayList<>();
        for (long l : values) {
            list.add(l);
        }
        return list;
    }

    private static boolean matchLike(String text, String pattern) {
        String regex = ("\\Q" + pattern + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return text.matches("(?s)" + regex);
    }

    /** Compares two values as numbers, dates, booleans or texts, nulls first. */
    public static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(o.toString()) || "true".equalsIgnoreCase(o.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        String s = o.toString().trim();
        return s.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(s) : null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] n : nests) {
            sb.append(' ').append(n[0]).append(" (").append(n[1]).append(')');
        }
        return sb.toString();
    }
}
