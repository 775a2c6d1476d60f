/*
 * Gives approval bills without an organization the organization of one of their report processes
 * in the given model, using a direct SQL update per process row.
 */
package kd.epm.eb.business.approveBill.helper;

import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 审批单提交：提交后补全单据的兜底组织
 */
public class ApproveBillSubmitHelper {

    private static final ApproveBillSubmitHelper instance = new ApproveBillSubmitHelper();

    public static ApproveBillSubmitHelper getInstance() {
        return instance;
    }

    /**
     * 单据所在组织为空时，以其报表流程的组织兜底
     */
    public void autoAddBailOrg(Set<Long> billIds, Long modelId) {
        QFilter filter = new QFilter("approvebill", "in", billIds).and("model", "=", modelId);
        for (DynamicObject process : QueryServiceHelper.query("eb_reportprocess", "approvebill, entity", filter.toArray())) {
            // The condition only touches bills whose organization is null or 0, so an existing
            // organization is never overwritten. When a bill has several processes, the first one
            // handled sets the value and the later ones no longer match.
            DB.execute(DBRoute.of("epm"), "update t_eb_approvebill set feborgid = ? where fid = ? and (feborgid is null or feborgid = 0)",
                    new Object[]{process.getLong("entity"), process.getLong("approvebill")});
        }
    }
}
