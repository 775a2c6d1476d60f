/*
 * Keeps a list of warning recipient mappings scoped to one model. The current model id is held in
 * the page cache under KEY_MODEL_ID. It is seeded when data is created, either from the user's
 * saved selection or from the caller's custom parameter, and it is updated whenever the model
 * field changes. getModelId reads it to filter the list and to pass to opened bills. A hyperlink
 * click sets a page cache flag that the next operation check reads and then removes.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BasedataFuzzySearchEvent;
import kd.bos.form.field.events.BasedataFuzzySearchListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.userselect.UserSelectUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.formplugin.AbstractListPlugin;
import kd.epm.eb.formplugin.control.ControlModelFuzzySearchCommon;
import kd.epm.eb.formplugin.utils.PluginUtils;
import kd.epm.eb.model.utils.ModelUtil;
import kd.epm.eb.model.utils.UserSelectUtil;

import org.apache.commons.lang3.StringUtils;

public class ControlWarningRecipientMappingListPlugin extends AbstractListPlugin implements BeforeF7SelectListener, BasedataFuzzySearchListener {

    private static final String OPER_MODIFY = "modify";
    /**
     * Set by a hyperlink click and removed at the end of every beforeDoOperation, so it only
     * affects the operation that directly follows the click.
     */
    private static final String CACHE_IS_HYPERLINK_CLICK = "isHyperLinkClick";
    private static final String STR_TRUE = "true";

    /**
     * 插件初始化，增加CustomControls
     */
    @Override
    public void initialize() {
        super.initialize();
        // Registering "model" as a custom control lets onGetControl hand back the rebuilt basedata
        // edit for that key.
        this.getView().addCustomControls(new String[]{"model"});
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // The flag is set only when the form is opened from app "eb" and ModelUtil.isNewEb() is
        // true; otherwise no custom parameter is added.
        if ("eb".equals(formShowParameter.getAppId()) && ModelUtil.isNewEb()) {
            formShowParameter.setCustomParam("newEbForm", "true");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList billList = this.getControl("billlistap");
        // Without this listener hyperLinkClick never runs, so the flag is never set and every
        // modify goes through the single-row check.
        billList.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        this.getPageCache().put(CACHE_IS_HYPERLINK_CLICK, STR_TRUE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        Long modelId = null;
        // When the list has a model property, the id comes from the user's saved selection;
        // otherwise it comes from the caller's KEY_MODEL_ID custom parameter.
        if (((FormDataModel) e.getSource()).getProperty("model") != null) {
            modelId = UserSelectUtils.getUserSelectModelId(this.getView());
            // On a missing id or an id with no epm_model record, only a tip is shown. The cache
            // keeps its old value and the list is not refreshed.
            if (!IDUtils.isNotNull(modelId) || !QueryServiceHelper.exists("epm_model", modelId)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择体系", "ControlWarningRecipientMappingListPlugin_0", "epm-eb-formplugin", new Object[0]));
                return;
            }
            this.getModel().setValue("model", modelId);
        } else {
            modelId = IDUtils.toLong(this.getView().getFormShowParameter().getCustomParam("KEY_MODEL_ID"));
        }
        // The id is cached as text so that getModelId and setFilter can read it even when the form
        // has no model field.
        this.getPageCache().put("KEY_MODEL_ID", modelId.toString());
        this.refreshData();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        if ("model".equals(key)) {
            PluginUtils.setModelFilter(e, this.getView());
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // The parameter is set before the base call so that the opened bill receives the list's
        // current model id.
        e.getParameter().setCustomParam("KEY_MODEL_ID", this.getModelId());
        super.beforeShowBill(e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        if ("MODEL".equalsIgnoreCase(propName)) {
            Object obj = this.getModel().getValue("model");
            if (obj == null) {
                // Clearing the cache makes getModelId fall back to the field, which is now empty,
                // so the list filters on model 0.
                this.getPageCache().put("KEY_MODEL_ID", null);
            }
            if (obj instanceof DynamicObject) {
                Long modelId = ((DynamicObject) obj).getLong("id");
                this.getPageCache().put("KEY_MODEL_ID", modelId.toString());
                // Saving the choice means the next afterCreateNewData starts from this model.
                UserSelectUtil.saveUserSelectWhenModelChange(this.getView(), modelId);
            }
            this.refreshData();
            this.dealModelChanged4Bg(e);
        }
    }

    /**
     * 清空选择并刷新列表
     */
    protected void refreshData() {

        // The null check covers a view that has no billlistap control. Clearing the selection
        // first stops rows from the previous model staying selected.
        BillList list = this.getControl("billlistap");
        if (list != null) {
            list.clearSelection();
            list.refreshData();
        }

    }

    @Override
    public Long getModelId() {
        // The value falls back to 0 when neither the cache nor the field holds a model. Example:
        // cache "1001" gives 1001; an empty cache with an empty field gives 0.
        Long modelId = 0L;
        String modelIdText = this.getPageCache().get("KEY_MODEL_ID");
        if (StringUtils.isNotEmpty(modelIdText)) {
            modelId = Long.valueOf(modelIdText);
        } else if (this.getModel().getProperty("model") != null) {
            DynamicObject model = (DynamicObject) this.getModel().getValue("model");
            if (model != null) {
                modelId = model.getLong("id");
            }
        }
        return modelId;
    }

    /**
     * 数据选择多条记录不可修改
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String opType = ((FormOperate) args.getSource()).getType();

        // Modify is checked only when it was not triggered by a row hyperlink, since a link click
        // acts on a single row.
        if (OPER_MODIFY.equals(opType) && !StringUtils.equals(STR_TRUE, this.getPageCache().get(CACHE_IS_HYPERLINK_CLICK))) {
            BillList bl = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = bl.getSelectedRows();
            // Example: three selected primary keys cancel the operation with a tip, while one key
            // lets it proceed.
            if (selectedRows != null && selectedRows.getPrimaryKeyValues().length > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("只能选择一条记录进行修改。", "ControlWarningRecipientMappingListPlugin_1", "epm-eb-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
        this.getPageCache().remove(CACHE_IS_HYPERLINK_CLICK);
    }

    /**
     * 控件过滤查询
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        if (e.getSource() instanceof BillList) {
            BillList billList = (BillList) e.getSource();
            if ("billlistap".equals(billList.getKey())) {
                // With no main org filter, a model equality filter is added. When one exists and
                // its value is a List, that list is emptied and refilled with only the current
                // model id.
                if (e.getMainOrgQFilter() == null) {
                    e.getQFilters().add(new QFilter("model", "=", this.getModelId()));
                } else {
                    Object value = e.getMainOrgQFilter().getValue();
                    if (value instanceof List) {
                        ((List) value).clear();
                        ((List) value).add(this.getModelId());
                    }
                }
            }

        }
    }

    /**
     * 替换Model 控件
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        if ("model".equals(key)) {
            // The rebuilt edit is given the view, the model and this plugin as listener, so F7
            // filtering and fuzzy search both route back to this class.
            BasedataEdit basedataEdit = ControlModelFuzzySearchCommon.getInstance().reBuildBasedataEdit(key);
            basedataEdit.setView(this.getView());
            basedataEdit.setModel(this.getModel());
            basedataEdit.addBeforeF7SelectListener(this);
            basedataEdit.addBasedataFuzzySearchListener(this);
            e.setControl(basedataEdit);
        }
    }

    /**
     * 重写模糊搜索结果
     */
    public void handleData(BasedataFuzzySearchEvent searchEvent) {
        // Fuzzy search results for the model field are rewritten by the shared helper, which is
        // the same one that rebuilt the control.
        ControlModelFuzzySearchCommon.getInstance().reWriteData(searchEvent);
    }
}
