/*
 * Backs the settings form for member F7 controls. It sets the form's application id from the form
 * id; for the EB form it also checks whether any BG-type model exists. It narrows the model and
 * dimension pickers and loads the stored selected-dimensions setting into the "selecteddims"
 * field. A user change to that field raises a yes/no prompt, and a "no" clears the field again.
 * After each save it calls MemberParamsUtils.clearF7ParamsByCache for the saved model.
 */
package kd.epm.eb.formplugin.memberf7.newf7;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.member.f7.MemberParamsUtils;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.formplugin.controlParamsSetting.AbstractParamShowPlugin;
import kd.epm.eb.model.permission.MemberPermHelper;

/**
 * 成员F7控制参数
 *
 */
public class MemberParamSetPlugin extends AbstractParamShowPlugin implements BeforeF7SelectListener {

    /**
     * Form ids compared case-insensitively in initialize, setModelFilter and getPermModelList. Any
     * other form id sets no app id, adds only the id filter to the model picker and yields an
     * empty permission list.
     */
    private static final String EB_FORMID = "eb_f7_param";
    private static final String BGM_FORMID = "bgm_eb_f7_param";

    @Override
    public void initialize() {
        super.initialize();
        String formId = this.getView().getFormShowParameter().getFormId();
        if (BGM_FORMID.equalsIgnoreCase(formId)) {
            this.getView().getFormShowParameter().setAppId(ApplicationTypeEnum.BGM.getAppnum());
        } else if (EB_FORMID.equalsIgnoreCase(formId)) {

            // The EB form switches to the BG app id when a BG-type model exists. The "newEbForm"
            // page-cache flag is set in that case and removed otherwise, so the cache always
            // matches the latest decision.
            if (hasNewEb()) {

                this.getView().getFormShowParameter().setAppId(ApplicationTypeEnum.BG.getAppnum());
                this.getPageCache().put("newEbForm", "true");
            } else {
                this.getView().getFormShowParameter().setAppId(ApplicationTypeEnum.EB.getAppnum());
                this.getPageCache().remove("newEbForm");
            }
        }
    }

    /**
     * Per-instance cache for hasNewEb; null means the query has not run yet, so the database is
     * hit at most once per plugin instance.
     */
    private Boolean isNewEb = null;

    public boolean hasNewEb() {
        if (isNewEb == null) {
            QFBuilder builder = new QFBuilder();
            builder.add(new QFilter("reporttype", "=", ApplicationTypeEnum.BG.getIndex()));

            // Fetches at most one primary key of an epm_model row whose reporttype equals BG's
            // index. One hit is enough to answer true.
            List<Object> pks = QueryServiceHelper.queryPrimaryKeys("epm_model", builder.toArrays(), null, 1);

            isNewEb = pks.size() > 0;
        }
        return isNewEb;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both pickers are sent to beforeF7Select, which dispatches on the property name; a
        // control absent from the form is simply skipped.
        BasedataEdit dataEdit = this.getControl("model");
        if (dataEdit != null) {
            dataEdit.addBeforeF7SelectListener(this);
        }
        dataEdit = this.getControl("selecteddims");
        if (dataEdit != null) {
            dataEdit.addBeforeF7SelectListener(this);
        }
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        super.afterCreateNewData(e);

    }

    /**
     * 加载界面
     */
    @Override
    protected void setDefaultValue() {
        // While loading, showMessage is false so the programmatic setValue on "selecteddims" does
        // not open the performance confirm in propertyChanged_selectedDims. It is set back to true
        // once the value is in place.
        showMessage = false;
        String paramJson = getParamSettings();

        MemberParamsUtils.F7Params f7Params = MemberParamsUtils.parseF7Params(paramJson);
        // Null parsed params or an empty dimension list clear the field instead of leaving an old
        // value.
        if (f7Params != null && CollectionUtils.isNotEmpty(f7Params.getSelectedDims())) {
            this.getModel().setValue("selecteddims", f7Params.getSelectedDims().toArray(new Object[0]));
        } else {
            getModel().setValue("selecteddims", null);
        }
        showMessage = true;
    }

    /**
     * 模型和维度F7过滤
     *
     * @param event event
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = event.getProperty().getName();
        if ("model".equals(key)) {
            setModelFilter(event);
        } else if ("selecteddims".equals(key)) {
            beforeF7Select_dims(event);
        }
    }

    /**
     * Limits the model picker to the models MemberPermHelper allows for the user, then adds a
     * reporttype filter by form: BGMD for the BGM form, EB or BG for the EB form.
     */
    private void setModelFilter(BeforeF7SelectEvent event) {
        List<QFilter> filters = event.getCustomQFilters();
        //模型
        Set<Long> manageModelIds = MemberPermHelper.getLimitedModelListByUser();
        filters.add(new QFilter("id", "in", manageModelIds));

        String formId = this.getView().getFormShowParameter().getFormId();

        if (BGM_FORMID.equalsIgnoreCase(formId)) {
            filters.add(new QFilter("reporttype", "=", ApplicationTypeEnum.BGMD.getIndex()));
        } else if (EB_FORMID.equalsIgnoreCase(formId)) {
            filters.add(new QFilter("reporttype", "in", new String[]{ApplicationTypeEnum.EB.getIndex(), ApplicationTypeEnum.BG.getIndex()}));
        }


        event.getFormShowParameter().setCustomParam("noNeedDefaultQFilter", "true");
    }

