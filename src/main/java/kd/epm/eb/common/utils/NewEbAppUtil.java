/*
 * Decides whether a form or a model belongs to the new EB application, and loads a model's
 * first-created record of a given entity. The form check reads the page cache and the show
 * parameters; the model check goes through the model cache.
 */
package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Model;

/**
 * 新 EB 应用：新 EB 表单、BG 体系及体系的默认业务模型、数据集
 */
public class NewEbAppUtil {

    /**
     * 是否新 EB 表单：页面缓存或表单参数 newEbForm 为 true
     */
    public static boolean isNewEbForm(IFormView view) {
        Object param = view.getFormShowParameter().getCustomParam("newEbForm");
        // Either source is enough. String.valueOf turns a Boolean true parameter into "true" and a
        // missing one into "null", which fails the check.
        return "true".equals(view.getPageCache().get("newEbForm")) || "true".equals(String.valueOf(param));
    }

    /**
     * 是否新 EB（BG）体系
     */
    public static boolean isNewEbModel(Long modelId) {
        // Null and 0 ids skip the cache lookup.
        if (IDUtils.isNull(modelId)) {
            return false;
        }
        Model model = ModelCacheContext.getOrCreate(modelId).getModelobj();
        // A cache entry without a model object counts as not new EB.
        return model != null && model.isModelByNewEB();
    }

    /**
     * 体系的默认记录（如 eb_businessmodel、eb_dataset）：体系下最先建的一条（id 最小），含 id、number、name；无则为空
     */
    public static DynamicObject getDefaultObj(String entity, Long modelId) {
        // Rows are sorted by id ascending, so rows[0] has the lowest id. Only id, number and name
        // are loaded.
        DynamicObject[] rows = BusinessDataServiceHelper.load(entity, "id,number,name",
                new QFilter("model", "=", modelId).toArray(), "id");
        return rows.length == 0 ? null : rows[0];
    }
}
