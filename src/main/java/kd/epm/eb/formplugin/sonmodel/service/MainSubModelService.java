/*
 * Singleton that reads the source model id from the page's custom parameter "model". It treats the
 * model as a main model when its epm_model row has an empty parentnumber. checkSource shows or
 * hides the given controls to match and returns the same answer.
 */
package kd.epm.eb.formplugin.sonmodel.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 主子模型页面服务：页面所示数据的来源体系
 */
public class MainSubModelService {

    private static final MainSubModelService INSTANCE = new MainSubModelService();

    public static MainSubModelService getInstance() {
        return INSTANCE;
    }

    /**
     * 页面所示数据的体系：页面参数 model
     */
    public Long getSourceModelId(IFormView view) {
        return IDUtils.toLong(view.getFormShowParameter().getCustomParam("model"));
    }

    /**
     * 来源体系是否主模型（无上级模型）
     */
    public boolean isMainModel(IFormView view) {
        Long modelId = getSourceModelId(view);
        // With no model id the answer is false, so checkSource hides the controls.
        if (IDUtils.isNull(modelId)) {
            return false;
        }
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "parentnumber", new QFilter("id", "=", modelId).toArray());
        // A model id with no epm_model row also counts as not a main model.
        return model != null && StringUtils.isEmpty(model.getString("parentnumber"));
    }

    /**
     * 来源为主模型时才显示这些面板，返回是否主模型
     */
    public boolean checkSource(IFormView view, String... controlKeys) {
        boolean mainModel = isMainModel(view);
        view.setVisible(mainModel, controlKeys);
        return mainModel;
    }
}
