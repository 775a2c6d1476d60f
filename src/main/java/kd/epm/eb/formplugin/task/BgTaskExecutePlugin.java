/*
 * Drives the task execution page. Toolbar commit and uncommit clicks are first checked for
 * disabled tasks and then handed to a commit command that runs with this plugin. The page cache
 * carries the current report, task group, task and user role, and the report plugin is rebuilt
 * whenever the cached report id changes. After an uncommit, or when a child form returns success,
 * the task tree is updated so that the report list refreshes.
 */
package kd.epm.eb.formplugin.task;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.approveBill.CommitCommandBGMTask;
import kd.epm.eb.formplugin.task.command.BgTaskExecuteHelper;
import kd.epm.eb.formplugin.task.command.IBgTaskExecutePlugin;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;
import kd.epm.eb.spread.template.ITemplateModel;

/**
 * 任务执行：按任务组、任务提交（commit）或撤回（uncommit）报表
 */
public class BgTaskExecutePlugin extends AbstractFormPlugin implements IBgTaskExecutePlugin {

    /**
     * Report plugin for the last report id seen; it is kept between calls and replaced when that
     * id changes.
     */
    protected AbstractReportPlugin abstractReportPlugin;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners("toolbarap");
    }

    public ITemplateModel getTemplateModel() {
        return getReportProcessPlugin().getTemplateModel();
    }

    /**
     * 当前打开的报表（页面缓存 current_report_id）的插件，未打开报表时为空
     */
    @Override
    public AbstractReportPlugin getReportProcessPlugin() {
        String reportId = getPageCache().get("current_report_id");
        // The held plugin is reused while the cached id equals its process id: with 42 cached and
        // a plugin for 41, a new one is built for 42. With no cached id the held plugin is
        // returned as it is, which may be null.
        if (StringUtils.isNotEmpty(reportId)
                && (abstractReportPlugin == null || !Long.valueOf(reportId).equals(abstractReportPlugin.getProcessId()))) {
            abstractReportPlugin = new BgTaskReportProcess(Long.valueOf(reportId));
        }
        return abstractReportPlugin;
    }

    /**
     * 重新点击当前任务树节点，刷新报表列表
     */
    public void fireCurrTreeNodeClick() {
        getView().updateView("tasktree");
    }

    protected void showExamineReportListPanel(boolean isShowExamineReportListPanel) {
        getView().setVisible(isShowExamineReportListPanel, "examinereportpanel");
    }

    protected void afterCancelCommit() {
        fireCurrTreeNodeClick();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Only a return value of "success" shows the notice and refreshes; any other closing is
        // ignored here.
        if ("success".equals(evt.getReturnData())) {
            getView().showSuccessNotification(ResManager.loadKDString("提交成功", "BgTaskExecutePlugin_1", "epm-eb-formplugin"));
            fireCurrTreeNodeClick();
        }
    }

    /**
     * 当前任务组（选了任务时为该任务）下的任务
     */
    protected Set<Long> getTaskIds() {
        Set<Long> taskIds = new HashSet<>(16);
        String task = getPageCache().get("current_task");
        if (StringUtils.isNotEmpty(task)) {
            // A selected task wins over the task group, and only without one are all tasks of the
            // group queried; with neither, the set is empty.
            taskIds.add(Long.valueOf(task));
        } else if (StringUtils.isNotEmpty(getPageCache().get("current_taskp"))) {
            QFilter filter = new QFilter("tasklist", "=", Long.valueOf(getPageCache().get("current_taskp")));
            QueryServiceHelper.query("eb_task", "id", filter.toArray()).forEach(row -> taskIds.add(row.getLong("id")));
        }
        return taskIds;
    }

    protected CommitCommandBGMTask getCommitPlugin(String key) {
        return new CommitCommandBGMTask(key);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Every other toolbar item is left to the superclass.
        if (!"commit".equals(key) && !"uncommit".equals(key)) {
            return;
        }
        String closeTaskNameStr = BgTaskExecuteHelper.isTaskClosed(getTaskIds());
        // A disabled task among them blocks the operation, and the names of the disabled tasks are
        // shown.
        if (StringUtils.isNotEmpty(closeTaskNameStr)) {
            getView().showErrorNotification(ResManager.loadResFormat("任务【%1】已禁用，无法进行此操作。", "SaveCommand_2", "epm-eb-formplugin",
                    new Object[]{closeTaskNameStr}));
            return;
        }
        getCommitPlugin(key).execute(this);
        // Only uncommit refreshes the tree here, right after the command has run.
        if ("uncommit".equals(key)) {
            afterCancelCommit();
        }
    }

    public IModelCacheHelper getIModelCacheHelper() {
        return ModelCacheContext.getOrCreate(getModelId());
    }

    public long getBizModelByTaskPack(long taskPackId) {
        DynamicObject taskList = QueryServiceHelper.queryOne("eb_tasklist", "bizmodel", new QFilter("id", "=", taskPackId).toArray());
        // Returns 0 when the task pack is not found.
        return taskList == null ? 0L : taskList.getLong("bizmodel");
    }

    /**
     * 当前用户的角色：supervisor 为负责人，否则为执行人
     */
    public String getUserRole() {
        String role = getPageCache().get("userRole");
        // With no cached role, the user is treated as an executor.
        return role == null ? "executor" : role;
    }
}
