/*
 * Reads, creates and deletes report process rows of eb_reportprocess and links them to approval
 * bills, working through a single shared instance that holds no state. Requests come in two forms:
 * task requests name a task, organization and template, and their template and entity list is
 * null; plan requests name a year, data type and version plus template and entity ranges.
 * saveReportProcess and the task branch of deleteReportProcess match rows on task, entity and
 * template. The plan-based methods widen each entity to its organization range through the model
 * cache before they filter.
 */
package kd.epm.eb.common.reportprocess.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Triple;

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
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;

/**
 * 报表流程查询服务
 */
public class ReportProcessAggService {

    /**
     * Created eagerly when the class loads; the service has no fields, so every caller shares this
     * one object.
     */
    private static final ReportProcessAggService instance = new ReportProcessAggService();

    public static ReportProcessAggService getInstance() {
        return instance;
    }

    /**
     * 按体系、期间、数据类型、版本及模板与组织查询报表流程
     */
    public List<ReportProcess> getReportProcessList(List<BaseRptProcessRequest> requests) {
        // One query runs for each template and entity pair of each request, and results are
        // appended without de-duplication, so a process matched by two pairs appears twice.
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

    /**
     * A later process with the same combination key overwrites an earlier one, so the map can hold
     * fewer entries than the list.
     */
    public Map<String, ReportProcess> convertReportProcessListToCombinationMap(List<ReportProcess> processes) {
        Map<String, ReportProcess> map = new HashMap<>(16);
        processes.forEach(p -> map.put(p.getCombinationKey(), p));
        return map;
    }


    private static final String ENTITY = "eb_reportprocess";


    /**
     * 为每个请求生成未开始的报表流程（期间、数据类型、版本取任务所属任务列表的），已有的不重复生成；挂到任务在该组织、模板上的任务过程
     */
    public void saveReportProcess(List<BaseRptProcessRequest> requests, Long modelId) {
        for (BaseRptProcessRequest request : requests) {
            // Existence is checked per request against rows already saved, so a request repeated
            // in the list creates only one row, because each save happens before the next check.
            if (QueryServiceHelper.exists(ENTITY, filter(request, modelId))) {
                continue;
            }
            // No matching task process leaves taskprocess set to null on the new row.
            DynamicObject taskProcess = QueryServiceHelper.queryOne("eb_taskprocess", "id", new QFilter[]{
                    new QFilter("model", "=", modelId), new QFilter("task", "=", request.getTaskId()), new QFilter("org", "=", request.getEntityId()),
                    new QFilter("template", "=", request.getTemplateId())});
            // Year, data type and version come from the task's task list; when the task is not
            // found they stay unset.
            DynamicObject taskList = QueryServiceHelper.queryOne("eb_task", "tasklist.year as year, tasklist.datatype as datatype, tasklist.version as version",
                    new QFilter("id", "=", request.getTaskId()).toArray());
            DynamicObject process = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            process.set("model", modelId);
            process.set("task", request.getTaskId());
            if (taskList != null) {
                process.set("year", taskList.get("year"));
                process.set("datatype", taskList.get("datatype"));
                process.set("version", taskList.get("version"));
            }
            process.set("entity", request.getEntityId());
            process.set("template", request.getTemplateId());
            process.set("taskprocess", taskProcess == null ? null : taskProcess.get("id"));
            process.set("status", BgTaskStateEnum.INCOMPLETE.getNumber());
            // Each row is saved on its own, which lets the next existence check see it.
            SaveServiceHelper.save(new DynamicObject[]{process});
        }
    }

    /**
     * 删除请求的报表流程：任务请求按任务、组织、模板；方案请求按期间、数据类型、版本及模板与组织范围
     */
    public void deleteReportProcess(List<BaseRptProcessRequest> requests, Long modelId) {
        for (BaseRptProcessRequest request : requests) {
            // A null template and entity list marks a task request, which is deleted by task,
            // entity and template alone.
            if (request.getTemplateEntities() == null) {
                DeleteServiceHelper.delete(ENTITY, filter(request, modelId));
                continue;
            }
            for (TemplateEntityDto dto : request.getTemplateEntities()) {
                DeleteServiceHelper.delete(ENTITY, filter(request, dto, modelId));
            }
        }
    }

    /**
     * 编制方案的删除请求：每个期间、数据类型、版本一个，含全部模板与组织范围
     */
    public List<BaseRptProcessRequest> createDeleteRptProcessRequest(Long orgViewId, Long modelId, List<Triple<Long, Long, Long>> yearDataTypeVersions,
            List<Triple<Long, Long, Integer>> templateOrgRanges) {
        // Each triple is passed in order to TemplateEntityDto, and this one list is shared by
        // every request built below.
        List<TemplateEntityDto> dtos = new ArrayList<>(templateOrgRanges.size());
        templateOrgRanges.forEach(t -> dtos.add(new TemplateEntityDto(t.getLeft(), t.getMiddle(), t.getRight())));
        List<BaseRptProcessRequest> requests = new ArrayList<>(yearDataTypeVersions.size());
        for (Triple<Long, Long, Long> pdv : yearDataTypeVersions) {
            // A null organization view becomes 0L, and one request is built per year, data type
            // and version triple.
            requests.add(new BaseRptProcessRequest(modelId, orgViewId == null ? 0L : orgViewId, pdv.getLeft(), pdv.getMiddle(), pdv.getRight(), dtos));
        }
        return requests;
    }

    /**
     * 报表已进入审批单的模板与组织范围；onlySubmitted 时只算已提交（非暂存）的审批单
     */
    public Set<TemplateEntityDto> checkRequestHasApproveBill(List<BaseRptProcessRequest> requests, Long modelId, boolean onlySubmitted) {
        Set<TemplateEntityDto> result = new HashSet<>(16);
        for (BaseRptProcessRequest request : requests) {
            for (TemplateEntityDto dto : request.getTemplateEntities()) {
                // filter(request, dto, modelId) chains every condition onto one QFilter, so
                // element 0 holds all of them; approvebill != 0 keeps only rows linked to a bill.
                QFilter[] filters = {filter(request, dto, modelId)[0], new QFilter("approvebill", "!=", 0L)};
                for (DynamicObject row : QueryServiceHelper.query(ENTITY, "approvebill", filters)) {
                    // With onlySubmitted false, any linked bill counts; otherwise the bill must
                    // exist with billstatus other than "A". The set holds each pair once, even
                    // when several rows or bills match it.
                    if (!onlySubmitted || QueryServiceHelper.exists("eb_approvebill",
                            new QFilter[]{new QFilter("id", "=", row.getLong("approvebill")), new QFilter("billstatus", "!=", "A")})) {
                        result.add(dto);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 期间、数据类型、版本下模板在组织范围内各组织（组织视图中）的报表流程
     */
    private static QFilter[] filter(BaseRptProcessRequest request, TemplateEntityDto dto, Long modelId) {
        // Entity members are resolved in the request's organization view through the model cache.
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(modelId);
        String entity = SysDimensionEnum.Entity.getNumber();
        Member org = cache.getMember(entity, request.getOrgViewId(), dto.getEntityId());
        Set<Long> orgIds = new HashSet<>(16);
        // The entity itself is always kept, even when the cache does not know it. For example,
        // entity 100 whose range yields members 101 and 102 gives {100, 101, 102}.
        orgIds.add(dto.getEntityId());
        // The range is expanded only when the member exists in the view and a range is given;
        // otherwise the filter covers just the single entity.
        if (org != null && dto.getEntityRange() != null) {
            cache.getMember(entity, request.getOrgViewId(), org.getNumber(), dto.getEntityRange()).forEach(m -> orgIds.add(m.getId()));
        }
        QFilter filter = new QFilter("model", "=", modelId);
        filter.and("year", "=", request.getYearId());
        filter.and("datatype", "=", request.getDataTypeId());
        filter.and("version", "=", request.getVersionId());
        filter.and("template", "=", dto.getTemplateId());
        filter.and("entity", "in", orgIds);
        return filter.toArray();
    }

    /**
     * Task-request match: model, task, entity and template as four separate filters.
     */
    private static QFilter[] filter(BaseRptProcessRequest request, Long modelId) {
        return new QFilter[]{new QFilter("model", "=", modelId), new QFilter("task", "=", request.getTaskId()),
                new QFilter("entity", "=", request.getEntityId()), new QFilter("template", "=", request.getTemplateId())};
    }
}
