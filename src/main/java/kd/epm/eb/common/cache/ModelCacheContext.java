/*
 * Each call returns a new helper, so separate calls share no loaded data.
 */
package kd.epm.eb.common.cache;

import kd.epm.eb.common.cache.impl.ModelCacheHelper;

/**
 * 体系缓存入口
 */
public class ModelCacheContext {

    /**
     * 体系的缓存；每次取得的缓存在首次用到时读库，其后不再变
     */
    public static IModelCacheHelper getOrCreate(Long modelId) {
        return new ModelCacheHelper(modelId);
    }
}
