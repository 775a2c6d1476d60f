/*
 * Narrows model F7 pickers, either to the models the user manages in the form's application or to
 * the filters that ModelUtil builds.
 */
package kd.epm.eb.formplugin.utils;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.model.permission.MemberPermHelper;
import kd.epm.eb.model.utils.ModelUtil;

/**
 * 插件公共方法
 */
public class PluginUtils {

    /**
     * 体系F7只显示当前应用下用户可管理的体系
     */
    public static void setModelByManager(BeforeF7SelectEvent evt, List<QFilter> filters, IFormView view) {
        // The application id of the form that opened the picker decides which model type is
        // allowed.
        String appId = view.getFormShowParameter().getAppId();
        // The bgm application maps to the BGMD type, not BGM; the loop below leaves this choice as
        // it is.
        ApplicationTypeEnum appType = ApplicationTypeEnum.BGM.getAppnum().equals(appId) ? ApplicationTypeEnum.BGMD : null;
        // Only fills appType while it is still null, so the first constant whose appnum matches
        // wins; with no match it stays null and the model list is not limited by type.
        for (ApplicationTypeEnum type : ApplicationTypeEnum.values()) {
            appType = appType == null && type.getAppnum().equals(appId) ? type : appType;
        }
        // An empty id set still adds the condition, so a user who manages nothing sees no models.
        filters.add(new QFilter("id", "in", MemberPermHelper.getLimitedModelListByUser(appType)));
        // The id filter is also appended to the caller's own list before all of it is copied into
        // the event.
        evt.getCustomQFilters().addAll(filters);
        evt.getFormShowParameter().setCustomParam("noNeedDefaultQFilter", "true");
    }

    /**
     * 体系F7只显示当前应用下用户可用的体系
     */
    public static void setModelFilter(BeforeF7SelectEvent evt, IFormView view) {
        evt.getCustomQFilters().addAll(ModelUtil.getModelFilter(view));
    }
}
