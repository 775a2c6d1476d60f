/*
 * Commits by organization under a budgeting scheme. The selected tree node gives the organization
 * and the page cache gives the scheme. The reports are those of that scheme and organization, and
 * the submit info is tagged with the scheme as its source.
 */
package kd.epm.eb.formplugin.approveBill;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.approveBill.Entity.ApproveBillRptTemp;
import kd.epm.eb.common.approveBill.Entity.ApproveBillSubMitInfo;
import kd.epm.eb.common.reportprocess.helper.BgTaskProcessHelper;

/**
 * 编制方案按组织提交：所选组织节点（方案_组织）在方案下的全部报表
 */
public class CommitCommandBGMReportOrg extends CommitCommandBGM {

    public CommitCommandBGMReportOrg(String key) {
        super(key);
    }

    @Override
    protected Collection<ApproveBillRptTemp> getRptTemps() {
        Map<String, Object> node = getSelectNodes();
        if (node == null) {
            formView.showTipNotification(ResManager.loadKDString("请选择组织。", "CommitCommandBGMReportOrg_0", "epm-eb-formplugin"));
            // Null tells the caller there is nothing to submit; the tip is already shown.
            return null;
        }
        // Node ids look like scheme_org, e.g. "12_345" queries organization 345; a non-numeric
        // last part throws NumberFormatException.
        String[] ids = ((String) node.get("id")).split("_");
        QFilter filter = new QFilter("rptscheme", "=", getSchemeId()).and("entity", "=", Long.valueOf(ids[ids.length - 1]));
        return BgTaskProcessHelper.queryRptTemps(filter.toArray());
    }

    @Override
    protected ApproveBillSubMitInfo getApproveBillParams(String key, Collection<ApproveBillRptTemp> rptTemps) {
        ApproveBillSubMitInfo info = super.getApproveBillParams(key, rptTemps);
        info.setSource(getSchemeId(), "0");
        return info;
    }

    /**
     * 当前编制方案（页面缓存 current_scheme）
     */
    protected long getSchemeId() {
        String scheme = pageCache.get("current_scheme");
        // A missing cache entry gives scheme 0.
        return scheme == null ? 0L : Long.parseLong(scheme);
    }
}
