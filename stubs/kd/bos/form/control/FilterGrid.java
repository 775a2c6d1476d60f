// Stands in for the platform's FilterGrid: filter rows on an entity's fields; its columns are the entity's schema fields.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.EntityMeta;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.mvc.form.FormView;

/**
 * Builds its columns lazily from the entity's schema fields, skipping "id", each with every
 * compare type from FilterBuilder; setEntityNumber drops the cached list so the next read rebuilds
 * it. SetValue stores the condition in the state object and prints it.
 */
public class FilterGrid extends Control {
    private String entityNumber;
    private List<Map<String, Object>> columns;
    private final FilterGridState state = new FilterGridState();

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
        this.columns = null;
    }

    public List<Map<String, Object>> getFilterColumns() {
        if (columns == null) {
            columns = new ArrayList<>();
            for (String field : EntityMeta.get(entityNumber).columns.keySet()) {
                if ("id".equals(field)) {
                    continue;
                }
                Map<String, Object> column = new LinkedHashMap<>();
                column.put("fieldName", field);
                column.put("fieldCaption", field);
                ArrayList<Object> types = new ArrayList<>();
                FilterBuilder.COMPARE_TYPES.forEach((id, name) -> types.add(new CompareTypeDto(id, name)));
                column.put("compareTypes", types);
                columns.add(column);
            }
        }
        return columns;
    }

    public FilterGridState getFilterGridState() {
        return state;
    }

    /** The plugin shows these rows in the grid. */
    public void SetValue(FilterCondition condition) {
        state.setFilterCondition(condition);
        FormView.print(key + " = " + (condition == null ? null : SerializationUtils.toJsonString(condition)));
    }

    /** Prints the columns a person may filter on, with their captions and compare types. */
    public void show() {
        for (Map<String, Object> c : getFilterColumns()) {
            FormView.print(key + " column " + c.get("fieldName") + " " + c.get("fieldCaption") + " " + c.get("compareTypes"));
        }
    }

    public static class FilterGridState {
        private FilterCondition filterCondition;

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }

        /** What a person entered in the grid. */
        public void setFilterCondition(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }
    }
}
