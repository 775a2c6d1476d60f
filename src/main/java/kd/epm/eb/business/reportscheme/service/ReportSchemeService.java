/*
 * Reads and writes report schemes and the records that assign budget templates or apply templates
 * to organizations within a scheme. saveScheme writes the scheme row and all its assignment
 * records in one save call. The record delete and record query share one filter builder, so a
 * query with given template and org sets returns exactly the rows the matching delete would
 * remove. The other methods answer lookups by model: the highest sequence, duplicate field values,
 * existing apply bills and a map of templates by id. One stateless instance is obtained through
 * getInstance.
 */
package kd.epm.eb.business.reportscheme.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.reportscheme.entity.TebScheme;
import kd.epm.eb.business.reportscheme.entity.TebTemplateAssignOrg;

/**
 * 编制方案服务：方案（eb_rptscheme）及其模板分配组织记录（eb_templateorg）的读写
 */
public class ReportSchemeService {
    private static final String SCHEME = "eb_rptscheme";
    private static final String RECORD = "eb_templateorg";
    /**
     * Fields returned by the record query. It carries number and name for both the budget template
     * and the apply template, since a record may point at either.
     */
    private static final String RECORD_FIELDS = "id,templatetype,template.id,template.number,template.name,applytemplate.id,"
            + "applytemplate.number,applytemplate.name,org.id,org.number,orgrange,allocatetime";
    private static final ReportSchemeService INSTANCE = new ReportSchemeService();

    public static ReportSchemeService getInstance() {
        return INSTANCE;
    }

    /**
     * 保存方案及其分配记录；已有方案保留创建人、创建时间与序号
     */
    public void saveScheme(TebScheme scheme, boolean isNew) {
        // An existing scheme is loaded in full first, so fields not set below keep their stored
        // values. A new scheme takes the caller's id as its primary key.
        DynamicObject obj = isNew ? BusinessDataServiceHelper.newDynamicObject(SCHEME) : BusinessDataServiceHelper.loadSingle(scheme.getId(), SCHEME);
        obj.set("id", scheme.getId());
        obj.set("number", scheme.getNumber());
        obj.set("name", scheme.getName());
        obj.set("applyscope", scheme.getApplyscope());
        obj.set("bizrange", scheme.getBizRangeId());
        obj.set("status", scheme.getStatus());
        obj.set("description", scheme.getDescription());
        obj.set("modifier", scheme.getModifierId());
        obj.set("modifytime", scheme.getModifyTime());
        obj.set("model", scheme.getModelId());
        obj.set("orgview", scheme.getOrgViewId());
        // Creator, create time and sequence are written only for new schemes, which keeps the
        // stored values when an existing scheme is saved.
        if (isNew) {
            obj.set("creator", scheme.getCreatorId());
            obj.set("createtime", scheme.getCreateTime());
            obj.set("seq", scheme.getSeq());
        }
        List<DynamicObject> objs = new ArrayList<>(16);
        objs.add(obj);
        for (TebTemplateAssignOrg record : scheme.getAllocateRecords()) {
            // Each record is built as a fresh object carrying the record's own id and the scheme
            // id, not loaded from the database.
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(RECORD);
            row.set("id", record.getId());
            row.set("scheme", scheme.getId());
            row.set("templatetype", record.getTemplateType());
            row.set("template", record.getTemplateId());
            row.set("applytemplate", record.getApplyTemplateId());
            row.set("org", record.getOrgId());
            row.set("orgrange", record.getOrgRange());
            row.set("allocator", record.getUserId());
            row.set("allocatetime", record.getTime());
            row.set("seq", record.getSeq());
            objs.add(row);
        }
        // The scheme and its records are saved in one call, with the scheme first in the array.
        SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
    }

    public void deleteRecordById(List<Long> ids) {
        DeleteServiceHelper.delete(RECORD, new QFilter("id", "in", ids).toArray());
    }

