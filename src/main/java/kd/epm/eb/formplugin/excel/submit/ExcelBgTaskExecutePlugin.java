/*
 * Adapts the budget task-execution form plugin to submissions that come from Excel, where the
 * current reports, task lists and button come from an ExcelReportSubMitParams object rather than
 * from the form's tree and grid. The constructor receives the spread container, the submit
 * parameters and the open-report parameters, and the overrides read these instead of view state.
 * Report processing is built lazily from the page-cache report type. Task ids are resolved from
 * the Excel report lists by querying eb_task. The org-commit button runs a permission and
 * closed-task check before the Excel org command executes against this plugin.
 */
package kd.epm.eb.formplugin.excel.submit;

import com.alibaba.fastjson.JSON;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.ebcommon.common.util.QFBuilder;
import kd.epm.eb.common.enums.BgTemplateTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.formplugin.excel.excelEntity.report.ExcelOpenReportParams;
import kd.epm.eb.formplugin.excel.excelEntity.report.ExcelReportList;
import kd.epm.eb.formplugin.excel.excelEntity.submit.ExcelReportSubMitParams;
import kd.epm.eb.formplugin.excel.report.ExcelDynamicReportProcess;
import kd.epm.eb.formplugin.excel.report.ExcelFixReportProcess;
import kd.epm.eb.formplugin.excel.report.ExcelSpreadContainer;
import kd.epm.eb.formplugin.task.BgTaskExecutePlugin;
import kd.epm.eb.formplugin.task.command.BgTaskExecuteHelper;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;
import kd.epm.eb.spread.template.ITemplateModel;

/**
 * 描述：Excel提交
 */
public class ExcelBgTaskExecutePlugin extends BgTaskExecutePlugin {

    /**
     * Passed to the report processes and the org-commit audit-name lookup; itemClick also copies
     * the "isexcelkip" flag into its operate map.
     */
    private ExcelSpreadContainer spreadContainer;

    /**
     * Source of the report lists, subtask numbers and button name used by getTaskIds and by every
     * commit command this plugin creates.
     */
    private ExcelReportSubMitParams reportSubmitParams;
    private ExcelOpenReportParams openReportParams;

    public ExcelReportSubMitParams getReportSubmitParams() {
        return reportSubmitParams;
    }

    public void setReportSubmitParams(ExcelReportSubMitParams reportSubmitParams) {
        this.reportSubmitParams = reportSubmitParams;
    }

    public ExcelBgTaskExecutePlugin(ExcelSpreadContainer spreadContainer, ExcelReportSubMitParams reportSubmitParams, ExcelOpenReportParams openReportParams) {
        this.spreadContainer = spreadContainer;
        this.reportSubmitParams = reportSubmitParams;
        this.openReportParams = openReportParams;
    }

    @Override
    public ITemplateModel getTemplateModel() {
        ITemplateModel templateModel = super.getTemplateModel();
        // A null openReportParams clears the model id on the base template model instead of
        // keeping the base value.
        templateModel.setModelId(openReportParams == null ? null : Long.valueOf(openReportParams.getBaseInfo().getModelId()));
        return templateModel;
    }

    private static final Log log = LogFactory.getLog(ExcelBgTaskExecutePlugin.class);

    @Override
    public AbstractReportPlugin getReportProcessPlugin() {
        // Built once and then reused; abstractReportPlugin is the inherited field.
        if(abstractReportPlugin==null){
            String rpt_type = null;
            // With no "current_rpt_type" in the page cache nothing is built or cached, so a later
            // call tries again.
            if((rpt_type=this.getPageCache().get("current_rpt_type"))== null){
                return null;
            }
            // Only the dynamic and EBFIX template types get a process; any other type returns
            // null.
            if(BgTemplateTypeEnum.DYNAMIC.getNumber().equals(rpt_type)){
                //动态报表
                abstractReportPlugin = new ExcelDynamicReportProcess(this.openReportParams, this.spreadContainer);
            }else if(BgTemplateTypeEnum.EBFIX.getNumber().equals(rpt_type)){
                //定段式报表
                abstractReportPlugin = new ExcelFixReportProcess(this.openReportParams, this.spreadContainer);
            }else{
                return null;
            }
        }
        // Runs on every call, including when a cached instance is returned, so the process page
        // cache always carries "sourceFrom" = "excel".
        abstractReportPlugin.getPageCache().put("sourceFrom", "excel");
        return abstractReportPlugin;
    }

    /**
     * Overridden with an empty body, so the base class tree-node click handling does not run here.
     */
    @Override
    public void fireCurrTreeNodeClick() {
    }

    protected void showExamineReportListPanel(boolean isShowExamineReportListPanel){
    }

