/*
 * Base command for submitting or withdrawing reports from the task execution page, with the button
 * key supplied by subclasses. doExecute reads the selection from the page cache, either the open
 * report or the checked list. For key uncommit it hands the selection to CommitCancel. For any
 * other key it keeps only reports still incomplete and builds an ApproveBillSubMitInfo. Model,
 * org, source, business model and period data come from the first report's task list. It then
 * either flags the cache for an excel source or opens the range selection dialog with that info,
 * and finally writes an operation log.
 */
package kd.epm.eb.formplugin.approveBill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.approveBill.Entity.ApproveBillRptTemp;
import kd.epm.eb.common.approveBill.Entity.ApproveBillSubMitInfo;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.reportprocess.helper.BgTaskProcessHelper;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.OperationLogUtil;
import kd.epm.eb.formplugin.task.command.BgTaskExecuteCommand;
import kd.epm.eb.formplugin.task.command.IBgTaskExecutePlugin;

/**
 * 报表提交命令：取所选报表生成审批单信息，在维度范围选择（bgm_dimrangeselect）中生成并提交审批单；
 * 按钮 uncommit 为撤回
 */
public abstract class CommitCommandBGM extends BgTaskExecuteCommand {

    /**
     * uncommit selects withdrawal and any other value selects submission. The key also serves as
     * the dialog's close callback action id.
     */
    protected final String key;

    protected CommitCommandBGM(String key) {
        this.key = key;
    }

    @Override
    public void doExecute(IBgTaskExecutePlugin formPlugin) {
        if ("uncommit".equals(key)) {
            Collection<ApproveBillRptTemp> rptTemps = getRptTemps();
            // A null selection has already been reported to the user by getRptTemps.
            if (rptTemps != null) {
                getCommitCancelPlugin(formPlugin).cancelCommit(rptTemps);
            }
            return;
        }
        Collection<ApproveBillRptTemp> rptTemps = getRptTemps();
        if (rptTemps == null) {
            return;
        }
        List<ApproveBillRptTemp> toCommit = rptTemps.stream()
                .filter(rpt -> BgTaskStateEnum.INCOMPLETE.getNumber().equals(rpt.getStatus())).collect(Collectors.toList());
        if (toCommit.isEmpty()) {
            formView.showTipNotification(ResManager.loadKDString("没有可提交的报表。", "CommitCommandBGM_0", "epm-eb-formplugin"));
            return;
        }
        ApproveBillSubMitInfo info = getApproveBillParams(key, toCommit);
        // When the page cache marks the source as excel, no dialog opens; only the isexcelkip flag
        // is set.
        if ("excel".equals(pageCache.get("sourceFrom"))) {
            pageCache.put("isexcelkip", "1");
        } else {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bgm_dimrangeselect");
            // The info object is passed byte-serialized as the custom parameter rptinfo.
            parameter.setCustomParam("rptinfo", ObjectSerialUtil.toByteSerialized(info));
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // Closing the dialog calls back the execute plugin, using the button key as the action
            // id.
            parameter.setCloseCallBack(new CloseCallBack(formPlugin, key));
            formView.showForm(parameter);
        }
        // The log is written in both branches and counts only the reports kept for commit.
        writeLog(ResManager.loadKDString("提交", "CommitCommandBGM_1", "epm-eb-formplugin"),
                ResManager.loadResFormat("提交报表%1张。", "CommitCommandBGM_2", "epm-eb-formplugin", toCommit.size()), formView);
    }

    /**
     * 所选的报表；为空时已提示，不再继续
     */
    protected Collection<ApproveBillRptTemp> getRptTemps() {
        // A cached current_report_id means a single open report; otherwise the checked list is
        // used.
        Collection<ApproveBillRptTemp> rptTemps = pageCache.get("current_report_id") != null
                ? getBGMSelectedTempRPTFromViewSingle(pageCache) : getBGMSelectedTempRPTFromViewBatch(formView);
        if (rptTemps.isEmpty()) {
            formView.showTipNotification(ResManager.loadKDString("请选择需要提交的报表。", "CommitCommandBGM_3", "epm-eb-formplugin"));
            return null;
        }
        return rptTemps;
    }

    /**
     * 当前打开的报表
     */
    protected Collection<ApproveBillRptTemp> getBGMSelectedTempRPTFromViewSingle(IPageCache pageCache) {
        return BgTaskProcessHelper.queryRptTemps(new QFilter("id", "=", Long.valueOf(pageCache.get("current_report_id"))).toArray());
    }

