package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 通用数据读取
 */
public class CommonServiceHelper {

    /**
     * 实体中 filterField 取值在 values 内的首条数据的 selectField 值；无数据时为空
     */
    public static Object getValueFromDB(String entity, String selectField, String filterField, Object[] values) {
        DynamicObject row = QueryServiceHelper.queryOne(entity, selectField, new QFilter(filterField, "in", values).toArray());
        return row == null ? null : row.get(selectField);
    }
}
