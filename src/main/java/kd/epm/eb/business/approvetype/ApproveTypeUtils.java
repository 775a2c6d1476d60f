package kd.epm.eb.business.approvetype;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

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
}
