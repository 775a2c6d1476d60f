// Stands in for the platform's FilterBuilder: turns a filter condition's rows into QFilters on the entity's fields.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    /** The compare types the stand-in knows, by id. */
    public static final Map<String, String> COMPARE_TYPES = new LinkedHashMap<>();

    static {
        String[][] types = {{"67", "="}, {"83", "!="}, {"21", ">"}, {"36", ">="}, {"19", "<"}, {"37", "<="},
            {"65", "is null"}, {"9", "is not null"}, {"59", "like"}, {"17", "in"}};
        for (String[] t : types) {
            COMPARE_TYPES.put(t[0], t[1]);
        }
    }

    private final MainEntityType type;
    private final FilterCondition condition;
    private final List<QFilter> filters = new ArrayList<>();

    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.type = type;
        this.condition = condition;
    }

    public void buildFilter() {
        filters.clear();
        for (SimpleFilterRow row : condition.getFilterRow()) {
            String cp = COMPARE_TYPES.get(row.getCompareType());
            if (row.getFieldName() == null || cp == null) {
                throw new IllegalArgumentException("filter row of " + type.getName() + ": " + row.getFieldName() + " " + row.getCompareType());
            }
            if (cp.startsWith("is")) {
                filters.add("is null".equals(cp) ? QFilter.isNull(row.getFieldName()) : QFilter.isNotNull(row.getFieldName()));
                continue;
            }
            List<FilterValue> values = row.getValue().isEmpty() ? row.getBaseDataIds() : row.getValue();
            if (values.isEmpty()) {
                continue;
            }
            Object v = values.get(0).getValue();
            if ("in".equals(cp)) {
                List<Object> all = new ArrayList<>();
                values.forEach(x -> all.add(x.getValue()));
                v = all;
            }
            filters.add(new QFilter(row.getFieldName(), cp, v));
        }
    }

    public List<QFilter> getQFilters() {
        return filters;
    }

    /** All rows joined with and; null when there are none. */
    public QFilter getQFilter() {
        QFilter all = null;
        for (QFilter f : filters) {
            all = all == null ? f : all.and(f);
        }
        return all;
    }
}
