/*
 * Reads report process rows of the eb_reportprocess entity for tasks, either as a map from process
 * id to status or as report entries to submit for approval; both methods issue one query each and
 * keep no state.
 */
package kd.epm.eb.common.reportprocess.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.approveBill.Entity.ApproveBillRptTemp;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * 任务中报表流程的查询
 */
public class BgTaskProcessHelper {

    private static final String ENTITY = "eb_reportprocess";

    /**
     * 按条件取报表流程的状态（报表流程 id → 状态）放入 statusMap；没有报表时为真，调用方不再继续
     */
    public static boolean loadReportProcessStatus(Long modelId, QFBuilder builder, Map<String, String> statusMap) {
        // The model condition is appended to the caller's builder itself, so the builder keeps it
        // after this call returns.
        builder.add("model", "=", modelId);
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "id, status", builder.toArray())) {
            statusMap.put(row.getString("id"), row.getString("status"));
        }
        // True when the map is still empty after the query; rows that were already in the map
        // before the call also count as content.
        return statusMap.isEmpty();
    }

    /**
     * 按条件取报表流程，作为提交审批的报表
     */
    public static List<ApproveBillRptTemp> queryRptTemps(QFilter[] filters) {
        List<ApproveBillRptTemp> rptTemps = new ArrayList<>(16);
        // Rows come sorted by id, so the returned list follows id order.
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "id, template, entity, task, taskprocess, status", filters, "id")) {
            rptTemps.add(new ApproveBillRptTemp(row.getLong("id"), row.getLong("template"), row.getLong("entity"), row.getLong("task"),
                    row.getLong("taskprocess"), row.getString("status")));
        }
        return rptTemps;
    }
}
