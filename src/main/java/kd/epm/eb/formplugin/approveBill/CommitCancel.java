/*
 * Withdraws the approval bills behind the selected reports. It collects the bills of selected
 * reports that are underway and refuses if any of those bills has a billstatus other than B. It
 * then runs unsubmit on them. For each bill that unsubmitted successfully, it resets the linked
 * reports to incomplete and deletes the bill, then shows the outcome on the plugin's view.
 */
package kd.epm.eb.formplugin.approveBill;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.epm.eb.common.approveBill.Entity.ApproveBillRptTemp;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 任务组和任务撤回：撤回所选报表所在的审批中单据，单据中的报表回到未开始
 */
public class CommitCancel {

    private final IFormPlugin formPlugin;

    public CommitCancel(IFormPlugin formPlugin) {
        this.formPlugin = formPlugin;
    }

    public void cancelCommit(Collection<ApproveBillRptTemp> rptTemps) {
        // The plugin passed to the constructor must be a platform AbstractFormPlugin, or this cast
        // fails.
        IFormView view = ((AbstractFormPlugin) formPlugin).getView();
        Set<Long> billIds = new LinkedHashSet<>(16);
        // Only selected processes that are underway and linked to a bill count. The LinkedHashSet
        // keeps each bill once.
        QFilter filter = new QFilter("id", "in", rptTemps.stream().map(ApproveBillRptTemp::getProcessId).toArray())
                .and("status", "=", BgTaskStateEnum.UNDERWAY.getNumber()).and("approvebill", "!=", 0L);
        QueryServiceHelper.query("eb_reportprocess", "approvebill", filter.toArray()).forEach(row -> billIds.add(row.getLong("approvebill")));
        if (billIds.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("没有可撤回的报表。", "CommitCancel_0", "epm-eb-formplugin"));
            return;
        }
        // A single bill with another status stops the whole withdrawal before anything changes.
        for (DynamicObject bill : QueryServiceHelper.query("eb_approvebill", "id, billstatus", new QFilter("id", "in", billIds).toArray())) {
            if (!"B".equals(bill.getString("billstatus"))) {
                view.showTipNotification(ResManager.loadKDString("审批单已审批完成，无法撤回。", "CommitCancel_1", "epm-eb-formplugin"));
                return;
            }
        }
        OperationResult result = OperationServiceHelper.executeOperate("unsubmit", "eb_approvebill", billIds.toArray(), OperateOption.create());
        // From here on, only bills that unsubmitted successfully are reset and deleted.
        billIds.retainAll(result.getSuccessPkIds());
        for (Long billId : billIds) {
            // The update resets every report process linked to the bill, not only the selected
            // ones.
            DB.execute(DBRoute.of("epm"), "update t_eb_reportprocess set fstatus = ?, fapprovebill = 0 where fapprovebill = ?",
                    new Object[]{BgTaskStateEnum.INCOMPLETE.getNumber(), billId});
        }
        DeleteServiceHelper.delete("eb_approvebill", new QFilter("id", "in", billIds).toArray());
        // On partial failure, the successful bills are already reset and deleted by the time the
        // result is shown.
        if (!result.isSuccess()) {
            view.showOperationResult(result);
            return;
        }
        view.showSuccessNotification(ResManager.loadKDString("撤回成功。", "CommitCancel_2", "epm-eb-formplugin"));
    }
}
