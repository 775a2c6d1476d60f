/*
 * Reads one field value from an entity and finds a plugin of a given class on a form view.
 */
package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

/**
 * 通用数据读取
 */
public class CommonServiceHelper {

    /**
     * 实体中 filterField 取值在 values 内的首条数据的 selectField 值；无数据时为空
     */
    public static Object getValueFromDB(String entity, String selectField, String filterField, Object[] values) {
        // queryOne returns one matching row; no order is given, so with several matches the row
        // returned is not defined.
        DynamicObject row = QueryServiceHelper.queryOne(entity, selectField, new QFilter(filterField, "in", values).toArray());
        // selectField is used both to query and to read the row, so it must be a plain field name
        // with no alias.
        return row == null ? null : row.get(selectField);
    }


    /**
     * 页面上该类的插件，无则为空
     */
    public static <T> T getFormPlugin(IFormView view, Class<T> pluginClass) {
        if (view == null) {
            return null;
        }
        // Returns the first plugin in list order that is an instance of the class, which includes
        // subclasses.
        for (IFormPlugin plugin : view.getService(FormViewPluginProxy.class).getPlugIns()) {
            if (pluginClass.isInstance(plugin)) {
                return pluginClass.cast(plugin);
            }
        }
        return null;
    }
}
