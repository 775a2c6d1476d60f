/*
 * Classifies a model as a sub-model or not through a single shared instance, by reading the cached
 * epm_model record.
 */
package kd.epm.eb.common.sonmodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 主子体系管控
 */
public class BgmdMainSubControlHelper {

    private static final BgmdMainSubControlHelper INSTANCE = new BgmdMainSubControlHelper();

    public static BgmdMainSubControlHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 体系类型：1 为子体系（有上级体系编码，维度结构随主体系），0 为其他
     */
    public int checkModelType(Long modelId) {
        // The record is loaded through the cache rather than queried each time.
        DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache(modelId, "epm_model");
        // A missing model or an empty parentnumber both give 0, so callers cannot tell an unknown
        // model from a main model.
        return model != null && StringUtils.isNotEmpty(model.getString("parentnumber")) ? 1 : 0;
    }
}
