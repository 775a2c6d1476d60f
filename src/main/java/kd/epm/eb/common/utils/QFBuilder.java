/*
 * Collects QFilter conditions in call order. It hands them out either as an array for query
 * helpers or folded into one filter joined with and.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 查询条件构造器：收集多个 QFilter，按“且”组合
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder() {
    }

    public QFBuilder(String property, String cp, Object value) {
        add(property, cp, value);
    }

    public void add(String property, String cp, Object value) {
        filters.add(new QFilter(property, cp, value));
    }

    public void add(QFilter filter) {
        // Null filters are ignored, so callers can pass optional conditions directly.
        if (filter != null) {
            filters.add(filter);
        }
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }

    /**
     * Gives the same result as toArray.
     */
    public QFilter[] toArrays() {
        return toArray();
    }

    /**
     * 合成一个条件（后续条件以“且”挂在第一个上）；无条件时为 null
     */
    public QFilter toFilter() {
        QFilter result = null;
        for (QFilter filter : filters) {
            // Folds from the left: a, b, c become a.and(b).and(c). A single filter is returned as
            // is, and no filters give null.
            result = result == null ? filter : result.and(filter);
        }
        return result;
    }
}
