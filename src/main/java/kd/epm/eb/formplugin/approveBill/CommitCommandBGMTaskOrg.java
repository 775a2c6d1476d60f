/*
 * Commits by organization during task execution. Once a tree node is selected, the reports come
 * from a ListPanelDraw built from the current task, organization and filter held in the page
 * cache.
 */
package kd.epm.eb.formplugin.approveBill;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.approveBill.Entity.ApproveBillRptTemp;
import kd.epm.eb.formplugin.task.BgTaskExecutePlugin;
import kd.epm.eb.formplugin.task.command.ListPanelDraw;

/**
 * 任务按组织提交：所选组织节点（任务列表_任务_组织）在报表列表中的全部报表
 */
public class CommitCommandBGMTaskOrg extends CommitCommandBGM {

    public CommitCommandBGMTaskOrg(String key) {
        super(key);
    }

    @Override
    protected Collection<ApproveBillRptTemp> getRptTemps() {
        if (getTaskList() == null) {
            formView.showTipNotification(ResManager.loadKDString("请选择组织。", "CommitCommandBGMReportOrg_0", "epm-eb-formplugin"));
            return null;
        }
        return getListPanelDraw().getReports();
    }

    /**
     * 所选节点的任务列表
     */
    protected String getTaskList() {
        Map<String, Object> node = getSelectNodes();
        // The first part of the node id, e.g. "7_8_9" gives "7"; null when no node is selected.
        return node == null ? null : ((String) node.get("id")).split("_")[0];
    }

    protected ListPanelDraw getListPanelDraw() {
        // Casts the host plugin to BgTaskExecutePlugin, so this command works only on that page.
        return new ListPanelDraw(formPlugin.getModelId(), ((BgTaskExecutePlugin) formPlugin).getUserRole(),
                pageCache.get("current_taskp"), pageCache.get("current_org"), pageCache.get("current_task"),
                pageCache.get("filterCache"), formView, true);
    }
}
