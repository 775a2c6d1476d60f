/*
 * Runs the check for disabled tasks before a task operation.
 */
package kd.epm.eb.formplugin.task.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 任务执行的公共检查
 */
public class BgTaskExecuteHelper {

    /**
     * 已禁用任务的名称，以“、”连接；没有时为空串
     */
    public static String isTaskClosed(Set<Long> taskIds) {
        List<String> names = new ArrayList<>(16);
        // Null or empty ids skip the query and give an empty string.
        if (taskIds != null && !taskIds.isEmpty()) {
            // Tasks whose enable field is "0" count as disabled; their names come back ordered by
            // id and joined, for example "A、B".
            QFilter[] filters = {new QFilter("id", "in", taskIds), new QFilter("enable", "=", "0")};
            for (DynamicObject task : QueryServiceHelper.query("eb_task", "name", filters, "id")) {
                names.add(task.getString("name"));
            }
        }
        return String.join("、", names);
    }
}
