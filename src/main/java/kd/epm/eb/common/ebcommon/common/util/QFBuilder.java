/*
 * Collects filters in add order, dropping nulls, and hands them out as an array for a query.
 */
package kd.epm.eb.common.ebcommon.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 查询条件构造器：收集多个 QFilter，按“且”组合
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>();

    public void add(QFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public int size() {
        return filters.size();
    }

    /**
     * A new array each call; an empty builder gives an empty array.
     */
    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }
}
