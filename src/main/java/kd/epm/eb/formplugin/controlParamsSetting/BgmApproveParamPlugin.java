/*
 * Backs the approval options page of a parameter-settings form and loads five switches from the
 * saved settings JSON. The app id comes from the "nodeid" custom parameter: "12" selects BGM, and
 * any other value selects BG. That app id drives three things: the form's app id, the "newEbForm"
 * page-cache flag and which application type is used to limit the models the user may pick. The
 * model F7 is restricted through PluginUtils.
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

public class BgmApproveParamPlugin extends AbstractParamShowPlugin implements BeforeF7SelectListener {

    private static final String APPROVE_EDIT = "approveedit";//允许修改审批报表
    private static final String SHRINK = "shrink";//收缩审批界面
    private static final String SHOW_LIST = "showlist";//是否允许显示列表
    private static final String REJECT_OPINION = "rejectopinion";//退回时意见
    private static final String REJECT_REPORT = "rejectonreport";//退回时修改数据

    @Override
    public void initialize() {
        super.initialize();
        String curAppId = getCurAppId();
        getView().getFormShowParameter().setAppId(curAppId);
        // The flag is removed in the BGM case so that a value cached earlier on this page cannot
        // outlive a switch of app.
        if(ApplicationTypeEnum.BG.getAppnum().equals(curAppId)){
            getPageCache().put("newEbForm", "true");
        }else {
            getPageCache().remove("newEbForm");
        }
    }

    private String getCurAppId(){
        // 预算编制
        String nodeId = getView().getFormShowParameter().getCustomParam("nodeid");
        // A missing nodeid is null, and "12".equals(null) is false, so that case falls back to BG.
        if("12".equals(nodeId)){
            return ApplicationTypeEnum.BGM.getAppnum();
        }
        return ApplicationTypeEnum.BG.getAppnum();
    }

    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        BasedataEdit dataEdit = getControl("model");
        if (dataEdit != null) {
            dataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = beforeF7SelectEvent.getProperty().getName();
        switch (key){
            case "model":
                List<QFilter> filters = new ArrayList<>();
                // The list starts empty, and PluginUtils.setModelByManager applies the
                // manager-based model restriction to the event.
                PluginUtils.setModelByManager(beforeF7SelectEvent,filters,getView());
                break;
        }
    }

    //设置默认值
    @Override
    protected void setDefaultValue() {
        String paramJson = getParamSettings();
        Map<String,Object> paramMap = null;
        // With no saved JSON, paramMap stays null, and the helper below writes false to every
        // switch.
        if(StringUtils.isNotEmpty(paramJson)){
            paramMap = (Map<String,Object>)SerializationUtils.fromJsonString(paramJson,Map.class);
        }
        setDefaultValue(paramMap,APPROVE_EDIT);
        setDefaultValue(paramMap,SHRINK);
        setDefaultValue(paramMap,SHOW_LIST);
        setDefaultValue(paramMap,REJECT_OPINION);
        setDefaultValue(paramMap,REJECT_REPORT);

    }

    private void setDefaultValue(Map<String, Object> paramMap, String fieldKey){
        if(paramMap == null){
            getModel().setValue(fieldKey,false);
            return;
        }
        // When JSON exists but lacks the key, get returns null and the field is set to null, not
        // false; a stored value must be a Boolean for the cast.
        Boolean fieldValue = (Boolean)paramMap.get(fieldKey);
        getModel().setValue(fieldKey,fieldValue);
    }

    @Override
    public Set<Long> getPermModelList(){
       // The BGM node maps to the BGMD permission type, and anything else maps to BG.
       return MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.BGM.getAppnum().equals(getCurAppId()) ? ApplicationTypeEnum.BGMD : ApplicationTypeEnum.BG);
    }
}
