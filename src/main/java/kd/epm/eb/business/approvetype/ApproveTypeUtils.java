/*
 * Approval type helpers shared by the audit-type handlers. They filter allocation rows by data
 * version and audit type, and choose the handler class for an audit type. They also read the
 * current-version allocations of a set of approval types and detect conflicts between records
 * about to be saved and records already allocated. buildAllocatedRecordFromDB supplies the
 * allocated side to checkRecordConflict. checkRecordConflict expands organization records into
 * entity member ids through getRangeMembers, using the model cache and the property cache. The
 * single shared instance is reached through getInstance.
 */
package kd.epm.eb.business.approvetype;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.approvetype.aproveAuditType.ApproveBaseType;
import kd.epm.eb.business.approvetype.aproveAuditType.ApproveEntityType;
import kd.epm.eb.business.approvetype.aproveAuditType.ApproveTemplateType;
import kd.epm.eb.common.approveBill.Entity.AllocateRecord;
import kd.epm.eb.common.approveBill.Entity.AllocateRecord.OrgRecord;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 审批类型工具
 */
public class ApproveTypeUtils {

    private static final ApproveTypeUtils INSTANCE = new ApproveTypeUtils();

    public static ApproveTypeUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 当前版本、该审批方式的分配记录
     */
    public List<DynamicObject> filterCurVersionData(DynamicObjectCollection rows, long curDataVersion, String auditType) {
        // A row is kept only when its data version equals curDataVersion and its audit type equals
        // auditType. Equality is tested on auditType, so auditType must not be null.
        return rows.stream().filter(row -> row.getLong("dataversion") == curDataVersion && auditType.equals(row.getString("audittype")))
                .collect(Collectors.toList());
    }

    /**
     * 审批方式对应的处理类：0 按预算模板分配，1 按组织分配
     */
    public ApproveBaseType getApproveType(String auditType, IFormView view, IDataModel model) {
        // Any other value, including null, ends in the KDBizException below.
        if ("0".equals(auditType)) {
            return new ApproveTemplateType(view, model);
        }
        if ("1".equals(auditType)) {
            return new ApproveEntityType(view, model);
        }
        throw new KDBizException(ResManager.loadKDString("不支持的审批方式：%s", "ApproveTypeUtils_0", "epm-eb-formplugin", auditType));
    }

    /**
     * 满足条件的审批类型在当前版本中的分配记录，带审批类型名称
     */
    public AllocateRecord buildAllocatedRecordFromDB(QFilter typeFilter) {
        AllocateRecord record = new AllocateRecord();
        // Each returned row is one allocation entry flattened together with its approval type's
        // name, audit type and current data version, sorted by type number.
        DynamicObjectCollection rows = QueryServiceHelper.query("eb_approvaltypeentity", "name,audit_type,curdataversion,"
                + "entryentity.audittype as audittype,entryentity.dataversion as dataversion,entryentity.template.id as template,"
                + "entryentity.entity as entity,entryentity.entitytype as entitytype,entryentity.entityrange as entityrange",
                typeFilter.toArray(), "number");
        for (DynamicObject row : rows) {
            // Only live allocations count. Rows without a template are skipped, as are rows from
            // older data versions and rows whose entry audit type differs from the type's current
            // audit type.
            if (row.getLong("template") == 0 || row.getLong("dataversion") != row.getLong("curdataversion")
                    || !row.getString("audit_type").equals(row.getString("audittype"))) {
                continue;
            }
            // A nonzero entity makes an organization record under the template. Otherwise the
            // whole template is allocated.
            if (row.getLong("entity") != 0) {
                record.add(new OrgRecord(row.getLong("template"), row.getLong("entity"), row.getString("entitytype"),
                        row.getInt("entityrange"), row.getString("name")));
            } else {
                record.add(row.getLong("template"), row.getString("name"));
            }
        }
        return record;
    }

    /**
     * 待保存的记录是否与已分配的记录冲突；冲突的审批类型名称放入 conflictTypeNames
     */
    public boolean checkRecordConflict(AllocateRecord toSave, AllocateRecord allocated, Set<String> conflictTypeNames,
                                       Long modelId, Long viewId) {
        // Template-level conflict: any template in toSave that is already allocated adds the name
        // of the type holding it.
        for (Long templateId : toSave.getTemplateIds()) {
            if (allocated.contains(templateId)) {
                conflictTypeNames.add(allocated.getTypeName(templateId));
            }
        }
        // Organization overlap is checked only when both sides hold organization records.
        if (!toSave.getOrgRecords().isEmpty() && !allocated.getOrgRecords().isEmpty()) {
            // 按组织分配：同一模板下，组织相同或按范围取到的组织成员有交集即冲突
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
            MemberPropCache propCache = new MemberPropCache(modelId);
            for (OrgRecord saving : toSave.getOrgRecords()) {
                // The saving record's members are computed once. The held record's members are
                // recomputed for every saving record they are compared with.
                Set<Long> members = getRangeMembers(saving, modelCache, propCache, viewId);
                for (OrgRecord held : allocated.getOrgRecords()) {
                    // A conflict needs the same template and either the same sign or at least one
                    // shared member id after range expansion. For example, if one side's range
                    // covers member 5 and the other side's covers 5 and 6, they conflict.
                    if (saving.getTemplateId().equals(held.getTemplateId()) && (saving.getSign().equals(held.getSign())
                            || !Collections.disjoint(members, getRangeMembers(held, modelCache, propCache, viewId)))) {
                        conflictTypeNames.add(held.getTypeName());
                    }
                }
            }
        }
        // The result reflects the whole set, including names it held before the call, so callers
        // should pass an empty set.
        return !conflictTypeNames.isEmpty();
    }

    /**
     * 分配记录的组织按范围在视图中取到的组织成员；属性值取带该属性值的成员
     */
    private Set<Long> getRangeMembers(OrgRecord record, IModelCacheHelper modelCache, MemberPropCache propCache, Long viewId) {
        // Without an entity dimension in the model the result is empty, and such records can only
        // conflict through an equal sign.
        String dimNumber = SysDimensionEnum.Entity.getNumber();
        Set<Long> ids = new HashSet<>(16);
        Dimension dimension = modelCache.getDimension(dimNumber);
        if (dimension == null) {
            return ids;
        }
        // Type "1" means the entity id is a custom property value, which expands to every member
        // carrying that value. Any other type treats it as a member id looked up in the view.
        List<Member> members = "1".equals(record.getType())
                ? propCache.getMembersByPropValues(dimension.getId(), record.getEntityId())
                : Collections.singletonList(modelCache.getMember(dimNumber, viewId, record.getEntityId()));
        for (Member member : members) {
            // Unresolved members (null) are skipped and contribute nothing.
            if (member != null) {
                // Each base member is expanded by the record's range within the view, and the ids
                // are collected.
                modelCache.getMember(dimNumber, viewId, member.getNumber(), record.getRange()).forEach(m -> ids.add(m.getId()));
            }
        }
        return ids;
    }
}
