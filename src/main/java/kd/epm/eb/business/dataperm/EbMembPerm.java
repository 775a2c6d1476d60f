/*
 * Lets an implementer obtain its model cache by supplying only a model id, and the default method
 * asks ModelCacheContext for it on every call.
 */
package kd.epm.eb.business.dataperm;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;

/**
 * 成员权限：按插件的体系取体系缓存
 */
public interface EbMembPerm {

    Long getModelId();

    default IModelCacheHelper getIModelCacheHelper() {
        return ModelCacheContext.getOrCreate(getModelId());
    }
}
