/*
 * Base class for budget form plugins; it resolves the current model and offers cache, value,
 * logging and listener helpers. Before data binding it fills empty model and business-model fields
 * from the resolved model, with change events suppressed unless a subclass asks for them, and then
 * calls a hook. Subclasses steer this by overriding getBizCtrlRangeKey, triggerPropChange and
 * afterSetBgDefaultField. The page cache holds state between requests; values written through
 * putCache or putBase64Cache must be read back with the matching getter.
 */
package kd.epm.eb.formplugin;

import java.util.Collection;
import java.util.EventObject;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.OperationLogUtil;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 预算表单插件基类：体系、缓存、日志等公共方法
 */
public class AbstractBasePlugin extends kd.bos.form.plugin.AbstractFormPlugin {

    /**
     * Key under which the model id is read from the page cache and, as a fallback, from the form
     * parameters.
     */
    protected static final String KEY_MODEL_ID = "KEY_MODEL_ID";

    /**
     * 当前体系：页面缓存中选择的体系，否则为表单参数中的体系
     */
    public Long getModelId() {
        // Lookup order: the page cache, then the "model" parameter, then a parameter named
        // KEY_MODEL_ID.
        String cached = getPageCache().get(KEY_MODEL_ID);
        if (cached != null) {
            return IDUtils.toLong(cached);
        }
        Object model = getFormCustomParam("model");
        return IDUtils.toLong(model != null ? model : getFormCustomParam(KEY_MODEL_ID));
    }

    /**
     * 当前体系的缓存
     */
    public IModelCacheHelper getIModelCacheHelper() {
        // The cache follows getModelId, so a different model in the page cache gives a different
        // cache.
        return ModelCacheContext.getOrCreate(getModelId());
    }

    /**
     * 绑定数据前设置预算默认字段
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs after the parent, so the defaults are applied just before the view is filled.
        setBgDefaultField();
    }

    /**
     * 预算默认字段：空的体系字段（model）为当前体系，空的业务模型范围字段（getBizCtrlRangeKey()）为体系唯一的业务模型；
     * triggerPropChange() 为假时不触发值改变。之后调用 afterSetBgDefaultField()
     */
    private void setBgDefaultField() {
        Long modelId = getModelId();
        // beginInit suppresses property change events for the values set below.
        if (!triggerPropChange()) {
            getModel().beginInit();
        }
        try {
            // Sets the field only when the form has it and it is still empty, so a value supplied
            // by the caller is never replaced.
            if (IDUtils.isNotNull(modelId) && getModel().getProperty("model") != null && getModel().getValue("model") == null) {
                getModel().setValue("model", modelId);
            }
            String bizRangeKey = getBizCtrlRangeKey();
            if (IDUtils.isNotNull(modelId) && bizRangeKey != null && getModel().getValue(bizRangeKey) == null) {
                // A business model is chosen only when the model has exactly one; with none or
                // several, the field stays empty.
                DynamicObjectCollection bizModels = QueryServiceHelper.query("eb_businessmodel", "id", new QFilter("model", "=", modelId).toArray());
                if (bizModels.size() == 1) {
                    getModel().setValue(bizRangeKey, bizModels.get(0).getLong("id"));
                }
            }
        } finally {
            // endInit sits in finally so that a failed query does not leave the model in init
            // mode.
            if (!triggerPropChange()) {
                getModel().endInit();
            }
        }
        // The hook runs after init ends, so values it sets fire change events as usual.
        afterSetBgDefaultField();
    }

    /**
     * 业务模型范围字段，无则为空；子类按需覆盖
     */
    public String getBizCtrlRangeKey() {
        return null;
    }

    /**
     * 设置预算默认字段时是否触发值改变，子类按需覆盖
     */
    public boolean triggerPropChange() {
        // False by default, so setting the defaults does not run change handlers.
        return false;
    }

    /**
     * 设置预算默认字段之后的处理，子类按需覆盖
     */
    public void afterSetBgDefaultField() {
    }

    public boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public Long getUserId() {
        return UserUtils.getUserId();
    }

    public Object getFormCustomParam(String key) {
        return getView().getFormShowParameter().getCustomParam(key);
    }

    public Object getCustomFormParam(String key) {
        return getFormCustomParam(key);
    }

    public String getBizAppId() {
        String appId = getView().getFormShowParameter().getAppId();
        // Falls back to "eb" when the view has no app id; writeLog uses this value.
        return appId == null ? "eb" : appId;
    }

    public boolean isNewEbForm() {
        // String.valueOf turns a missing parameter into "null", so only a literal "true" counts.
        return "true".equals(getPageCache().get("newEbForm")) || "true".equals(String.valueOf(getFormCustomParam("newEbForm")));
    }

    public boolean notEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * 取字段值：sub 为 id 时取基础资料的主键，为 string 时取文本
     */
    public Object getValue(String key, String sub) {
        Object value = getModel().getValue(key);
        if ("id".equals(sub)) {
            // With "id", a basedata object yields its primary key and any other value goes through
            // IDUtils.toLong. With "string", null gives "" and anything else gives its toString.
            return value instanceof DynamicObject ? IDUtils.toLong(((DynamicObject) value).getPkValue()) : IDUtils.toLong(value);
        }
        if ("string".equals(sub)) {
            return value == null ? "" : value.toString();
        }
        return value;
    }

    public void addF7SelectListener(BeforeF7SelectListener listener, String... keys) {
        for (String key : keys) {
            // Each key must name a basedata field, since the control is used as a BasedataEdit.
            BasedataEdit edit = getControl(key);
            edit.addBeforeF7SelectListener(listener);
        }
    }

    public <T> T getCache(String key, Class<T> type) {
        String value = getPageCache().get(key);
        // Values are stored as JSON, so read a key with a type compatible with what was written.
        // Keys written by putBase64Cache must be read with getBase64Cache instead.
        return value == null ? null : SerializationUtils.fromJsonString(value, type);
    }

    public <T> T getCache(String key, Class<T> type, Supplier<T> defaultValue) {
        T value = getCache(key, type);
        // The default is computed on each miss and is not stored in the cache.
        return value == null ? defaultValue.get() : value;
    }

    public void putCache(String key, Object value) {
        // A null value is stored as null rather than as JSON.
        getPageCache().put(key, value == null ? null : SerializationUtils.toJsonString(value));
    }

    public void removeCache(String key) {
        getPageCache().remove(key);
    }

    public void putBase64Cache(String key, Object value) {
        // Pairs with getBase64Cache. The cast there is unchecked, so the caller's expected type
        // must match what was stored.
        getPageCache().put(key, SerializationUtils.serializeToBase64(value));
    }

    @SuppressWarnings("unchecked")
    public <T> T getBase64Cache(String key) {
        String value = getPageCache().get(key);
        // A wrong T shows up as a ClassCastException only where the result is used.
        return value == null ? null : (T) SerializationUtils.deSerializeFromBase64(value);
    }

    public void writeLog(String opName, String opDesc) {
        // The log is attributed to the app from getBizAppId and to the current form id.
        OperationLogUtil.log(getBizAppId(), getView().getFormShowParameter().getFormId(), opName, opDesc);
    }

    public void writeFailLog(String opName, String opDesc) {
        // Appends a localised failure mark to the description.
        writeLog(opName, opDesc + ResManager.loadKDString("（失败）", "AbstractBasePlugin_0", "epm-eb-formplugin"));
    }
}
