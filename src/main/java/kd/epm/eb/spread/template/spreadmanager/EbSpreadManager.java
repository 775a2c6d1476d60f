/*
 * Immutable record of what an opened report was read with: the view id for each dimension, the
 * member numbers shown for each dimension, the floating-row members, and the owning process type
 * and id. All five values come from the constructor. The getters return them as given, with no
 * copy, so a map the caller changes later changes here too.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.enums.ProcessTypeEnum;

/**
 * 按所存数据读出的报表：数据集各维度的视图、报表展示的各维度成员、浮动行成员及所属流程
 */
public class EbSpreadManager implements IEbSpreadManager {

    private final Map<String, Long> dimensionViews;
    private final Map<String, Set<String>> dimensionMembers;
    private final Map<String, Set<String>> floatMembers;
    private final ProcessTypeEnum processType;
    private final Long processId;

    /**
     * Nulls are stored as they are; nothing here checks them.
     */
    public EbSpreadManager(Map<String, Long> dimensionViews, Map<String, Set<String>> dimensionMembers, Map<String, Set<String>> floatMembers,
                           ProcessTypeEnum processType, Long processId) {
        this.dimensionViews = dimensionViews;
        this.dimensionMembers = dimensionMembers;
        this.floatMembers = floatMembers;
        this.processType = processType;
        this.processId = processId;
    }

    @Override
    public Map<String, Long> getDimemsionViews() {
        return dimensionViews;
    }

    @Override
    public Map<String, Set<String>> getAlldimensionWithMembers() {
        return dimensionMembers;
    }

    @Override
    public Map<String, Set<String>> getFloatMembers() {
        return floatMembers;
    }

    @Override
    public ProcessTypeEnum getProcessType() {
        return processType;
    }

    /**
     * ReportVarUtil.getVarValues takes the same type and id pair. It reads eb_reportprocess when
     * the type is REPORT and eb_taskprocess otherwise.
     */
    @Override
    public Long getProcessId() {
        return processId;
    }
}