    /**
     * 报表列表中勾选的报表（页面缓存 selectReportIds）
     */
    @SuppressWarnings("unchecked")
    protected Collection<ApproveBillRptTemp> getBGMSelectedTempRPTFromViewBatch(IFormView formView) {
        String ids = formView.getPageCache().get("selectReportIds");
        if (ids == null) {
            // No cached selection gives an empty list, which getRptTemps turns into a prompt.
            return new ArrayList<>();
        }
        // selectReportIds holds a JSON array of report ids.
        return BgTaskProcessHelper.queryRptTemps(new QFilter("id", "in", SerializationUtils.fromJsonString(ids, List.class)).toArray());
    }

    /**
     * 所选节点（页面缓存 selectNode），无则为空
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> getSelectNodes() {
        String node = pageCache.get("selectNode");
        return node == null ? null : SerializationUtils.fromJsonString(node, Map.class);
    }

    protected ApproveBillSubMitInfo getApproveBillParams(String key, Collection<ApproveBillRptTemp> rptTemps) {
        ApproveBillSubMitInfo info = new ApproveBillSubMitInfo();
        info.setModelId(formPlugin.getModelId());
        info.setRptTemps(new ArrayList<>(rptTemps));
        // Example: reports of orgs 10, 10 and 20 give two distinct orgs, so orgId stays null.
        // Reports all from org 10 give 10.
        List<Long> orgIds = rptTemps.stream().map(ApproveBillRptTemp::getEntityId).distinct().collect(Collectors.toList());
        info.setOrgId(orgIds.size() == 1 ? orgIds.get(0) : null);
        DynamicObject taskList = queryTaskList(info);
        // The task list id becomes the source, or 0 when no task list is found.
        info.setSource(taskList == null ? 0L : taskList.getLong("id"), "1");
        // getBizModelId and the period step each query the task list again.
        getBizModelId(info);
        getPeiodVersionDataTypeInfoBatch(info);
        return info;
    }

    /**
     * 期间、版本、数据类型取报表所在任务列表的
     */
    protected void getPeiodVersionDataTypeInfoBatch(ApproveBillSubMitInfo bgmBill) {
        DynamicObject taskList = queryTaskList(bgmBill);
        if (taskList != null) {
            bgmBill.setPeriodVersionDataType(taskList.getLong("year"), taskList.getLong("version"), taskList.getLong("datatype"));
        }
    }

    /**
     * 期间、版本、数据类型取第一张报表的
     */
    protected void getPeiodVersionDataTypeInfoSingle(ApproveBillSubMitInfo bgmBill) {
        // Uses the first report's process, so at least one report is needed, and an unknown
        // process id yields a null row.
        DynamicObject process = QueryServiceHelper.queryOne("eb_reportprocess", "year, version, datatype",
                new QFilter("id", "=", bgmBill.getRptTemps().get(0).getProcessId()).toArray());
        bgmBill.setPeriodVersionDataType(process.getLong("year"), process.getLong("version"), process.getLong("datatype"));
    }

    /**
     * 业务模型取报表所在任务列表的
     */
    protected void getBizModelId(ApproveBillSubMitInfo bgmBill) {
        DynamicObject taskList = queryTaskList(bgmBill);
        // 0 is stored when no task list is found.
        bgmBill.setBizModelId(taskList == null ? 0L : taskList.getLong("bizmodel"));
    }

    private DynamicObject queryTaskList(ApproveBillSubMitInfo bgmBill) {
        // Only the first report's task is read, so reports from other task lists take this one's
        // values.
        Long taskId = bgmBill.getRptTemps().get(0).getTaskId();
        DynamicObject task = taskId == null ? null : QueryServiceHelper.queryOne("eb_task", "tasklist", new QFilter("id", "=", taskId).toArray());
        return task == null ? null : QueryServiceHelper.queryOne("eb_tasklist", "id, bizmodel, year, version, datatype",
                new QFilter("id", "=", task.getLong("tasklist")).toArray());
    }

    protected CommitCancel getCommitCancelPlugin(IBgTaskExecutePlugin formPlugin) {
        // A new CommitCancel is built on each call around the execute plugin, which must also pass
        // CommitCancel's form plugin cast.
        return new CommitCancel(formPlugin);
    }

    public void writeLog(String opName, String opDescription, IFormView formView) {
        // The entry is filed under app eb and the current form's id.
        OperationLogUtil.log("eb", formView.getFormShowParameter().getFormId(), opName, opDescription);
    }
}