    /**
     * Empty override, so the base after-cancel-commit handling is skipped.
     */
    @Override
    protected void afterCancelCommit() {
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt){
        // Shows the success message on every closed callback, whatever the event carries.
        getView().showSuccessNotification(ResManager.loadKDString("提交成功", "ExcelBgTaskExecutePlugin_1", "epm-eb-formplugin"));
    }


    /**
     * Returns an empty set when there are no submit parameters, or when the report lists give no
     * task-list id and no subtask number, because no query runs then.
     */
    @Override
    protected Set<Long> getTaskIds() {
        Set<Long> returns = new HashSet<>(16);
        Set<Long> taskListIds = new HashSet<>(16);
        Set<String> subTasks = new HashSet<>(16);
        if(this.reportSubmitParams!=null){
            List<ExcelReportList> lists = reportSubmitParams.getExcelReportLists();
            if(lists!=null) {
                // Duplicates collapse in the sets. For example, two lists under parent 10 with
                // subtask numbers "A" and null give task lists {10} and subtasks {"A"}.
                lists.forEach(item -> taskListIds.add(item.getBaseInfo().getParentId()));
                lists.forEach(item -> {if (item.getBaseInfo().getSubTaskNumber()!=null) {subTasks.add(item.getBaseInfo().getSubTaskNumber());} });
            }
            log.info("submitReport_ExcelsubTask_number:"+ JSON.toJSONString(subTasks));
            QFBuilder builder = new QFBuilder();
            if(taskListIds!=null && taskListIds.size()>0){
                builder.add( new QFilter("tasklist.id", "in", taskListIds));//按任务组
            }
            if(subTasks!=null && subTasks.size()>0){
                builder.add( new QFilter("number", "in", subTasks));//按填报任务
            }
            // Both filters go into the same builder when both sets have entries; the matching
            // eb_task ids are read through loadFromCache.
            if(builder.size()>0){
                Map<Object, DynamicObject> tasks = BusinessDataServiceHelper.loadFromCache("eb_task", "id",builder.toArray());
                tasks.values().forEach(item -> returns.add(item.getLong("id")) );
            }
        }
        log.info("submitReport_ExcelsubTask:"+ JSON.toJSONString(returns));
        return returns;
    }

    @Override
    protected ExcelCommitCommandBGMTask getCommitPlugin(String key) {
        // The key is ignored; the command is always the Excel task command built from the submit
        // parameters.
        return new ExcelCommitCommandBGMTask(this.reportSubmitParams);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Cleared before super.itemClick so a flag left by an earlier click cannot be copied to
        // the spread container below.
        getPageCache().remove("isexcelkip");
        // Put before the base handler runs so that it already sees the Excel origin.
        getPageCache().put("sourceFrom", "excel");
        super.itemClick(evt);
        switch (evt.getItemKey()){
            case "orgcommit":
                if(this.orgCommitCheck()) {
                    // The audit name is looked up before the org command executes, and the command
                    // runs only if the check passed.
                    ExcelReportSubMitCommon.getOrgCommitAuditName(this.getModelId(), spreadContainer);
                    new ExcelCommitCommandBGMTaskOrg(this.reportSubmitParams).execute(this);
                } break;
            default: break;
        }
        // Only the value "1", set during this click, is forwarded to the spread container.
        if("1".equals(getPageCache().get("isexcelkip"))){
            spreadContainer.getOperateMaps().put("isexcelkip",getPageCache().get("isexcelkip"));
        }
    }

    private boolean orgCommitCheck(){
        IModelCacheHelper modelCacheHelper = this.getIModelCacheHelper();
        // Requires numeric "current_org" and "current_taskp" entries in the page cache;
        // Long.valueOf and Long.parseLong throw on a missing or non-numeric value.
        Member member = modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(), Long.valueOf(getPageCache().get("current_org")));
        long bizModel = getBizModelByTaskPack(Long.parseLong(getPageCache().get("current_taskp")));

        Set<Long> permMembIds = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Entity.getNumber(), getModelId(), bizModel, DimMembPermType.WRITE, true);
        // A null permission set skips the write check; otherwise the current org must be among the
        // writable entity members.
        if (permMembIds != null && !permMembIds.contains(member.getId())) {
            this.getView().showMessage(ResManager.loadKDString("当前用户没有该组织的写权限", "BgTaskExecutePlugin_89", "epm-eb-formplugin"));
            return false;
        }

        // 检查是否有任务被关闭
        String closeTaskNameStr = BgTaskExecuteHelper.isTaskClosed(this.getTaskIds());
        // The closed-task check uses the Excel-derived ids from getTaskIds, and any closed task
        // names block the commit.
        if(StringUtils.isNotEmpty(closeTaskNameStr)){
            this.getView().showErrorNotification(ResManager.loadResFormat("任务【%1】已禁用，无法进行此操作。", "SaveCommand_2", "epm-eb-formplugin", new Object[]{closeTaskNameStr}));
            return false;
        }

        return true;
    }
}