    /**
     * 删除方案的全部分配记录
     */
    public void deleteRecord(Long schemeId) {
        DeleteServiceHelper.delete(RECORD, new QFilter("scheme", "=", schemeId).toArray());
    }

    /**
     * 删除方案中所选模板、所选组织的分配记录；集合为空时不按其过滤
     */
    public void deleteRecordByIdTemplateIdAndOrgId(Long schemeId, Set<Long> templateIds, Set<Long> orgIds) {
        DeleteServiceHelper.delete(RECORD, recordFilters(schemeId, templateIds, orgIds));
    }

    /**
     * 方案中所选模板、所选组织的分配记录，按分配顺序；集合为空时不按其过滤
     */
    public DynamicObjectCollection queryReocrdBySchemeIdTemplateIdAndOrgId(Long schemeId, Set<Long> templateIds, Set<Long> orgIds) {
        return QueryServiceHelper.query(RECORD, RECORD_FIELDS, recordFilters(schemeId, templateIds, orgIds), "seq");
    }

    /**
     * Always filters by scheme. It adds a template filter and an org filter only when the matching
     * set is non-null and non-empty. Example: scheme 5 with templateIds {7} and an empty orgIds
     * gives two filters and matches every org.
     */
    private static QFilter[] recordFilters(Long schemeId, Set<Long> templateIds, Set<Long> orgIds) {
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("scheme", "=", schemeId));
        if (templateIds != null && !templateIds.isEmpty()) {
            // A template id matches either the budget template column or the apply template
            // column, since one id set covers both kinds.
            filters.add(new QFilter("template", "in", templateIds).or("applytemplate", "in", templateIds));
        }
        if (orgIds != null && !orgIds.isEmpty()) {
            filters.add(new QFilter("org", "in", orgIds));
        }
        return filters.toArray(new QFilter[0]);
    }

    /**
     * 体系中方案的最大序号，无方案时为 0
     */
    public int getMaxSeq(Long modelId) {
        int max = 0;
        for (DynamicObject row : QueryServiceHelper.query(SCHEME, "seq", new QFilter("model", "=", modelId).toArray())) {
            // Example: seq values 3, 8 and 5 give 8. A model with no schemes keeps the starting 0.
            max = Math.max(max, row.getInt("seq"));
        }
        return max;
    }

    /**
     * 体系中除 excludeId 外是否已有该字段值的方案
     */
    public boolean exist(Long modelId, String field, String value, Long excludeId) {
        // field can name any scheme column, such as number or name, and its value is compared as a
        // string for equality.
        QFilter filter = new QFilter("model", "=", modelId).and(field, "=", value);
        if (excludeId != null) {
            // When excludeId is given, the scheme being edited is left out, so its own current
            // value does not count as a duplicate.
            filter.and("id", "!=", excludeId);
        }
        return QueryServiceHelper.exists(SCHEME, filter.toArray());
    }

    /**
     * 方案是否已有申报单
     */
    public boolean isExistApReport(Long schemeId) {
        return QueryServiceHelper.exists("eb_applybill", new QFilter("scheme", "=", schemeId).toArray());
    }

    /**
     * 方案的申报单：申报模板、组织及范围
     */
    public DynamicObjectCollection queryApRecordBySchemeId(Long schemeId) {
        return QueryServiceHelper.query("eb_applybill", "applytemplate,org,org.number,orgrange", new QFilter("scheme", "=", schemeId).toArray());
    }

    /**
     * 体系的预算模板与申报模板（名称、编码），按 id
     */
    public Map<Long, DynamicObject> getTemplateByID(Long modelId) {
        Map<Long, DynamicObject> map = new HashMap<>(16);
        // Budget templates are read before apply templates into one map. If the same id appeared
        // in both, the apply template row would replace the earlier one.
        for (String entity : new String[]{"eb_templateentity", "eb_applytemplate"}) {
            for (DynamicObject row : QueryServiceHelper.query(entity, "id,number,name", new QFilter("model", "=", modelId).toArray())) {
                map.put(row.getLong("id"), row);
            }
        }
        return map;
    }
}
