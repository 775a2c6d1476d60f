/*
 * Picks the view a dimension uses, taking the template's mapping first and the dataset's dimension
 * entry second.
 */
package kd.epm.eb.common.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 维度视图服务
 */
public class DimensionViewServiceHelper {

    /**
     * 维度所用视图：模板为维度指定的视图（维度编码 → 视图），否则数据集为维度指定的视图，都未指定时为空。
     * 模板的视图不分区域，areaStart 不影响结果
     */
    public static Long getViewId(Map<String, Long> dimViews, Long datasetId, String dimNumber, String areaStart) {
        // A null map is treated as having no template views.
        Long viewId = dimViews == null ? null : dimViews.get(dimNumber);
        if (IDUtils.isNotNull(viewId)) {
            return viewId;
        }
        // Matches the dataset's entry by dimension number; with no such entry, row is null.
        DynamicObject row = QueryServiceHelper.queryOne("eb_dataset", "dimensionentry.view as view", new QFilter[]{
                new QFilter("id", "=", datasetId), new QFilter("dimensionentry.dimension.number", "=", dimNumber)});
        viewId = row == null ? null : row.getLong("view");
        // A view that IDUtils treats as null, such as an unset reference, becomes null rather than
        // being returned.
        return IDUtils.isNull(viewId) ? null : viewId;
    }
}