    /**
     * 维度过滤
     *
     * @param event event
     */
    protected void beforeF7Select_dims(BeforeF7SelectEvent event) {
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        // 控件上已有的过滤条件
        List<QFilter> filters = ((BasedataEdit) event.getSource()).getQFilters();
        if (filters == null) {
            filters = new ArrayList<>();
        }
        DynamicObject model = ((DynamicObject) this.getModel().getValue("model"));


        // The model id comes from getModelId(), while the hidden-dimension choice below reads the
        // "model" field value.
        filters.add(new QFilter("model", "=", getModelId()));

        // 屏蔽某些维度（场景和流程）
        if (model != null) {
            // With a model chosen, Process and Scenario are always hidden. An EB model also hides
            // DataType and a BG model also hides InternalCompany, so for a BG model three
            // dimension numbers end up in the "not in" filter.
            ApplicationTypeEnum typeEnum = ApplicationTypeEnum.getEnumByIndex(model.getString("reportType"));
            Set<String> hideDims = new HashSet<>();
            hideDims.add(SysDimensionEnum.Process.getNumber());
            hideDims.add(SysDimensionEnum.Scenario.getNumber());

            if (ApplicationTypeEnum.EB == typeEnum) {
                // EB应用屏蔽的维度
                hideDims.add(SysDimensionEnum.DataType.getNumber());
            } else if (ApplicationTypeEnum.BG == typeEnum) {
                // BG应用屏蔽的维度
                hideDims.add(SysDimensionEnum.InternalCompany.getNumber());
            }

            filters.add(new QFilter("number", "not in", hideDims));
        }

        // The combined filters are passed to the list together with "dseq".
        ListFilterParameter listFilterParameter = new ListFilterParameter(filters, "dseq");
        showParameter.setListFilterParameter(listFilterParameter);
    }

    @Override
    public Set<Long> getPermModelList() {
        String formId = this.getView().getFormShowParameter().getFormId();
        Set<Long> modelIds = new LinkedHashSet<>();
        // The BGM form takes the helper's BGMD set directly. The EB form adds BG or EB models,
        // chosen by hasNewEb, into an insertion-ordered set. Any other form returns the empty set.
        if (BGM_FORMID.equalsIgnoreCase(formId)) {
            modelIds = MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.BGMD);
        } else if (EB_FORMID.equalsIgnoreCase(formId)) {
            if (hasNewEb()) {
                modelIds.addAll(MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.BG));
            } else {
                modelIds.addAll(MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.EB));
            }

        }
        return modelIds;
    }

    // 监听属性变化
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyKey = e.getProperty().getName();
        switch (propertyKey) {
            case "selecteddims":
                propertyChanged_selectedDims(e);
                break;
            default:
        }
    }
    private boolean showMessage = true;
    public void propertyChanged_selectedDims(PropertyChangedArgs e) {
        // 没有新值时不处理
        if (e.getChangeSet() == null || e.getChangeSet().length == 0 || e.getChangeSet()[0].getNewValue() == null) {
            return;
        }

        if(showMessage) {
            // Only a non-empty DynamicObjectCollection triggers the confirm. The callback id
            // routes the answer to confirmCallBack.
            if(e.getChangeSet()[0].getNewValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection values = (DynamicObjectCollection) e.getChangeSet()[0].getNewValue();

                if (!values.isEmpty()) {
                    String message = ResManager.loadKDString("如果相关维度涉及到1万以上的明细成员显示，设置为F7展示明细后，将影响到F7的显示性能，请确认是否仍要继续设置？", "MemberParamSetPlugin_0", "epm-eb-formplugin");
                    this.getView().showConfirm(message, MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONFIRM_CALLBACK_DIMS, this));
                }
            }
        }
    }

    private static final String CONFIRM_CALLBACK_DIMS = "dimChangeConfirm";
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        MessageBoxResult result = event.getResult();
        // Yes keeps the chosen dimensions. Any other answer to this prompt clears "selecteddims".
        // That clearing does not prompt again, because a null new value returns early and an empty
        // collection skips the confirm.
        if (MessageBoxResult.Yes == result) {
            return;
        }
        String callBackId = event.getCallBackId();
        if (CONFIRM_CALLBACK_DIMS.equals(callBackId)) {
            this.getModel().setValue("selecteddims", null);
        }
    }


    @Override
    protected void afterSave(long modelId, long nodeId) {
        super.afterSave(modelId, nodeId);

        // Runs after the base save for the same model id, so the next F7 read does not use
        // parameters from before the save.
        MemberParamsUtils.clearF7ParamsByCache(modelId);

    }
}
