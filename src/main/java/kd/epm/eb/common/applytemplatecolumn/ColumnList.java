/*
 * Container for a template's columns and its entity info map. Both are created empty, are final
 * and are returned directly, so callers add to them through the getters.
 */
package kd.epm.eb.common.applytemplatecolumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 申报模板的列配置及存放数据的表（mainentryentity、bizentryentity → 表名）
 */
public class ColumnList {

    /**
     * Keeps insertion order, and adding the same column twice stores it twice.
     */
    private final Collection<BaseColumn> columns = new ArrayList<>();
    private final Map<String, Object> entityinfomap = new HashMap<>();

    public Collection<BaseColumn> getColumns() {
        return columns;
    }

    public Map<String, Object> getEntityinfomap() {
        return entityinfomap;
    }
}
