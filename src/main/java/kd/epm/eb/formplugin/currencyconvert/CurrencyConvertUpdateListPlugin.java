/*
 * Drives the list page for currency conversion adjustment records. The page cache key
 * "KEY_MODEL_ID" carries the chosen model from event to event: afterCreateNewData stores the
 * user's default model, filterContainerInit reads it to fill the model filter and preselect it,
 * search clicks replace it, and getModelId reads it back. The update toolbar button reruns the
 * conversion for each scheme behind the selected rows whose status is "0" or "2". Before the run
 * the records are marked "1", after success "3", and after failure "2". The list is then
 * refreshed.
 */
package kd.epm.eb.formplugin.currencyconvert;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.currencyConvert.CurrencyConvertServiceImpl;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.AbstractListPlugin;
import kd.epm.eb.model.utils.ModelUtil;
import kd.epm.eb.model.utils.UserSelectUtil;

/**
 * 货币转换调整 列表
 */
public class CurrencyConvertUpdateListPlugin extends AbstractListPlugin {

    /**
     * One conversion service instance, shared by every instance of this plugin, runs the
     * per-scheme conversion.
     */
    private static final CurrencyConvertServiceImpl convertService = CurrencyConvertServiceImpl.getInstance();

    @Override
    public void initialize() {
        super.initialize();
    }
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        // The combo is rebuilt only when a model id was stored earlier, normally by
        // afterCreateNewData. The entry is cleared next and put back only if the model still
        // resolves, so a stale id is not kept.
        String modelid = getPageCache().get("KEY_MODEL_ID");
        if (modelid == null) {
            return;
        }
        getPageCache().put("KEY_MODEL_ID",null);

        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // Picks the common filter column bound to "model.name"; its combo items are replaced with
        // the models the view may access.
        CommonFilterColumn filterColumn = (CommonFilterColumn) commonFilterColumns.stream()
                .filter(c -> c.getFieldName().equals("model.name")).findFirst().get();

        List<QFilter> modelQFilters = new ArrayList<>(16);
        modelQFilters.addAll(ModelUtil.getModelFilter(this.getView()));
        // Uses the same model filter as the F7 lookup below, so the combo and the lookup offer the
        // same models. Each combo item shows the model name and holds its id as the value.
        DynamicObjectCollection modelRows = QueryServiceHelper.query("model",
                "epm_model","id,name",
                modelQFilters.toArray(new QFilter[0]), null);

        filterColumn.getComboItems().clear();
        List<ComboItem> comboItems = new ArrayList<>(16);
        modelRows.forEach(e -> {
            comboItems.add(new ComboItem(new LocaleString(e.getString("name")), e.getString("id")));
        });

        filterColumn.setComboItems(comboItems);


