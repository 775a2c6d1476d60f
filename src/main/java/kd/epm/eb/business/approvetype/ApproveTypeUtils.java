package kd.epm.eb.business.approvetype;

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
import kd.epm.eb.business.approvetype.aproveAuditType.ApproveTemplateType;
import kd.epm.eb.common.approveBill.Entity.AllocateRecord;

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
        return rows.stream().filter(row -> row.getLong("dataversion") == curDataVersion && auditType.equals(row.getString("audittype")))
                .collect(Collectors.toList());
    }

    /**
     * 审批方式对应的处理类：0 按预算模板分配
     */
    public ApproveBaseType getApproveType(String auditType, IFormView view, IDataModel model) {
        if ("0".equals(auditType)) {
            return new ApproveTemplateType(view, model);
        }
        throw new KDBizException(ResManager.loadKDString("不支持的审批方式：%s", "ApproveTypeUtils_0", "epm-eb-formplugin", auditType));
    }

    /**
     * 满足条件的审批类型在当前版本中的分配记录，带审批类型名称
     */
    public AllocateRecord buildAllocatedRecordFromDB(QFilter typeFilter) {
        AllocateRecord record = new AllocateRecord();
        DynamicObjectCollection rows = QueryServiceHelper.query("eb_approvaltypeentity", "name,audit_type,curdataversion,"
                + "entryentity.audittype as audittype,entryentity.dataversion as dataversion,entryentity.template.id as template",
                typeFilter.toArray(), "number");
        for (DynamicObject row : rows) {
            if (row.getLong("template") != 0 && row.getLong("dataversion") == row.getLong("curdataversion")
                    && row.getString("audit_type").equals(row.getString("audittype"))) {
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
        for (Long templateId : toSave.getTemplateIds()) {
            if (allocated.contains(templateId)) {
                conflictTypeNames.add(allocated.getTypeName(templateId));
            }
        }
        return !conflictTypeNames.isEmpty();
    }
}
