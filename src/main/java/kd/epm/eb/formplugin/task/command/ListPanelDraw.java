/*
 * Lists the reports shown in the task execution panel. The report ids are the keys of the status
 * map cached in the page as JSON. They are narrowed to the current task group and organization,
 * and also to the current task when one is set.
 */
package kd.epm.eb.formplugin.task.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.approveBill.Entity.ApproveBillRptTemp;
import kd.epm.eb.common.reportprocess.helper.BgTaskProcessHelper;

/**
 * 任务执行页面的报表列表：当前任务组（及任务）下当前组织的报表，状态取页面缓存 reportProcessStatusMap
 */
public class ListPanelDraw {

    private final String currentTaskp;
    private final String currentOrg;
    private final String currentTask;
    private final IFormView view;

    public ListPanelDraw(Long modelId, String userRole, String currentTaskp, String currentOrg, String currentTask, String filterCache,
                         IFormView view, boolean showPanel) {
        this.currentTaskp = currentTaskp;
        this.currentOrg = currentOrg;
        this.currentTask = currentTask;
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public List<ApproveBillRptTemp> getReports() {
        String cache = view.getPageCache().get("reportProcessStatusMap");
        // A missing status cache, task group or organization gives an empty list without any
        // query.
        if (cache == null || currentTaskp == null || currentOrg == null) {
            return new ArrayList<>();
        }
        Map<String, String> statusMap = SerializationUtils.fromJsonString(cache, Map.class);
        List<Long> ids = new ArrayList<>(statusMap.size());
        // Map keys are report ids in string form and are parsed to Long, so a non-numeric key
        // throws.
        statusMap.keySet().forEach(id -> ids.add(Long.valueOf(id)));
        QFilter filter = new QFilter("id", "in", ids).and("task.tasklist", "=", Long.valueOf(currentTaskp))
                .and("entity", "=", Long.valueOf(currentOrg));
        // An empty or null task string means no filter on the task.
        if (currentTask != null && !currentTask.isEmpty()) {
            filter.and("task", "=", Long.valueOf(currentTask));
        }
        return BgTaskProcessHelper.queryRptTemps(filter.toArray());
    }
}
