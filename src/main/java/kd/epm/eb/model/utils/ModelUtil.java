/*
 * Builds the model lists for the current user within the form's application. getAppType maps the
 * form to a model type, getModelIds queries the permission entries under that type in number
 * order, and getModelFilter turns the result into an id filter for pickers. isNewEb checks whether
 * any BG model exists at all.
 */
package kd.epm.eb.model.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 体系工具：当前用户在表单所属应用下可用、可管理的体系
 */
public class ModelUtil {

    /**
     * 体系（epm_model）列表的过滤：当前用户可用的体系
     */
    public static List<QFilter> getModelFilter(IFormView view) {
        List<QFilter> filters = new ArrayList<>(1);
        // An empty set still becomes an id condition, so a user with no models matches none.
        filters.add(new QFilter("id", "in", getModelIds(view, false)));
        return filters;
    }

    /**
     * 当前用户可用（体系权限中有该用户）的体系，onlyManager 时只取其为体系管理员的；按编码排序。
     * 只取表单所属应用的体系：新 EB 表单为 BG 体系，bgm 应用为 BGMD 体系，其他应用为同编码的应用类型，不认识的应用不限
     */
    public static Set<Long> getModelIds(IFormView view, boolean onlyManager) {
        QFilter filter = new QFilter("permentry.user", "=", UserUtils.getUserId());
        // Without onlyManager, any permission entry for the user qualifies.
        if (onlyManager) {
            filter.and(new QFilter("permentry.ismanager", "=", true));
        }
        ApplicationTypeEnum appType = getAppType(view);
        // With no known application type, models of all types are returned.
        if (appType != null) {
            filter.and(new QFilter("reporttype", "=", appType.getIndex()));
        }
        // Keeps the number order of the query, so the first element is the model with the lowest
        // number; UserSelectUtil relies on this for its default.
        Set<Long> modelIds = new LinkedHashSet<>(16);
        for (DynamicObject row : QueryServiceHelper.query("epm_model", "id", filter.toArray(), "number")) {
            modelIds.add(row.getLong("id"));
        }
        return modelIds;
    }

    /**
     * 是否启用新 EB：存在 BG 体系
     */
    public static boolean isNewEb() {
        // True as soon as one BG model exists, whoever owns it.
        return QueryServiceHelper.exists("epm_model", new QFilter("reporttype", "=", ApplicationTypeEnum.BG.getIndex()).toArray());
    }

    /**
     * The checks run in order, new EB form, then bgm, then the first type with the same appnum; a
     * null result means no type limit.
     */
    private static ApplicationTypeEnum getAppType(IFormView view) {
        if (NewEbAppUtil.isNewEbForm(view)) {
            return ApplicationTypeEnum.BG;
        }
        String appId = view.getFormShowParameter().getAppId();
        if (ApplicationTypeEnum.BGM.getAppnum().equals(appId)) {
            return ApplicationTypeEnum.BGMD;
        }
        for (ApplicationTypeEnum type : ApplicationTypeEnum.values()) {
            if (type.getAppnum().equals(appId)) {
                return type;
            }
        }
        return null;
    }
}
