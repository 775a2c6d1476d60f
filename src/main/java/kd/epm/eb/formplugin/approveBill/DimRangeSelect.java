/*
 * Dialog plugin that turns the serialized report info in the form parameter rptinfo into one
 * approval bill and submits it. On open, it shows how many report templates the info carries. On
 * OK, submitBill builds the eb_approvebill header from the info and adds one entry per report
 * template. It then saves the bill and marks each report process row as underway and linked to the
 * bill. It fills the fallback org and runs the submit operation. A failed submit resets those
 * rows, deletes the bill and throws. The billId field carries the saved id from submitBill into
 * addBailOrg.
 */
package kd.epm.eb.formplugin.approveBill;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.approveBill.helper.ApproveBillSubmitHelper;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.common.approveBill.Entity.ApproveBillRptTemp;
import kd.epm.eb.common.approveBill.Entity.ApproveBillSubMitInfo;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.utils.CodeRuleUtil;

/**
 * 提交审批单时的维度范围选择：确认后生成审批单（eb_approvebill）并提交，报表进入审批中
 */
public class DimRangeSelect extends AbstractFormPlugin {

    /**
     * Set only after the bill is saved in submitBill and null before that, so addBailOrg must run
     * after the save.
     */
    private Long billId;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Shows the number of report templates in the deserialized info; for example, three
        // templates show 3.
        getModel().setValue("reportcount", getApproveBill().getRptTemps().size());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // submitBill throws KDBizException when the submit fails, so the "success" result and the
        // close are reached only after a successful submit.
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            submitBill();
            getView().returnDataToParent("success");
            getView().close();
        }
    }

    /**
     * 待生成审批单的信息（表单参数 rptinfo）
     */
    protected ApproveBillSubMitInfo getApproveBill() {
        // Deserializes a new object from the rptinfo string on every call, so afterCreateNewData
        // and submitBill each work on their own copy.
        return (ApproveBillSubMitInfo) ObjectSerialUtil.deSerializedBytes((String) getView().getFormShowParameter().getCustomParam("rptinfo"));
    }

    protected void submitBill() {
        ApproveBillSubMitInfo info = getApproveBill();
        OperateOption option = OperateOption.create();
        // Must run before approveinfo is set, because the description is read back from this
        // option; the same option is later passed to the submit operation.
        addApproveDesc(option);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("eb_approvebill");
        // The bill number comes from the code rule of eb_approvebill, evaluated against the new
        // bill object.
        bill.set("billno", CodeRuleUtil.getCodeRuleNumber("eb_approvebill", bill));
        bill.set("billstatus", "A");
        bill.set("modelid", info.getModelId());
        bill.set("bizmodelid", info.getBizModelId());
        bill.set("eborgid", info.getOrgId());
        bill.set("dim_period", info.getPeriodId());
        bill.set("dim_version", info.getVersionId());
        bill.set("dim_datatype", info.getDataTypeId());
        bill.set("source_id", info.getSourceId());
        bill.set("rptprocesstype", info.getRptProcessType());
        bill.set("createrid", UserUtils.getUserId());
        bill.set("createdate", new Date());
        bill.set("approveinfo", option.getVariableValue("approvedesc"));
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        // One entry per report template, in the order of the info's list, keeping its template id
        // and task process id.
        for (ApproveBillRptTemp rptTemp : info.getRptTemps()) {
            DynamicObject entry = entries.addNew();
            entry.set("tempid", rptTemp.getTemplateId());
            entry.set("taskprocessid", rptTemp.getTaskProcessId());
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // The id is read after the save, and every later SQL statement, operation and rollback
        // keys on it.
        billId = bill.getLong("id");
        // Direct SQL marks each report process (by processId) as UNDERWAY. It links the row to
        // this bill and stamps the submit time and user before the submit operation runs.
        for (ApproveBillRptTemp rptTemp : info.getRptTemps()) {
            DB.execute(DBRoute.of("epm"), "update t_eb_reportprocess set fstatus = ?, fapprovebill = ?, fsubmitdate = ?, fsubmituser = ? where fid = ?",
                    new Object[]{BgTaskStateEnum.UNDERWAY.getNumber(), billId, new java.sql.Timestamp(System.currentTimeMillis()),
                            UserUtils.getUserId(), rptTemp.getProcessId()});
        }
        // Runs after the save because it works from billId.
        addBailOrg(info);
        // Runs the submit operation on the saved bill; the option carries approvedesc.
        OperationResult result = OperationServiceHelper.executeOperate("submit", "eb_approvebill", new Object[]{billId}, option);
        if (result.isSuccess()) {
            // Submit info is recorded only for a successful submit.
            ApproveUtils.getInstance().saveSubmitInfos(Collections.singleton(billId));
            getView().showSuccessNotification(ResManager.loadKDString("审批单已生成并提交。", "DimRangeSelect_0", "epm-eb-formplugin"));
        } else {
            // Rollback matches rows by bill id, not by process id. Every process row linked to
            // this bill goes back to INCOMPLETE with its bill link set to 0, and then the bill is
            // deleted.
            DB.execute(DBRoute.of("epm"), "update t_eb_reportprocess set fstatus = ?, fapprovebill = 0 where fapprovebill = ?",
                    new Object[]{BgTaskStateEnum.INCOMPLETE.getNumber(), billId});
            DeleteServiceHelper.delete("eb_approvebill", new QFilter("id", "=", billId).toArray());
            // All error and validation messages are joined with "；"; for example, messages "a" and
            // "b" give "a；b".
            throw new KDBizException(ResManager.loadKDString("审批单提交失败：%s", "DimRangeSelect_1", "epm-eb-formplugin",
                    result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.joining("；"))));
        }
    }

    /**
     * 单据组织为空（报表分属多个组织）时以报表流程的组织兜底
     */
    protected void addBailOrg(ApproveBillSubMitInfo rptInfo) {
        // Only the single bill just saved is passed, together with the model id from the info.
        ApproveBillSubmitHelper.getInstance().autoAddBailOrg(Collections.singleton(billId), rptInfo.getModelId());
    }

    /**
     * 审批说明（字段 approvedesc）
     */
    protected void addApproveDesc(OperateOption op) {
        Object desc = getModel().getValue("approvedesc");
        // An empty field stays null in the option; any other value is stored as its string form.
        op.setVariableValue("approvedesc", desc == null ? null : desc.toString());
    }
}
