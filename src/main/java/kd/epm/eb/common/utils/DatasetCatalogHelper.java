/*
 * Collects the datasets under a catalog and under all of its sub catalogs. The catalog ids are
 * first expanded by repeated queries on the parent field until a pass finds nothing new, and then
 * one query fetches the datasets in those catalogs, all filtered by model.
 */
package kd.epm.eb.common.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 数据集分类服务
 */
public class DatasetCatalogHelper {

    /**
     * 分类及其所有下级分类中的数据集
     */
    public static Set<Long> getDatasetByCatalog(Long modelId, Long catalogId) {
        QFilter modelFilter = new QFilter("model", "=", modelId);
        Set<Long> catalogIds = new HashSet<>(16);
        catalogIds.add(catalogId);
        // Starting at 0 makes the loop run at least once, since the set already holds one id.
        int size = 0;
        // Stops when a pass adds no id. For example, 1 with children 2 and 3, and 3 with child 4:
        // {1} becomes {1,2,3}, then {1,2,3,4}, then no change. Cycles also end, because the set
        // only grows.
        while (size != catalogIds.size()) {
            size = catalogIds.size();
            for (DynamicObject row : QueryServiceHelper.query("eb_datasetcatalog", "id",
                    new QFilter[]{modelFilter, new QFilter("parent", "in", catalogIds)})) {
                catalogIds.add(row.getLong("id"));
            }
        }
        Set<Long> datasetIds = new HashSet<>(16);
        for (DynamicObject row : QueryServiceHelper.query("eb_dataset", "id", new QFilter[]{modelFilter, new QFilter("catalog", "in", catalogIds)})) {
            datasetIds.add(row.getLong("id"));
        }
        return datasetIds;
    }
}
