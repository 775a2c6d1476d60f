/*
 * Blocks toolbar actions on a model while another user holds it in admin mode.
 * checkAdminModeBeforeItemClick skips excluded item keys and cancels the click when
 * checkAdminModeNeedResult finds such a record. That check also shows the tip to the user itself.
 */
package kd.epm.eb.formplugin.adminmode.utils;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 管理模式：体系由管理员进入管理模式维护时，其他用户不能在该体系下操作
 */
public class AdminModelUtil {

    /**
     * 工具栏按钮点击前校验，排除的按钮不校验
     */
    public static void checkAdminModeBeforeItemClick(BeforeItemClickEvent evt, Long modelId, IFormView view, Set<String> excludedKeys) {
        if (excludedKeys.contains(evt.getItemKey())) {
            return;
        }
        if (checkAdminModeNeedResult(modelId, view)) {
            evt.setCancel(true);
        }
    }

    /**
     * @return true 体系处于他人的管理模式中，操作被拦截
     */
    public static boolean checkAdminModeNeedResult(Long modelId, IFormView view) {
        // A null or zero model id means no model is chosen, so nothing is queried and the action
        // goes ahead.
        if (modelId == null || modelId == 0L) {
            return false;
        }
        // Records held by the current user are left out, so the admin's own actions still pass.
        QFilter filter = new QFilter("modelid", "=", modelId).and("userid", "!=", UserUtils.getUserId());
        if (QueryServiceHelper.exists("eb_adminmode", filter.toArray())) {
            view.showTipNotification(ResManager.loadKDString("体系正处于管理模式，暂不能操作。", "AdminModelUtil_0", "epm-eb-formplugin"));
            return true;
        }
        return false;
    }
}
