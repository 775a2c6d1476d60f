/*
 * Works out which business models a model has and which view each one uses for a dimension,
 * through a single shared instance. getViewId and getBusModelIdsByViewId ask the model cache for
 * the view a business model uses, and getBusModelIdsByViewId first finds the model and dimension
 * of the view and then checks each business model that getBusModelIdsByModelId returns.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;

/**
 * 业务模型服务：体系的业务模型及其各维度所用视图
 */
public class BusinessModelServiceHelper {

    private static final BusinessModelServiceHelper INSTANCE = new BusinessModelServiceHelper();

    public static BusinessModelServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 业务模型中维度所用视图（未指定时为维度的基础视图），无则为空
     */
    public Long getViewId(Long bizModelId, String dimNumber, Long modelId) {
        // The cache resolves the view for the business model and dimension, and null comes back
        // when it has none.
        return ModelCacheContext.getOrCreate(modelId).getViewByBusModelAndDimNumber(bizModelId, dimNumber);
    }

    /**
     * 体系的业务模型，按 id 排序
     */
    public List<Long> getBusModelIdsByModelId(Long modelId) {
        List<Long> ids = new ArrayList<>(8);
        // Sorted by id, so callers get a stable order.
        for (DynamicObject row : QueryServiceHelper.query("eb_businessmodel", "id", new QFilter("model", "=", modelId).toArray(), "id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * 所用视图（含按基础视图取到的）为该视图的业务模型
     */
    public List<Long> getBusModelIdsByViewId(Long viewId) {
        List<Long> ids = new ArrayList<>(8);
        // Reads the view's model and dimension number, which are needed to ask the cache about
        // every business model of that model.
        DynamicObject view = QueryServiceHelper.queryOne("eb_dimensionview", "model,dimension.number as dimnumber",
                new QFilter("id", "=", viewId).toArray());
        // An unknown view id gives an empty list rather than null.
        if (view == null) {
            return ids;
        }
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(view.getLong("model"));
        for (Long bizModelId : getBusModelIdsByModelId(view.getLong("model"))) {
            // The comparison starts from viewId, so business models for which the cache returns
            // null are not matched.
            if (viewId.equals(cache.getViewByBusModelAndDimNumber(bizModelId, view.getString("dimnumber")))) {
                ids.add(bizModelId);
            }
        }
        return ids;
    }
}