        // The stored id becomes the default filter value only if the model cache can resolve it.
        if(isExistModel(modelid)){
            filterColumn.setDefaultValue(modelid);
            getPageCache().put("KEY_MODEL_ID",modelid);
        }
    }
    /**
     * Returns true only when the model cache context yields a helper and that helper has a model
     * object. A non-numeric id makes Long.parseLong throw NumberFormatException.
     */
    private boolean isExistModel(String modelId) {

        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(Long.parseLong(modelId));
        if (modelCacheHelper == null) {
            return Boolean.FALSE;
        }

        Model modelobj = modelCacheHelper.getModelobj();
        if (modelobj == null) {
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap1");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 默认选中模型
        Long modelId = null;
        modelId = UserSelectUtil.getModelIdAfterCreateNewData(this.getView(), "model", false);

        // The id is cached only when it is non-null, so filterContainerInit leaves the combo alone
        // if there is no default model.
        if (IDUtils.isNotNull(modelId)) {
            getPageCache().put("KEY_MODEL_ID", modelId.toString());
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        // Limits the model lookup in the filter panel to the models allowed for this view.
        if ( "model.id".equals(  args.getFieldName() ) ) {
            args.setCustomQFilters(ModelUtil.getModelFilter(this.getView()));
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        switch (evt.getItemKey()) {
            // Refreshing after the update also runs when schemeUpdate stops early on a failure, so
            // the list shows the statuses written so far.
            case "barupdate":
                this.schemeUpdate();
                this.refreshBilllist();
                break;
            case "barrefresh":
                this.refreshBilllist();
                break;
            case "barexit":
                this.getView().close();
                break;

            default:
                break;
        }
    }


    private void schemeUpdate() {
        BillList control = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = control.getSelectedRows();
        if ( selectedRows==null || selectedRows.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择一行数据。",
                    "CurrencyConvertUpdateListPlugin_0", "epm-eb-formplugin",
                    new Object[0]));
            return;
        }

        // Collects the primary keys of the selected rows and reads only their status, scheme and
        // model.
        Object[] objects = selectedRows.stream().map(e -> e.getPrimaryKeyValue()).toArray();
        QFilter idFilter = new QFilter("id","in",objects);

        DynamicObjectCollection selectedRecords = QueryServiceHelper.query("eb_currconvertupdate","status,scheme.id,model.id", idFilter.toArray());

        Set<Long> schemeIds = new HashSet<>(16);
        Set<String> updatableStatuses = Sets.newHashSet("0","2");

        Long modelId = null;
        Map<Long,Long> scheme2ModelId = new HashMap<>();

        // Only rows with status "0" or "2" count. If several rows share a scheme, the model of the
        // last one read is kept for it.
        for(DynamicObject v : selectedRecords) {
            String status = v.getString("status");
            if(updatableStatuses.contains(status)){
                schemeIds.add(v.getLong("scheme.id"));
                scheme2ModelId.put(v.getLong("scheme.id"),v.getLong("model.id"));
            }
        }


        // For each scheme, every record of that scheme in status "0" or "2" is loaded, not only
        // the selected ones. For example, selecting one of three pending rows of scheme A updates
        // all three.
        for(Long schemeId : schemeIds) {
            QFilter qFilter = new QFilter("scheme","=",schemeId);
            qFilter.and("status", "in", updatableStatuses);

            DynamicObject[] updateRecords = BusinessDataServiceHelper.load("eb_currconvertupdate",
                    "id,status,modifier,modifytime", qFilter.toArray());
            // Records are saved as "1" before the conversion starts, so they stay marked while it
            // runs.
            this.setStatusAndUpdate(updateRecords, "1");

            try {
                modelId = scheme2ModelId.get(schemeId);
                convertService.executeConvertByScheme(modelId, schemeId);
            }catch (Throwable e1){
                this.setStatusAndUpdate(updateRecords, "2");
                SaveServiceHelper.update(updateRecords);

                this.getView().showErrorNotification(e1.getMessage());
                return;
            }

            this.setStatusAndUpdate(updateRecords, "3");
        }

    }

    /**
     * Stamps the current user, the current time and the given status on each record, then saves
     * all of them in one update call.
     */
    private void setStatusAndUpdate(DynamicObject[] updateRecords,String status) {
        for(DynamicObject updateRecord :updateRecords) {
            updateRecord.set("modifier", UserUtils.getUserId());
            updateRecord.set("modifytime", TimeServiceHelper.now());
            updateRecord.set("status", status);
        }

        SaveServiceHelper.update(updateRecords);
    }


    private void refreshBilllist() {
        BillList control = this.getControl("billlistap");
        // The selection is cleared before the refresh, so no rows stay selected once the list
        // reloads.
        control.clearSelection();
        control.refresh();
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        List<QFilter> qFilters = args.getFilterParameter().getQFilters();

        // Cleared first, so the cache holds only the model from this search, or nothing if the
        // search has none.
        this.getPageCache().put("KEY_MODEL_ID",null);
        if (null != qFilters) {

            for (QFilter filter : qFilters) {
                // The first "model.id" filter decides the model. It is cached, saved as the user's
                // selection, and the method returns.
                if (filter.getProperty().equals("model.id")) {
                    if (!filter.getValue().equals(getPageCache().get("KEY_MODEL_ID"))) {
                        getPageCache().put("KEY_MODEL_ID", filter.getValue().toString());
                        UserSelectUtil.saveUserSelectWhenModelChange(this.getView(),IDUtils.toLong(filter.getValue()));
                    }
                    return;
                }
            }


            // With no model filter, the first main-organisation id in the search event is used as
            // the model id.
            SearchClickEvent searchClickEvent = args.getSearchClickEvent();
            if(searchClickEvent.getSelectMainOrgIds()!=null && searchClickEvent.getSelectMainOrgIds().size()>0) {
                Long modelId = searchClickEvent.getSelectMainOrgIds().get(0);
                this.getPageCache().put("KEY_MODEL_ID", modelId.toString());
                UserSelectUtil.saveUserSelectWhenModelChange(this.getView(),modelId);
                return;
            }
        }
    }


    @Override
    public Long getModelId() {
        // Callers get the cached model id. If it is empty, a KDBizException asks the user to
        // choose a system first.
        String strModelId = this.getPageCache().get("KEY_MODEL_ID");
        if(StringUtils.isNotEmpty(strModelId)) {
            return Long.valueOf(strModelId);
        }

        throw new KDBizException(ResManager.loadKDString("请先选择体系", "CurrencyConvertUpdateListPlugin_1",
            "epm-eb-formplugin", new Object[0]) );
    }
}
