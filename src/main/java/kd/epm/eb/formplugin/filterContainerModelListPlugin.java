/*
 * List plugin base that finds the models the current user has permission for and collects their
 * ids.
 */
package kd.epm.eb.formplugin;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 以体系为主组织过滤的列表插件基类
 */
public class filterContainerModelListPlugin extends AbstractListPlugin {

    protected Set<Long> modelIdSet;

    /**
     * 当前用户有权限的体系
     */
    public DynamicObject[] queryHasPremModel() {
        // Matches models whose permission entries contain the current user; results are sorted by
        // id.
        QFilter filter = new QFilter("permentry.user", "=", UserUtils.getUserId());
        return QueryServiceHelper.query("epm_model", "id, number, name", filter.toArray(), "id").toArray(new DynamicObject[0]);
    }

    public Set<Long> getPermModelIdSet(DynamicObject[] models) {
        Set<Long> ids = new LinkedHashSet<>(16);
        // The LinkedHashSet keeps query order and keeps a model only once if it appears in several
        // rows.
        for (DynamicObject model : models) {
            ids.add(model.getLong("id"));
        }
        return ids;
    }

    public BillList getBillListControl() {
        return getControl("billlistap");
    }
}
