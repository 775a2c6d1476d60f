/*
 * Keeps a model field, a dataset tree and a bill list of input-type integration records in step.
 * Choosing a model rebuilds the tree, and clicking a node stores its id in the page cache under
 * "FocusDataSetId". setFilter reads that id to limit the list to one dataset, or to every dataset
 * of a catalog node. Toolbar buttons act on the selected rows: they open a member filter dialog to
 * run an integration, a log list or a query list. Deleting records also deletes their log rows.
 * The focus id must be cached, by refreshDataSetTree or a node click, before setFilter can show
 * any records.
 */
package kd.epm.eb.formplugin.dataintegration.plugin;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.dataintegration.service.DataIntegrationService;
import kd.epm.eb.business.memberf7.NewF7Utils;
import kd.epm.eb.common.utils.DatasetCatalogHelper;
import kd.epm.eb.common.utils.EpmTreeUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.formplugin.AbstractListPlugin;
import kd.epm.eb.formplugin.utils.PluginUtils;
import kd.epm.eb.model.utils.UserSelectUtil;

import org.apache.commons.lang3.StringUtils;

public class DataIntegrationListPlugin extends AbstractListPlugin implements TreeNodeClickListener, BeforeF7SelectListener {

    private static final Log log = LogFactory.getLog(DataIntegrationListPlugin.class);
    private static final String DATASETTREE = "datasettree";
    private static final String PRO_MODEL = "model";
    private static final String BILLLIST_KEY = "billlistap";
    /**
     * Action id of the filter dialog opened by executeTrigger; closedCallBack matches it to pick
     * out that dialog's return.
     */
    private static final String FILTER_CLOSE = "filter_close";
    /**
     * Text the filter dialog returns after a successful sync; any other return value produces no
     * message.
     */
    private static final String SYNCSUCCESS = "syncSuccess";

    @Override
    public void initialize() {
        super.initialize();
        // Binds the filter panel to the eb_integration form so its filter fields match the listed
        // records.
        FilterContainer fc = this.getControl("filtercontainerap");
        fc.setBillFormId("eb_integration");
        fc.setTitle(new LocaleString(ResManager.loadKDString("数据集成列表", "DataIntegrationListPlugin_0", "epm-eb-formplugin", new Object[0])));
        TreeView treeView = this.getControl(DATASETTREE);
        // Tree clicks go to treeNodeClick, which updates the cached focus id and refreshes the
        // list.
        treeView.addTreeNodeClickListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Routes F7 lookups on the model field to beforeF7Select, which narrows the models
        // offered.
        addF7SelectListener(this, new String[]{PRO_MODEL});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Reads the user's last model choice; with none, a tip is shown and the tree stays empty,
        // even if a modelId parameter was passed.
        Long modelId = UserSelectUtil.getModelIdAfterCreateNewData(getView(), PRO_MODEL, Boolean.FALSE);
        if (IDUtils.isNull(modelId)) {
            getView().showTipNotification(ResManager.loadKDString("请先选择体系。", "DataIntegrationListPlugin_1", "epm-eb-formplugin", new Object[0]));
            return;
        }
        // A non-null Long modelId passed to the list wins over the stored choice, e.g. a stored 3
        // and a passed 5 give 5.
        Object paramModelId = getView().getFormShowParameter().getCustomParam("modelId");
        if (paramModelId instanceof Long && IDUtils.isNotNull((Long) paramModelId)) {
            modelId = (Long) paramModelId;
        }
        this.getModel().setValue(PRO_MODEL, modelId);
        // Rebuilding the tree also caches a default focus node, so the first setFilter has a
        // dataset to filter by.
        refreshDataSetTree(modelId);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case "bar_execute":
                executeTrigger();
                break;
            case "bar_showlog":
                showLogTab();
                break;
            case "bar_showquery":
                showQuery();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName = beforeF7SelectEvent.getProperty().getName();
        if (PRO_MODEL.equals(propName)) {
            // Applies the model filter first, then lets NewF7Utils adjust the lookup's preselected
            // rows.
            PluginUtils.setModelFilter(beforeF7SelectEvent, getView());
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            NewF7Utils.dealSelectRows(showParameter, beforeF7SelectEvent);
        }
    }

