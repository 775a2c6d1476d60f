/*
 * Maps datasets and business models to their dimensions and to the view each dimension uses, and
 * lists datasets by business model. Dimension order comes from the model cache, while the views
 * come from the dataset's own dimension entries or from the cache. The result type
 * kd.epm.eb.common.model.Dimension differs from the cache's Dimension, which serves only as input.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.model.Dimension;

/**
 * 数据集服务：数据集所属业务模型、数据集及业务模型的维度与所用视图
 */
public class DatasetServiceHelper {

    private static final DatasetServiceHelper INSTANCE = new DatasetServiceHelper();

    public static DatasetServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 数据集所属业务模型，无则为 0
     */
    public static long getBusModelIdByDataset(long datasetId) {
        // Static even though the class also has a shared instance; an unknown dataset gives 0.
        DynamicObject row = QueryServiceHelper.queryOne("eb_dataset", "businessmodel", new QFilter("id", "=", datasetId).toArray());
        return row == null ? 0L : row.getLong("businessmodel");
    }

    /**
     * 数据集的维度，按体系维度顺序；视图为数据集指定的视图，未指定时为维度的基础视图，都没有时为 0
     */
    public List<Dimension> listDimensionByDatasetId(long datasetId) {
        List<Dimension> dimensions = new ArrayList<>(16);
        // Only the model id is read here, to pick the model cache; an unknown dataset gives an
        // empty list.
        DynamicObject dataset = QueryServiceHelper.queryOne("eb_dataset", "model", new QFilter("id", "=", datasetId).toArray());
        if (dataset == null) {
            return dimensions;
        }
        Map<Long, Long> views = new HashMap<>(16);
        // One row per dimension entry; the dimension id is mapped to the view chosen on the
        // dataset.
        for (DynamicObject row : QueryServiceHelper.query("eb_dataset", "dimensionentry.dimension as dim,dimensionentry.view as view",
                new QFilter("id", "=", datasetId).toArray())) {
            views.put(row.getLong("dim"), row.getLong("view"));
        }
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(dataset.getLong("model"));
        // Order comes from the cache's dimension list, not from the dataset's entries.
        for (kd.epm.eb.common.cache.impl.Dimension dimension : cache.getDimensionList(datasetId)) {
            Long viewId = views.get(dimension.getId());
            // When the dataset names no view for a dimension, as judged by IDUtils.isNull, the
            // base view of the dimension is used.
            if (IDUtils.isNull(viewId)) {
                viewId = cache.getBaseViewIdOnDim(dimension.getNumber());
            }
            // A dimension with neither view gets 0L, so the view is never null in the result.
            dimensions.add(new Dimension(dimension.getId(), dimension.getNumber(), viewId == null ? 0L : viewId));
        }
        return dimensions;
    }

    /**
     * 业务模型下各数据集的维度，按体系维度顺序；视图为业务模型所用视图（未指定时为基础视图），都没有时为 0
     */
    public List<Dimension> listDimensionBybizmodelId(long bizModelId) {
        List<Dimension> dimensions = new ArrayList<>(16);
        DynamicObject bizModel = QueryServiceHelper.queryOne("eb_businessmodel", "model", new QFilter("id", "=", bizModelId).toArray());
        if (bizModel == null) {
            return dimensions;
        }
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(bizModel.getLong("model"));
        // The map is keyed by dimension number and already includes base views, so no separate
        // fallback is needed here.
        Map<String, Long> views = cache.getViewsByBusModelIncludeBase(bizModelId);
        for (kd.epm.eb.common.cache.impl.Dimension dimension : cache.getDimensionListByBusModel(bizModelId)) {
            Long viewId = views.get(dimension.getNumber());
            dimensions.add(new Dimension(dimension.getId(), dimension.getNumber(), viewId == null ? 0L : viewId));
        }
        return dimensions;
    }

    /**
     * 业务模型下的数据集，按 id 排序
     */
    public List<Long> getDataSetIdByBizModelId(Long bizModelId) {
        List<Long> ids = new ArrayList<>(8);
        // Sorted by id; an unknown business model gives an empty list.
        for (DynamicObject row : QueryServiceHelper.query("eb_dataset", "id", new QFilter("businessmodel", "=", bizModelId).toArray(), "id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
