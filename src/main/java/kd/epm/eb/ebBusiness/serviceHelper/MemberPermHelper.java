/*
 * Checks whether a user has manager rights on a model by querying the model's permission entries.
 */
package kd.epm.eb.ebBusiness.serviceHelper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 成员权限服务
 */
public class MemberPermHelper {

    /**
     * 用户是否有体系的根权限（体系管理员）
     */
    public static boolean ifUserHasRootPermByModel(Long userId, String modelId) {
        // modelId must be numeric text; null or any other text throws NumberFormatException before
        // any query runs.
        QFilter filter = new QFilter("id", "=", Long.valueOf(modelId))
                .and(new QFilter("permentry.user", "=", userId))
                .and(new QFilter("permentry.ismanager", "=", true));
        // True when the model has an entry for this user that is marked as manager.
        return QueryServiceHelper.exists("epm_model", filter.toArray());
    }
}