    private void showQuery() {
        final BillList billList = this.getView().getControl(BILLLIST_KEY);
        final ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // The query view is tied to a single record, so any count other than one is rejected.
        if (selectedRows.size() != 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择一条方案数据。", "DataIntegrationOutListPlugin_3", "epm-eb-formplugin", new Object[0]));
            return;
        }
        final Object pk = selectedRows.getPrimaryKeyValues()[0];
        final ListShowParameter lsp = new ListShowParameter();
        // The page id joins the model id, this page's id and the record pk, giving each record its
        // own query tab.
        lsp.setPageId("query_" + lsp.getBillFormId() + this.getModelId() + "_" + getView().getPageId() + pk);
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        lsp.setStatus(OperationStatus.VIEW);
        lsp.setBillFormId("eb_integration_query");
        // The query list is filtered to rows whose integrationid equals the chosen pk, and the pk
        // is also passed as a parameter.
        lsp.getListFilterParameter().setQFilters(Collections.singletonList(new QFilter("integrationid", "=", pk)));
        lsp.setCustomParam("integration", pk);
        this.getView().showForm(lsp);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // On refresh the tree is rebuilt before the operation runs, so the list reloads against
        // the current datasets.
        if (args.getSource() instanceof FormOperate) {
            String operation = ((FormOperate) args.getSource()).getOperateKey();
            if ("refresh".equals(operation)) {
                this.refreshDataSetTree(this.getModelId());
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 判断是否执行成功
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess()) {
            return;
        }
        // The cast assumes the event source is a FormOperate.
        String operation = ((FormOperate) args.getSource()).getOperateKey();
        switch (operation) {
            case "delete": {
                // 方案删除成功后删除其日志
                final List<Object> deletedPks = args.getOperationResult() == null ? Collections.emptyList() : args.getOperationResult().getSuccessPkIds();
                if (deletedPks.isEmpty()) {
                    break;
                }
                final DBRoute epm = DBRoute.of("epm");
                // Ids are joined with commas, e.g. [101, 102] gives "in (101,102)"; detail rows
                // are deleted before their parent log rows.
                final String logDetailSql = "delete from t_eb_integration_logdet where fintegrationid in (" + StringUtils.join(deletedPks, ",") + ")";
                final String logSql = "delete from t_eb_integration_log where fintegrationid in (" + StringUtils.join(deletedPks, ",") + ")";
                DB.execute(epm, logDetailSql);
                DB.execute(epm, logSql);
                break;
            }
            case "refresh": {
                // The tree was rebuilt before the refresh, so the cached node is focused again to
                // keep the highlight.
                String datasetId = getOrCacheFocusDatasetId(null);
                if (StringUtils.isNotEmpty(datasetId)) {
                    TreeView tree = getControl(DATASETTREE);
                    if (tree != null) {
                        // A node carrying only the cached id is enough for focusNode to find the
                        // matching node.
                        tree.focusNode(new TreeNode(datasetId, datasetId, datasetId));
                    }
                }
                break;
            }
        }
    }

    private void executeTrigger() {
        final BillList billList = this.getView().getControl(BILLLIST_KEY);
        final ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (selectedRows.size() != 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择一行记录。", "DataIntegrationListPlugin_2", "epm-eb-formplugin", new Object[0]));
            return;
        }
        final Object pk = selectedRows.getPrimaryKeyValues()[0];

        // Opens a modal filter dialog carrying the record id and model id; its close is handled
        // under FILTER_CLOSE.
        final FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setFormId("eb_integration_filter");
        fsp.setCaption(ResManager.loadKDString("目标成员过滤", "DataIntegrationListPlugin_3", "epm-eb-formplugin", new Object[0]));
        fsp.setStatus(OperationStatus.ADDNEW);
        fsp.setCustomParam("id", pk);
        fsp.setCustomParam(PRO_MODEL, this.getModelId());
        fsp.setCloseCallBack(new CloseCallBack(this, FILTER_CLOSE));
        final StyleCss css = new StyleCss();
        css.setWidth("600px");
        css.setHeight("480px");
        fsp.getOpenStyle().setInlineStyleCss(css);
        this.getView().showForm(fsp);
    }

    private void showLogTab() {
        final BillList billList = this.getView().getControl(BILLLIST_KEY);
        final ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // The log list covers the selected records, or with none selected every input-type
        // integration of the model; e.g. ids 7 and 9 give integration in {7, 9}.
        Object[] selectedPks = selectedRows.getPrimaryKeyValues();
        Set<Object> pks;
        if (selectedPks.length == 0) {
            // 没有选中,查询当前体系下所有输入类型的数据集成
            QFilter filter = new QFilter("modelid", "=", this.getModelId());
            filter.and(new QFilter("type","=", DataIntegrationFilterEditPlugin.INPUT_TYPE_STRING));
            DynamicObjectCollection inputList = QueryServiceHelper.query("eb_integration", "id", new QFilter[]{filter});
            pks = inputList.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        } else {
            pks = Stream.of(selectedPks).collect(Collectors.toSet());
        }
        final ListShowParameter lsp = new ListShowParameter();
        // The page id depends only on the model and this page, so repeated clicks reuse one log
        // tab per model.
        lsp.setPageId(lsp.getBillFormId() + this.getModelId() + "_" + this.getView().getPageId());
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        lsp.setStatus(OperationStatus.VIEW);
        lsp.setBillFormId("eb_integration_log");
        ListFilterParameter listFilterParameter = lsp.getListFilterParameter();
        listFilterParameter.setQFilters(Collections.singletonList(new QFilter("integration", "in", pks)));
        // Sorted by descending id, so the newest logs come first.
        listFilterParameter.setOrderBy("id desc");
        // The log list reads this type in beforeCreateListColumns; the input type keeps its
        // delete-info and scope columns.
        lsp.setCustomParam("integration_type", DataIntegrationFilterEditPlugin.INPUT_TYPE_STRING);
        lsp.setCloseCallBack(new CloseCallBack(this, "log_close"));
        this.getView().showForm(lsp);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();

        if (FILTER_CLOSE.equals(actionId)) {
            // The success tip appears only when the dialog returns exactly the SYNCSUCCESS text.
            if(returnData!= null && SYNCSUCCESS.equals(returnData.toString())){
                getView().showSuccessNotification(ResManager.loadKDString("数据同步执行完成。",
                        "DataIntegrationListPlugin_5",
                        "epm-eb-formplugin",
                        new Object[0]));
            }
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter billShowParameter = e.getParameter();
        if (billShowParameter instanceof BaseShowParameter) {
            // Only the add-new status is handled here; opening an existing bill passes through
            // unchanged.
            int statusVal = billShowParameter.getBillStatusValue();
            //如果是新增时
            if (statusVal == BillOperationStatus.ADDNEW.getValue()) {
                Long dataSetId = getLeftTreeNodeId();
                //如果不是数据集节点, 给出提示, 并禁止弹出界面
                if (!isDataSetNode(dataSetId)) {
                    getView().showTipNotification(
                            ResManager.loadKDString("请先选择数据集节点。", "DataIntegrationListPlugin_6", "epm-eb-formplugin", new Object[0]));
                    e.setCancel(true);
                }
                // The new bill receives the focused dataset and current model as its defaults.
                billShowParameter.setCustomParam("datasetId", dataSetId);
                billShowParameter.setCustomParam("modelId", getModelId());
                FormShowParameter formShowParameter = getView().getFormShowParameter();
                // 透传列表打开时传入的参数
                billShowParameter.setCustomParam("easdbId", formShowParameter.getCustomParam("easdbId"));
                billShowParameter.setCustomParam("srcDsId", formShowParameter.getCustomParam("srcDsId"));
                billShowParameter.setCustomParam("easModelID", formShowParameter.getCustomParam("easModelID"));
                billShowParameter.setCustomParam("easModelNumber", formShowParameter.getCustomParam("easModelNumber"));
                billShowParameter.setCustomParam("easModelName", formShowParameter.getCustomParam("easModelName"));
            }
        }
    }

    @Override
    public Long getModelId() {
        // Returns 0L when no model is chosen, so setFilter then matches modelid = 0.
        DynamicObject model = (DynamicObject) getModel().getValue(PRO_MODEL);
        if (model == null) {
            return 0L;
        }
        return model.getLong("id");
    }

    /**
     * The cached focus id is parsed as a long; if nothing is cached, the result is 0L.
     */
    private Long getLeftTreeNodeId() {
        String focusDatasetId = getOrCacheFocusDatasetId(null);
        if (notEmpty(focusDatasetId)) {
            return Long.parseLong(focusDatasetId);
        }
        return 0L;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if (PRO_MODEL.equals(e.getProperty().getName())) {
            // Clearing the field puts back the model id kept in the page cache under KEY_MODEL_ID
            // instead of leaving it empty.
            final Long modelId = UserSelectUtil.getF7SelectId(getView(), PRO_MODEL);
            if (IDUtils.isNull(modelId)) {
                getModel().setValue(PRO_MODEL, getPageCache().get("KEY_MODEL_ID"));
                return;
            }
            // The choice is saved for the user before the tree is rebuilt for the new model.
            UserSelectUtil.saveUserSelectWhenModelChange(getView(), modelId);
            refreshDataSetTree(modelId);
        }
    }

    private void refreshDataSetTree(Long modelId) {
        TreeNode treeNode = DataIntegrationService.getInstance().getDatasetTree(modelId);
        // Expands every node, and the root is expanded again once the tree is added.
        EpmTreeUtils.spreadAllNode(treeNode);// 设置树全局展开
        TreeView tree = getControl(DATASETTREE);
        // Old nodes are removed first, so a rebuild replaces the tree instead of adding a second
        // copy.
        tree.deleteAllNodes();
        tree.addNode(treeNode);
        tree.expand(treeNode.getId());
        String datasetId = getOrCacheFocusDatasetId(null);
        // A focus id cached earlier is kept across model changes; only an empty cache is set to
        // the default node.
        if (StringUtils.isEmpty(datasetId)) {
            // datasetId未缓存,初始化缓存
            cacheDefaultBizModel(treeNode.getId());
        }
        BillList billList = getControl(BILLLIST_KEY);
        // Clearing the selection drops rows from the old tree, and the refresh runs setFilter
        // again.
        billList.clearSelection();
        billList.refresh();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    private void cacheDefaultBizModel(String dataSetId) {
        // 新界面时默认缓存体系的默认数据集，否则缓存树根节点
        if (isNewEbForm()) {
            Long modelId = getModelId();
            DynamicObject defaultVal = NewEbAppUtil.getDefaultObj("eb_dataset", modelId);
            if (defaultVal != null) {
                dataSetId = defaultVal.getString("id");
            }
        }
        getOrCacheFocusDatasetId(dataSetId);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // The clicked id becomes the focus that setFilter reads during the refresh below.
        getOrCacheFocusDatasetId((String) evt.getNodeId());
        BillList billList = getControl(BILLLIST_KEY);
        billList.clearSelection();
        billList.refresh();
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        Long dataSetIdLong = getLeftTreeNodeId();
        // The model and input-type conditions apply in every case; the dataset condition depends
        // on the focused node.
        e.getQFilters().add(new QFilter("modelid", "=", getModelId()));
        e.getQFilters().add(new QFilter("type","=", DataIntegrationFilterEditPlugin.INPUT_TYPE_STRING));
        // 对当前操作对象(数据集)进行过滤
        // 节点不存在则不显示任何数据
        if (!ObjUtils.notNullOrZero(dataSetIdLong)) {
            // datasetid = 0 is added so that the list stays empty when no node is focused.
            e.getQFilters().add(new QFilter("datasetid","=", 0L));
            return;
        }
        // 节点是业务模型(限定显示当前业务模型的数据)
        if (QueryServiceHelper.exists("eb_dataset", dataSetIdLong)) {
            e.getQFilters().add(new QFilter("datasetid","=", dataSetIdLong));
            return;
        }
        // 节点是业务模型分组
        if (QueryServiceHelper.exists("eb_datasetcatalog", dataSetIdLong)) {
            // 调用方法,获取分组下数据集
            e.getQFilters().add(new QFilter("datasetid", "in",
                    DatasetCatalogHelper.getDatasetByCatalog(getModelId(), dataSetIdLong)));
        }
    }

    private boolean isDataSetNode(Long dataSetId) {
        return QueryServiceHelper.exists("eb_dataset", dataSetId);
    }

    /**
     * Works two ways: a null argument reads the cached id and returns it, possibly null; a
     * non-null argument is stored and returned.
     */
    private String getOrCacheFocusDatasetId(String datasetId) {
        if (datasetId == null) {
            datasetId = getPageCache().get("FocusDataSetId");
        } else {
            getPageCache().put("FocusDataSetId", datasetId);
        }
        return datasetId;
    }
}
