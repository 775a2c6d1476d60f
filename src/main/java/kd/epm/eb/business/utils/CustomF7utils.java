/*
 * Opens the modal picker form eb_customrangef7. It packs the model, dimension, view and the
 * RangeF7Param options into custom parameters, then registers the param's close callback so the
 * caller receives the selection when the form closes.
 */
package kd.epm.eb.business.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.entity.memberF7.RangeF7Param;

/**
 * 自定义成员F7
 */
public class CustomF7utils {

    private static final String RANGE_F7 = "eb_customrangef7";

    /**
     * 打开选成员及范围的界面；关闭时返回所选行（memberid、number、scope）
     */
    public static void openCustomF7Range(Long modelId, String dimNumber, Long viewId, IFormView view, RangeF7Param param) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(RANGE_F7);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("model", modelId);
        fsp.setCustomParam("dimension", dimNumber);
        fsp.setCustomParam("view", viewId);
        fsp.setCustomParam("bizModel", param.getBizModelId());
        // A dataset id of 0 is treated as none, so the parameter is left out rather than sent as
        // 0.
        if (param.getDatasetId() != 0L) {
            fsp.setCustomParam("dataset", param.getDatasetId());
        }
        // Enum values are passed by name, and a null range type is sent as null.
        fsp.setCustomParam("rangeType", param.getRangeType() == null ? null : param.getRangeType().name());
        if (param.getCon_list() != null) {
            List<String> selected = new ArrayList<>(param.getCon_list().size());
            for (MemberCondition condition : param.getCon_list()) {
                // Each preselected condition is encoded as number:range. For example, member
                // number A01 with range 10 becomes "A01:10".
                selected.add(condition.getNumber() + ":" + condition.getRange());
            }
            fsp.setCustomParam("selected", selected);
        }
        fsp.setCustomParam("enableView", param.isEnableView());
        // The permission type is sent only when a permission check is requested. Otherwise the
        // form receives no permType at all.
        if (param.isNeedPermCheck()) {
            fsp.setCustomParam("permType", param.getPermType() == null ? null : param.getPermType().name());
        }
        fsp.setCustomParam("mustSelected", param.isMustSelected());
        // The callback taken from param receives the rows chosen in the picker.
        fsp.setCloseCallBack(param.getCloseCallBack());
        view.showForm(fsp);
    }
}
