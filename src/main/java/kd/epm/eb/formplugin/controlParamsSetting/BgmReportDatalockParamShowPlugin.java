/*
 * Backs the report parameters page: the data-lock switch, the audit-trail member, the report title
 * mode and the tab collapse default. The app id comes from nodeid: "11" selects BGM, and anything
 * else selects BG. In BG mode, the data-lock and audit-trail fields are hidden once data is bound.
 * The audit-trail F7 opens a single-select, leaf-only member picker over the chosen model's
 * AuditTrail dimension. The picker is refused with a tip when no model is chosen. Without saved
 * JSON, setDefaultValue fills fixed defaults and looks up the model's "EntityInput" audit-trail
 * member; otherwise it copies the stored values back.
 */
package kd.epm.eb.formplugin.controlParamsSetting;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.memberf7.NewF7Utils;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.utils.PluginUtils;
import kd.epm.eb.model.permission.MemberPermHelper;

public class BgmReportDatalockParamShowPlugin extends AbstractParamShowPlugin implements BeforeF7SelectListener {


    private static final String DATA_LOCK_SWITCH = "datalockswitch";//数据锁开关
    private static final String AUDITTRAIL = "audittrail";//审计追踪

    private static final String REPORT_TITLE= "reporttitle";//报表指标名称
    private static final String REPORT_TAB_SHOW_STATUS= "reporttabshowstatus";//报表内页签收起按钮显示缺省


    @Override
    public void initialize() {
        super.initialize();
        String curAppId = getCurAppId();
        getView().getFormShowParameter().setAppId(curAppId);
        if(ApplicationTypeEnum.BG.getAppnum().equals(curAppId)){
            getPageCache().put("newEbForm", "true");
        }else {
            // The flag is cleared for BGM so that a previously cached value does not persist.
            getPageCache().remove("newEbForm");
        }
    }

    private String getCurAppId(){
        // 预算编制
        String nodeId = getView().getFormShowParameter().getCustomParam("nodeid");
        if("11".equals(nodeId)){
            return ApplicationTypeEnum.BGM.getAppnum();
        }
        return ApplicationTypeEnum.BG.getAppnum();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        //bgm 才显示
        String currAppId = getCurAppId();
        // These two fields stay visible only when the node resolves to BGM.
        if (ApplicationTypeEnum.BG.getAppnum().equals(currAppId)) {
            getView().setVisible(false, DATA_LOCK_SWITCH, AUDITTRAIL);
        }
    }

    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        BasedataEdit dataEdit = getControl("model");
        if (dataEdit != null) {
            dataEdit.addBeforeF7SelectListener(this);
        }

        // The audit-trail control shares this listener, so beforeF7Select must branch on the
        // property name.
        BasedataEdit auditTrailEdit = getControl("audittrail");
        if (auditTrailEdit != null) {
            auditTrailEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = beforeF7SelectEvent.getProperty().getName();
        switch (key){
            case "model":
                List<QFilter> filters = new ArrayList<>();
                PluginUtils.setModelByManager(beforeF7SelectEvent,filters,getView());
                break;

            case AUDITTRAIL:
                Long modelId = getModelId();
                // A model id of 0 is treated as no model chosen: the tip is shown, and the event
                // is cancelled so no picker opens.
                if(modelId.longValue()==0){
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择体系。", "ExpenseAdjustParamShowPlugin_2", "epm-eb-formplugin", new Object[0]));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                // The dimension is resolved by the AuditTrail system number within the chosen
                // model. Selected rows come back as ListSelectedRow.
                MemberF7Parameter f7Param = NewF7Utils.singleF7(modelId,  NewF7Utils.getDimension(modelId, SysDimensionEnum.AuditTrail.getNumber()), ListSelectedRow.class.getName());
                f7Param.setOnlySelLeaf(true);
                NewF7Utils.openF7(beforeF7SelectEvent,f7Param);

                break;

        }
    }

    @Override
    public String getCurrentDimNumber(String controlKey) {
        // Maps the audit-trail control to the AuditTrail dimension number; every other control key
        // yields an empty string.
        if(AUDITTRAIL.equals(controlKey)){
            return SysDimensionEnum.AuditTrail.getNumber();
        }

        return "";
    }

    //设置默认值
    @Override
    protected void setDefaultValue() {
        String paramJson = getParamSettings();
        if(StringUtils.isEmpty(paramJson)){
            // No saved settings exist, so the fixed defaults are written.
            getModel().setValue(DATA_LOCK_SWITCH, false);

            QFBuilder qb = new QFBuilder("model", "=",getModelId());
            qb.add("number", "=", "EntityInput");
            // The member numbered "EntityInput" is read from cache for the current model; if none
            // is found, the audit-trail field is left unset.
            DynamicObject memberObj =  BusinessDataServiceHelper.loadSingleFromCache("epm_audittrialmembertree","id,number,name,dimension", qb.toArray());
            if(memberObj!=null){
                getModel().setValue(AUDITTRAIL, memberObj.get("id"));
            }

            QFBuilder qb2 = new QFBuilder("model", "=",getModelId());
            qb2.add("audittrail", "!=",0);

            // The report title is stored as the string "2", not a number, matching the string cast
            // used when reading saved JSON.
            getModel().setValue(REPORT_TITLE, "2");
            getModel().setValue(REPORT_TAB_SHOW_STATUS, true);
        }else {

            Map paramMap = SerializationUtils.fromJsonString(paramJson,Map.class);
            Boolean dataLockSwitch = (Boolean) paramMap.get(DATA_LOCK_SWITCH);
            // The audit trail is saved as a nested map, and only its "id" entry is written back to
            // the field.
            Map auditTrailMap = (Map) paramMap.get(AUDITTRAIL);
            String reportTitle = (String) paramMap.get(REPORT_TITLE);
            Boolean reportTabShowStatus = (Boolean) paramMap.get(REPORT_TAB_SHOW_STATUS);

            getModel().setValue(DATA_LOCK_SWITCH, dataLockSwitch);
            getModel().setValue(AUDITTRAIL, auditTrailMap.get("id"));
            getModel().setValue(REPORT_TITLE, reportTitle);
            getModel().setValue(REPORT_TAB_SHOW_STATUS, reportTabShowStatus);
        }
    }

    @Override
    public Set<Long> getPermModelList(){
        String curAppId = getCurAppId();

        // BG uses the BG permission type; BGM uses BGMD.
        if(ApplicationTypeEnum.BG.getAppnum().equals(curAppId)){
            return MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.BG);
        }

        return MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.BGMD);
    }


}
