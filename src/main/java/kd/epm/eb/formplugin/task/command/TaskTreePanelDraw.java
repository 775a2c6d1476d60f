/*
 * Builds a report process filter from the task tree's filter, which is cached as JSON.
 */
package kd.epm.eb.formplugin.task.command;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * 任务执行页面的任务树：按过滤条件（任务组 tasklist、任务 task）筛选报表流程
 */
public class TaskTreePanelDraw {

    private final String filterCache;

    public TaskTreePanelDraw(Long modelId, String userRole, String filterCache, IFormView view) {
        this.filterCache = filterCache;
    }

    /**
     * 任务组、任务的过滤条件；未选择时为空
     */
    @SuppressWarnings("unchecked")
    public QFilter getTaskPrecessIdQfilter() {
        // A null or empty cache means no filter at all.
        if (filterCache == null || filterCache.isEmpty()) {
            return null;
        }
        Map<String, Object> filter = SerializationUtils.fromJsonString(filterCache, Map.class);
        QFilter qFilter = null;
        // Task group and task are each optional and are joined with and when both are present:
        // {tasklist: 1, task: 2} gives task.tasklist = 1 and task = 2. With neither, the result is
        // null.
        if (filter.get("tasklist") != null) {
            qFilter = new QFilter("task.tasklist", "=", Long.valueOf(filter.get("tasklist").toString()));
        }
        if (filter.get("task") != null) {
            QFilter taskFilter = new QFilter("task", "=", Long.valueOf(filter.get("task").toString()));
            qFilter = qFilter == null ? taskFilter : qFilter.and(taskFilter);
        }
        return qFilter;
    }
}
