package kd.epm.eb.common.reportprocess.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;

/**
 * 报表流程的生成与删除
 */
public class ReportProcessAggService {

    private static final String ENTITY = "eb_reportprocess";

    private static final ReportProcessAggService INSTANCE = new ReportProcessAggService();

    public static ReportProcessAggService getInstance() {
        return INSTANCE;
    }

    /**
     * 为每个请求生成未开始的报表流程，已有的不重复生成；挂到任务在该组织上的任务过程
     */
    public void saveReportProcess(List<BaseRptProcessRequest> requests, Long modelId) {
        for (BaseRptProcessRequest request : requests) {
            if (QueryServiceHelper.exists(ENTITY, filter(request, modelId))) {
                continue;
            }
            DynamicObject taskProcess = QueryServiceHelper.queryOne("eb_taskprocess", "id", new QFilter[]{
                    new QFilter("model", "=", modelId), new QFilter("task", "=", request.getTaskId()), new QFilter("entity", "=", request.getEntityId())});
            DynamicObject process = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            process.set("model", modelId);
            process.set("task", request.getTaskId());
            process.set("entity", request.getEntityId());
            process.set("template", request.getTemplateId());
            process.set("taskprocess", taskProcess == null ? null : taskProcess.get("id"));
            process.set("status", BgTaskStateEnum.INCOMPLETE.getNumber());
            SaveServiceHelper.save(new DynamicObject[]{process});
        }
    }

    public void deleteReportProcess(List<BaseRptProcessRequest> requests, Long modelId) {
        for (BaseRptProcessRequest request : requests) {
            DeleteServiceHelper.delete(ENTITY, filter(request, modelId));
        }
    }

    private static QFilter[] filter(BaseRptProcessRequest request, Long modelId) {
        return new QFilter[]{new QFilter("model", "=", modelId), new QFilter("task", "=", request.getTaskId()),
                new QFilter("entity", "=", request.getEntityId()), new QFilter("template", "=", request.getTemplateId())};
    }
}
