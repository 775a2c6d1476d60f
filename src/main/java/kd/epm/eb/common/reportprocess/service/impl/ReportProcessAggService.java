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
}
