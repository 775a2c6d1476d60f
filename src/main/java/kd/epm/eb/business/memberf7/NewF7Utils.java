/*
 * Opens the member picker forms for one dimension. A caller loads the dimension record with
 * getDimension, builds a MemberF7Parameter with one of the single or multiple factory methods, and
 * passes it to openF7 or openF8. showParameter turns that parameter into a modal form parameter
 * for the F7 or the F8 form. The event-based openF7 overloads either swap the field's own
 * selection form for the picker or cancel the event and open the picker with a close callback;
 * dealSelectRows preselects a field's current value in a list selector.
 */
package kd.epm.eb.business.memberf7;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.member.f7.MemberParamsUtils;

/**
 * 成员选择（F7/F8）：构建参数并打开成员选择界面
 */
public class NewF7Utils {

    private static final String MEMBER_F7 = "epm_memberf7";
    private static final String MEMBER_F8 = "epm_memberf8";

    public static DynamicObject getDimension(Long modelId, String dimNumber) {
        // The record is matched on model and exact dimension number, and the membermodel field
        // read here is what create falls back from.
        return BusinessDataServiceHelper.loadSingleFromCache("epm_dimension", "id,number,name,membermodel",
                new QFilter("model", "=", modelId).and(new QFilter("number", "=", dimNumber)).toArray());
    }

    private static MemberF7Parameter create(Long modelId, DynamicObject dimension, String returnClassName, boolean multiSelect) {
        String number = dimension.getString("number");
        String memberModel = dimension.getString("membermodel");
        MemberF7Parameter f7Param = new MemberF7Parameter(modelId, dimension.getLong("id"), number,
                memberModel != null ? memberModel : SysDimensionEnum.getMemberTreemodelByNumber(number), multiSelect);
        f7Param.setReturnClassName(returnClassName);
        return f7Param;
    }

    public static MemberF7Parameter singleF7(Long modelId, DynamicObject dimension, String returnClassName) {
        return create(modelId, dimension, returnClassName, false);
    }

    public static MemberF7Parameter singleF7(Long modelId, DynamicObject dimension) {
        return create(modelId, dimension, null, false);
    }

    public static MemberF7Parameter multipleF7(Long modelId, DynamicObject dimension, String returnClassName) {
        return create(modelId, dimension, returnClassName, true);
    }

    /**
     * Builds exactly the same parameter as multipleF7. Only the choice between openF7 and openF8
     * decides which form opens.
     */
    public static MemberF7Parameter multipleF8(Long modelId, DynamicObject dimension, String returnClassName) {
        return create(modelId, dimension, returnClassName, true);
    }

    /**
     * 成员选择界面的参数；showDetail 为体系F7控制参数中该维度是否显示明细成员
     */
    private static FormShowParameter showParameter(String formId, MemberF7Parameter f7Param) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParams(f7Param.getParams());
        // showDetail is true when the dimension's id is among the selected dimensions of the
        // model's F7 parameters.
        showParameter.setCustomParam("showDetail",
                MemberParamsUtils.getF7Params(f7Param.getModelId()).getSelectedDims().contains(f7Param.getDimensionId()));
        return showParameter;
    }

    /**
     * 以成员选择界面代替字段的F7，选中的成员作为字段值
     */
    public static void openF7(BeforeF7SelectEvent evt, MemberF7Parameter f7Param) {
        // The event is not cancelled, so the form parameter set here takes the place of the
        // field's own selection form.
        evt.setFormShowParameter(showParameter(MEMBER_F7, f7Param));
    }

    /**
     * 取消字段的F7，改为打开成员选择界面，选中的成员交给 closeCallBack
     */
    public static void openF7(BeforeF7SelectEvent evt, MemberF7Parameter f7Param, CloseCallBack closeCallBack) {
        // The field's own selector is cancelled first, and the picker is then opened on the view
        // that owns the control.
        evt.setCancel(true);
        openF7(((Control) evt.getSource()).getView(), f7Param, closeCallBack);
    }

    /**
     * 字段的F7列表中选中字段当前的值
     */
    public static void dealSelectRows(ListShowParameter showParameter, BeforeF7SelectEvent evt) {
        IFormView view = ((Control) evt.getSource()).getView();
        String key = evt.getProperty().getName();
        // A negative row reads the field without a row index; otherwise the value comes from that
        // entry row.
        Object value = evt.getRow() < 0 ? view.getModel().getValue(key) : view.getModel().getValue(key, evt.getRow());
        // Only a referenced record is preselected, by its primary key. A null value or a plain
        // value leaves the selection unchanged.
        if (value instanceof DynamicObject) {
            showParameter.setSelectedRows(new Object[]{((DynamicObject) value).getPkValue()});
        }
    }

    public static void openF7(IFormView view, MemberF7Parameter f7Param, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = showParameter(MEMBER_F7, f7Param);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    public static void openF8(IFormView view, MemberF7Parameter f7Param, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = showParameter(MEMBER_F8, f7Param);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }
}
