/*
 * Loads report processes by id through a single shared instance, and also reads each process's
 * organization view from its linked task process in the same query.
 */
package kd.epm.eb.common.reportprocess.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;

/**
 * 报表流程服务
 */
public class ReportProcessServiceImpl {

    private static final ReportProcessServiceImpl INSTANCE = new ReportProcessServiceImpl();

    public static ReportProcessServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 按 id 取报表流程，组织视图取其任务过程的组织视图
     */
    public List<ReportProcess> getReportProcess(List<Long> ids) {
        // Capacity follows the id count, but ids that match no row add nothing, so the result can
        // be shorter.
        List<ReportProcess> result = new ArrayList<>(ids.size());
        // entityview is read through the taskprocess reference and aliased, so it arrives in the
        // same row as the process's own fields.
        for (DynamicObject row : QueryServiceHelper.query("eb_reportprocess",
                "id,model,template,entity,year,datatype,version,taskprocess.entityview as entityview", new QFilter("id", "in", ids).toArray())) {
            ReportProcess process = new ReportProcess(row.getLong("id"), row.getLong("model"), row.getLong("template"), row.getLong("entity"),
                    row.getLong("year"), row.getLong("datatype"), row.getLong("version"));
            process.setEntityViewId(row.getLong("entityview"));
            result.add(process);
        }
        return result;
    }
}
