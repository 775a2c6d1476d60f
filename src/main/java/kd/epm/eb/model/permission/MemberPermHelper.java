/*
 * Finds the models where the current user is marked as a manager in the permission entries,
 * optionally limited to one application type.
 */
package kd.epm.eb.model.permission;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 体系权限：当前用户可管理的体系
 */
public class MemberPermHelper {

    /**
     * Passing null puts no report type limit on the result.
     */
    public static Set<Long> getLimitedModelListByUser() {
        return getLimitedModelListByUser(null);
    }

    /**
     * 当前用户为体系管理员的体系，appType 不为空时只取该应用的体系
     */
    public static Set<Long> getLimitedModelListByUser(ApplicationTypeEnum appType) {
        // Both conditions are on the permission entry: the user is the current user and the
        // manager flag is set.
        QFilter filter = new QFilter("permentry.user", "=", UserUtils.getUserId()).and(new QFilter("permentry.ismanager", "=", true));
        if (appType != null) {
            // The application type is matched through its index in the reporttype field.
            filter.and(new QFilter("reporttype", "=", appType.getIndex()));
        }
        // Keeps the query's id order and drops repeats, since an entry join can return a model
        // more than once.
        Set<Long> modelIds = new LinkedHashSet<>(16);
        for (DynamicObject row : QueryServiceHelper.query("epm_model", "id", filter.toArray(), "id")) {
            modelIds.add(row.getLong("id"));
        }
        return modelIds;
    }
}
