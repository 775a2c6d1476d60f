/*
 * Remembers the model each user last chose per application in one eb_userselect record.
 * getModelIdAfterCreateNewData picks a default model from that record and the user's allowed
 * models from ModelUtil. saveUserSelectWhenModelChange writes the record and the page cache. The
 * record is found by user id and application id, with a missing app id stored as an empty string
 * so that reads and writes use the same key.
 */
package kd.epm.eb.model.utils;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 用户选择：当前用户在表单所属应用下最近选择的体系（eb_userselect）
 */
public class UserSelectUtil {

    /**
     * One record per user and application, holding the model last chosen.
     */
    private static final String ENTITY = "eb_userselect";

    /**
     * 新建界面时默认的体系：字段中已有的可用体系，否则用户最近选择的可用体系，否则第一个可用体系；无可用体系时为空。
     * onlyManager 时只取用户为体系管理员的体系
     */
    public static Long getModelIdAfterCreateNewData(IFormView view, String fieldKey, boolean onlyManager) {
        // The allowed set decides every choice below, so a remembered model that is no longer
        // allowed is passed over.
        Set<Long> modelIds = ModelUtil.getModelIds(view, onlyManager);
        Long fieldModelId = getF7SelectId(view, fieldKey);
        // Example: the field holds 101 and the allowed set is {100, 101}, so 101 is returned
        // before the saved choice is looked up.
        if (fieldModelId != null && modelIds.contains(fieldModelId)) {
            return fieldModelId;
        }
        DynamicObject select = loadSelect(view);
        // A record with no model gives null here and falls through to the first allowed model.
        Long selectModelId = select == null ? null : IDUtils.toLong(select.get("model"));
        if (selectModelId != null && modelIds.contains(selectModelId)) {
            return selectModelId;
        }
        // Falls back to the first model in number order, or null when the user may use none.
        return modelIds.isEmpty() ? null : modelIds.iterator().next();
    }

    /**
     * 体系切换后记下用户的选择，并记入页面缓存 KEY_MODEL_ID（界面的当前体系）
     */
    public static void saveUserSelectWhenModelChange(IFormView view, Long modelId) {
        // A missing id changes neither the cache nor the record.
        if (IDUtils.isNull(modelId)) {
            return;
        }
        // The cache is written before the save, so the page switches model even if the save then
        // fails.
        view.getPageCache().put("KEY_MODEL_ID", modelId.toString());
        DynamicObject select = loadSelect(view);
        // A missing record is created once, with the user and app id set, and then reused on later
        // changes.
        if (select == null) {
            select = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            select.set("user", UserUtils.getUserId());
            select.set("appid", getAppId(view));
        }
        select.set("model", modelId);
        SaveServiceHelper.save(new DynamicObject[]{select});
    }

    /**
     * 字段中选中的基础资料 id，未选时为空
     */
    public static Long getF7SelectId(IFormView view, String fieldKey) {
        // Whatever IDUtils.isNull treats as empty is returned as null, so callers test only for
        // null.
        Long id = IDUtils.toLong(view.getModel().getValue(fieldKey));
        return IDUtils.isNull(id) ? null : id;
    }

    private static DynamicObject loadSelect(IFormView view) {
        // Uses the same normalised app id as the insert, so a form without an app id still finds
        // its record.
        QFilter filter = new QFilter("user", "=", UserUtils.getUserId()).and(new QFilter("appid", "=", getAppId(view)));
        return BusinessDataServiceHelper.loadSingle(ENTITY, "id,user,appid,model", filter.toArray());
    }

    private static String getAppId(IFormView view) {
        String appId = view.getFormShowParameter().getAppId();
        return appId == null ? "" : appId;
    }
}
