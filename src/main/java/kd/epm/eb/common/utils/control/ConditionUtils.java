/*
 * Turns a filter condition into a built FilterBuilder for a given entity, through one shared
 * instance.
 */
package kd.epm.eb.common.utils.control;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;

/**
 * 过滤条件工具类
 */
public class ConditionUtils {

    /**
     * The class holds no state, so one instance is shared by all callers.
     */
    private static final ConditionUtils INSTANCE = new ConditionUtils();

    public static ConditionUtils get() {
        return INSTANCE;
    }

    /**
     * 按实体构建好的过滤条件
     */
    public FilterBuilder getFilterBuilder(String entityNumber, FilterCondition condition) {
        FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType(entityNumber), condition);
        // buildFilter runs before returning, so callers get a filter that is already built.
        builder.buildFilter();
        return builder;
    }
}
