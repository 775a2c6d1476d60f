/*
 * Base for parameter-setting pages. The model field selects the model, and the node comes from the
 * nodeid param or the form id; the pair keys the parameter JSON read by getParamSettings and
 * written by save. Subclasses show values in setDefaultValue, which runs on create and whenever
 * the model changes, and can react to a save in afterSave.
 */
package kd.epm.eb.formplugin.controlParamsSetting;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ItemClickEvent;
import kd.epm.eb.common.enums.ParamTreeTypeEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.controlParamsSetting.ControlParamsSettingUtil;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.model.permission.MemberPermHelper;

/**
 * 参数设置界面基类：按体系和参数节点加载、保存参数
 */
public class AbstractParamShowPlugin extends AbstractFormPlugin {

    private static final String MODEL = "model";
    private static final String BTN_SAVE = "btn_save";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
    }

    /**
     * 默认选中第一个可管理的体系，并加载其参数
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Set<Long> modelIds = getPermModelList();
        if (!modelIds.isEmpty()) {
            // The value is set between beginInit and endInit, and setDefaultValue is then called
            // directly below instead of through propertyChanged.
            getModel().beginInit();
            // Picks whichever id the set's iterator yields first; if the user has no models the
            // field stays empty.
            getModel().setValue(MODEL, modelIds.iterator().next());
            getModel().endInit();
        }
        setDefaultValue();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (MODEL.equals(e.getProperty().getName())) {
            setDefaultValue();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (BTN_SAVE.equals(evt.getItemKey())) {
            save();
        }
    }

    private void save() {
        long modelId = getModelId();
        if (modelId == 0L) {
            getView().showTipNotification(ResManager.loadKDString("请先选择体系。", "AbstractParamShowPlugin_0", "epm-eb-formplugin"));
            return;
        }
        // Every field of the data entity except the model is saved, keyed by field name in entity
        // order, so a new field on the form is saved without code changes.
        Map<String, Object> params = new LinkedHashMap<>(16);
        for (Map.Entry<String, Object> field : getModel().getDataEntity().values().entrySet()) {
            if (!MODEL.equals(field.getKey())) {
                params.put(field.getKey(), toParamValue(field.getValue()));
            }
        }
        long nodeId = getNodeId();
        // Overwrites the JSON for this model and node; afterSave runs only after the write
        // returns.
        ControlParamsSettingUtil.saveParamJson(modelId, nodeId, SerializationUtils.toJsonString(params));
        afterSave(modelId, nodeId);
        getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "AbstractParamShowPlugin_1", "epm-eb-formplugin"));
    }

    /**
     * 基础资料存为含 id、number、name 的 map，多选基础资料存为其列表
     */
    private Object toParamValue(Object value) {
        // A multi-select basedata value is a collection of rows whose fbasedataid holds the
        // basedata; each is converted by the same rule, giving a list of maps.
        if (value instanceof DynamicObjectCollection) {
            List<Object> list = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                list.add(toParamValue(row.get("fbasedataid")));
            }
            return list;
        }
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            Map<String, Object> map = new LinkedHashMap<>(4);
            // For example a basedata with id 100, number A01 and name Cash becomes {id:100,
            // number:A01, name:Cash}; plain values pass through unchanged.
            map.put("id", obj.getPkValue());
            map.put("number", obj.getString("number"));
            map.put("name", obj.getString("name"));
            return map;
        }
        return value;
    }

    /**
     * 参数节点：表单参数 nodeid，否则为本界面对应的节点
     */
    protected long getNodeId() {
        Object nodeId = getView().getFormShowParameter().getCustomParam("nodeid");
        // Only an all-digit nodeid is used, e.g. "1024" gives 1024; null, empty or other text
        // falls back to the node mapped from the form id.
        if (nodeId != null && nodeId.toString().matches("\\d+")) {
            return Long.parseLong(nodeId.toString());
        }
        return ParamTreeTypeEnum.getByFormId(getView().getFormShowParameter().getFormId()).getCode();
    }

    @Override
    public Long getModelId() {
        return IDUtils.toLong(getModel().getValue(MODEL));
    }

    protected String getParamSettings() {
        return ControlParamsSettingUtil.getParamJson(getModelId(), getNodeId());
    }

    /**
     * 把参数显示到界面，没有参数时显示缺省值
     */
    protected void setDefaultValue() {
    }

    public Set<Long> getPermModelList() {
        return MemberPermHelper.getLimitedModelListByUser();
    }

    public String getCurrentDimNumber(String controlKey) {
        return "";
    }

    protected void afterSave(long modelId, long nodeId) {
    }
}
