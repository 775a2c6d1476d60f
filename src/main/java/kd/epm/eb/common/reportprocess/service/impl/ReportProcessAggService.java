package kd.epm.eb.common.reportprocess.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.enums.BgTaskStateEnum;

/**
 * 报表流程查询服务
 */
public class ReportProcessAggService {

    private static final ReportProcessAggService instance = new ReportProcessAggService();

    public static ReportProcessAggService getInstance() {
        return instance;
    }

    /**
     * 按体系、期间、数据类型、版本及模板与组织查询报表流程
     */
    public List<ReportProcess> getReportProcessList(List<BaseRptProcessRequest> requests) {
        List<ReportProcess> result = new ArrayList<>(16);
        for (BaseRptProcessRequest request : requests) {
            for (TemplateEntityDto dto : request.getTemplateEntities()) {
                QFilter filter = new QFilter("model", "=", request.getModelId());
                filter.and("year", "=", request.getYearId());
                filter.and("datatype", "=", request.getDataTypeId());
                filter.and("version", "=", request.getVersionId());
                filter.and("template", "=", dto.getTemplateId());
                filter.and("entity", "=", dto.getEntityId());
                for (DynamicObject row : QueryServiceHelper.query("eb_reportprocess", "id, model, template, entity, year, datatype, version", filter.toArray())) {
                    result.add(new ReportProcess(row.getLong("id"), row.getLong("model"), row.getLong("template"), row.getLong("entity"),
                            row.getLong("year"), row.getLong("datatype"), row.getLong("version")));
                }
            }
        }
        return result;
    }

    public Map<String, ReportProcess> convertReportProcessListToCombinationMap(List<ReportProcess> processes) {
        Map<String, ReportProcess> map = new HashMap<>(16);
        processes.forEach(p -> map.put(p.getCombinationKey(), p));
        return map;
    }


    private static final String ENTITY = "eb_reportprocess";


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
