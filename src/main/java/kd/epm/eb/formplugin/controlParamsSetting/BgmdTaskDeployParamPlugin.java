/*
 * Backs the process-deployment settings page. It fixes the form's app id to "bgmd" and restricts
 * the model F7 through PluginUtils. From saved JSON it loads one switch that controls
 * member-lookup permission checks on the deployment list. Model permissions are computed for the
 * BGMD application type.
 */
package kd.epm.eb.formplugin.controlParamsSetting;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.utils.PluginUtils;
import kd.epm.eb.model.permission.MemberPermHelper;

/**
 * 流程部署功能配置界面插件
 */
public class BgmdTaskDeployParamPlugin extends AbstractParamShowPlugin implements BeforeF7SelectListener {

    private static final String TASK_DEPLOY_LIST_PERM_CONTROL = "tasklist_permcontrol"; //流程部署列表是否开启集团查成员界面权限控制

    @Override
    public void initialize() {
        super.initialize();
        // Set during initialize, the app id is fixed and does not depend on any custom parameter.
        getView().getFormShowParameter().setAppId("bgmd");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit dataEdit = getControl("model");
        if (dataEdit != null) {
            dataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = beforeF7SelectEvent.getProperty().getName();
        if ("model".equals(key)) {
            List<QFilter> filters = new ArrayList<>();
            // A fresh, empty filter list is passed; PluginUtils applies the manager-based model
            // restriction to the event.
            PluginUtils.setModelByManager(beforeF7SelectEvent, filters, getView());
        }
    }

    //设置默认值
    @Override
    protected void setDefaultValue() {
        String paramJson = getParamSettings();
        // When nothing is saved, the switch is not written, so it keeps whatever value the form
        // model already holds.
        if (StringUtils.isNotEmpty(paramJson)) {
            Map paramMap = SerializationUtils.fromJsonString(paramJson, Map.class);
            // A missing key yields null, which is then written to the field as is.
            Boolean isOpenPermControl = (Boolean) paramMap.get(TASK_DEPLOY_LIST_PERM_CONTROL);
            getModel().setValue(TASK_DEPLOY_LIST_PERM_CONTROL,isOpenPermControl);
        }
    }

    @Override
    public Set<Long> getPermModelList(){
       return MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.BGMD);
    }
}
