/*
 * Runs the approve-bill list page. It limits rows to the selected model and, in permission mode
 * "1", to bills the current user created, is a workflow approver of, or has approved. setFilter
 * moves the "ftlike" filters out of the database query into the page cache under fastQFilter. The
 * custom ListDataProvider then fills the next-auditor text and source name on each fetched page
 * and drops rows that fail those cached filters. The model id cached by filterContainerSearchClick
 * is read back by getModelId and feeds the permission, admin-mode, export and approval logic,
 * while submit operations are checked before they run and followed up after.
 */
package kd.epm.eb.formplugin.approveBill;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.epm.eb.business.approveBill.ApproveUpdata;
import kd.epm.eb.business.approveBill.helper.ApproveBillSubmitHelper;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.reportprocess.service.impl.ReportProcessAggService;
import kd.epm.eb.common.utils.CommonMethod;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.adminmode.utils.AdminModelUtil;
import kd.epm.eb.formplugin.filterContainerModelListPlugin;
import kd.epm.eb.model.permission.MemberPermHelper;
import kd.epm.eb.model.utils.UserSelectUtil;
import kd.epm.eb.spread.report.excel.constant.ReportExportTypeEnum;

import org.apache.commons.collections4.CollectionUtils;

public class ApproveBillListPlugin extends filterContainerModelListPlugin implements ClickListener, BeforeF7SelectListener ,CommonMethod {

    /**
     * Shared logger, used by the data provider to record processing failures and page load time.
     */
    private static Log log = LogFactory.getLog(ApproveBillListPlugin.class);

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public boolean isCheckModel() {
        return true;
    }

    @Override
    public Long getModelId(){
        // Prefers the model id cached by filterContainerSearchClick. Otherwise it loads the bill
        // behind the focused list row and returns its modelid, or 0 when no row is focused. For
        // example, a cached "123" gives 123L without any query.
        String modelCache=getPageCache().get("modelId");
        if(StringUtils.isEmpty(modelCache)) {
            BillList billlist = this.getControl("billlistap");
            ListSelectedRow row = billlist.getCurrentSelectedRowInfo();
            if(row!=null) {
                // The whole eb_approvebill entity is loaded for the row's primary key only to read
                // modelid.id; the entity type is taken from a newly created empty object.
                DynamicObject load = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(),
                    BusinessDataServiceHelper.newDynamicObject("eb_approvebill").getDataEntityType());
                return load.getLong("modelid.id");
            }
            else {
                return 0L;
            }
        }
        else {
            return Long.valueOf(modelCache);
        }
    }

    /**
     * 根据体系和用户权限过滤
     *
     * @param e
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // The parent filtering runs first, so the main-org (model) filter is already on the event
        // when the checks below read it.
        super.setFilter(e);

        //未选择体系时不显示数据，并提醒选择体系
        if (e.getMainOrgQFilter() == null) {
            // A filter of id = 0 matches no bill, so the list stays empty until a model is chosen.
            // The setFilterCount flag limits the tip to one showing, and it is removed as soon as
            // a model filter exists so the tip can appear again later.
            QFilter qFilter = new QFilter("id", "=", 0L);
            e.getQFilters().add(qFilter);
            if(StringUtils.isEmpty(getPageCache().get("setFilterCount"))) {
                getPageCache().put("setFilterCount", "1");
                this.getView().showTipNotification(ResManager.loadKDString("请选择体系", "DecomposeSchemeListPlugin_27", "epm-eb-formplugin"));
            }
        }
        else {
            getPageCache().remove("setFilterCount");
        }

        // userperm is a combo that selects the visibility mode rather than a queryable field, so
        // its value is kept and its filter removed from the query. The loop breaks right after the
        // removal, so the for-each iterator is never advanced over the changed list.
        String userPerm=null;
        for (QFilter qFilter : e.getQFilters()) {
            if("userperm".equals(qFilter.getProperty())){
                userPerm = (String)qFilter.getValue();
                e.getQFilters().remove(qFilter);
                break;
            }
        }

        QFilter mainOrgQFilter = e.getMainOrgQFilter();

        // Value "2" survives only when a model is selected, its id is non-zero, and the user's
        // limited model list contains it; otherwise it falls back to "1". Example: with model 100
        // selected and a list of [100, 200], "2" stays and no user filter is added.
        if("2".equals(userPerm)) {
            if(mainOrgQFilter!=null) {
                List<Long> modelIds = getSelectedMainOrgIds();
                Long modelId = modelIds.get(0);
                if (modelId != null&&modelId!=0L) {
                    boolean modelManage = MemberPermHelper.getLimitedModelListByUser().contains(modelId);
                    if (!modelManage) {
                        userPerm = "1";
                    }
                } else {
                    userPerm = "1";
                }
            }
            else {
                userPerm = "1";
            }
        }

        //过滤
        if("1".equals(userPerm)) {
            // Builds a single OR group: the user is the creator, the bill is in the current user's
            // workflow approval set, or the user has already approved it. The group is added as
            // one entry next to the other list filters.
            QFilter filter = new QFilter("createrid.id", "=", getUserId()); // 我是创建人
            // getCurUserQf returns null when the model has no bills or the workflow service has no
            // approver data, and the OR branch is skipped in that case.
            QFilter auditorFilter = getCurUserQf();
            if (auditorFilter != null)
            {
                filter.or(auditorFilter);
            }
            List<Long> approvedBills = getCurUserApprovedBill();
            if (approvedBills != null && approvedBills.size() > 0) {
                filter.or(new QFilter("id", "in", approvedBills)); // 已经审过的单
            }
            e.getQFilters().add(filter);
        }

        // Every filter whose property is "1" and whose operator is "ftlike" is taken out of the
        // database query and kept in fastQFilter, to be applied in memory later by
        // filterDataByFastQFilter. The iterator's own remove is used because the list changes
        // during the walk.
        List<QFilter> qFilters = e.getQFilters();
        Iterator<QFilter> iterator = qFilters.iterator();
        List<QFilter> fastQFilter = new ArrayList<>(qFilters.size());
        while (iterator.hasNext()){
            QFilter next = iterator.next();
            String cp = next.getCP();
            String property = next.getProperty();

            if("1".equals(property) && "ftlike".equals(cp)){
                fastQFilter.add(next);
                iterator.remove();
            }
        }
        e.setQFilters(qFilters);
        // The list is stored even when it is empty, so each setFilter call overwrites whatever the
        // previous search left behind. The data provider reads it back from this cache entry.
        getPageCache().put("fastQFilter", SerializationUtils.serializeToBase64(fastQFilter));
    }

    /**
     * 操作前检查是否选择了数据，并进行管理模式权限控制
     * @param evt
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Only these toolbar keys require a selection. An empty selection throws KDBizException
        // with the message, which aborts the click before the base handling runs.
        if (Arrays.asList("btn_delete","btn_submit","btn_cancel","btn_viewflow","btn_unaudit").contains(evt.getItemKey())) {
            BillList billlist = this.getControl("billlistap");
            ListSelectedRowCollection listSelectedRows = billlist.getSelectedRows();
            if(CollectionUtils.isEmpty(listSelectedRows)){
                throw new KDBizException(ResManager.loadKDString("请选择要执行的数据。", "ApproveBillListPlugin_13",
                    "epm-eb-formplugin"));
            }
            checkApproveBillStatus(listSelectedRows);
        }

        // The admin-mode check runs for every toolbar item after the base handling, with btn_close
        // exempt. Its model id comes from getModelId, which may load the focused row's bill when
        // no model is cached.
        super.beforeItemClick(evt);
        //管理模式权限控制
        AdminModelUtil.checkAdminModeBeforeItemClick(evt,  getModelId(), this.getView(), Sets.newHashSet("btn_close"));
    }

    private void checkApproveBillStatus(ListSelectedRowCollection selectedRows) {
        if (selectedRows == null || selectedRows.size() == 0) {
            return;
        }
    }


    /**
     * 设置下一审批人、来源名称，并按快速过滤条件过滤数据
     *
     * @param args
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Wraps the default provider so that each fetched page is post-processed: handler text and
        // source name are filled in, and rows failing the cached filters are removed. The removal
        // happens after paging, so a page can return fewer rows than pageSize.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int startRow, int pageSize) {
                long t1 = System.currentTimeMillis();
                DynamicObjectCollection collection = super.getData(startRow, pageSize);

                List<String> pkId = new ArrayList<>(16);
                collection.forEach(v->pkId.add(String.valueOf(v.getPkValue())));
                // The size check also shields setOtherInfoAndFilterDataByFastQFilter, which reads
                // the property collection from collection.get(0).
                if(pkId.size()>0) {
                    try {
                        setOtherInfoAndFilterDataByFastQFilter(collection,pkId);
                    } catch (Exception e) {
                        log.error("ErWorkFlowFlexListForOtherPlugin" +
                                " >>>>> 设置审批人时出现异常", e);
                        getView().showErrorNotification(ResManager.loadKDString("设置审批人或按快速过滤条件过滤时出现异常，列表数据可能不完整。", "ApproveBillListPlugin_16", "epm-eb-formplugin"));
                    }
                }
                long t2 = System.currentTimeMillis();
                log.info("审核人数据加载B 用时： " + (t2 - t1) + "ms");
                return collection;
            }
        });
    }

    /**
     * 设置下一节点审批人和来源名称，并移除不满足快速过滤条件的数据
     * @param collection
     * @param pkIds
     */
    private void setOtherInfoAndFilterDataByFastQFilter(DynamicObjectCollection collection, List<String> pkIds) {
        // Auditor names come back keyed by the bill id as a string, matching the
        // String.valueOf(pkValue) keys used in getData and setNextAuditor.
        Map<String, String> auditorsNameMap = ApproveUtils.getInstance().getNextAuditor(pkIds);
        // Source ids are looked up in both eb_rptscheme and eb_tasklist with the same id filter,
        // because a bill's source can be either. setSourceName tries the scheme map first.
        Set<Object> sourceIds = collection.stream().map(dynamicObject -> dynamicObject.get("source_id")).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("id","in",sourceIds);
        Map<Object, DynamicObject> scheme = BusinessDataServiceHelper.loadFromCache("eb_rptscheme","name",qFilter.toArray());
        Map<Object, DynamicObject> taskList = BusinessDataServiceHelper.loadFromCache("eb_tasklist","name",qFilter.toArray());
        Iterator<DynamicObject> iterator = collection.iterator();
        // A single property collection, taken from the first row, serves every row, so the field
        // checks below treat all rows as sharing that type.
        DataEntityPropertyCollection properties = collection.get(0).getDynamicObjectType().getProperties();
        // When nothing is cached, qFilters stays an empty list and no row is removed.
        String fastQFilter = getPageCache().get("fastQFilter");
        List<QFilter> qFilters = new ArrayList<>(10);
        if (StringUtils.isNotEmpty(fastQFilter)) {
            qFilters = (List<QFilter>) SerializationUtils.deSerializeFromBase64(fastQFilter);
        }

        while (iterator.hasNext()){
            DynamicObject next = iterator.next();
            // The auditor text and source name are set before the filter check, because
            // handler.name and source.name are matched against those filled values.
            setNextAuditor(next,auditorsNameMap);
            setSourceName(next,scheme,taskList);
            boolean needRemove = filterDataByFastQFilter(next, properties, qFilters);
            if (needRemove) {
                iterator.remove();
            }
        }

    }

    /**
     * Returns true when the row must be dropped. Every cached filter must pass (AND across
     * filters), and a filter passes when any of its values (OR within it) is a substring of a
     * field named in its key part. The filter value is read as "keys#values". A value that does
     * not split into exactly two parts ends the check and keeps the row. Example:
     * "billno,handler.name#ABC" keeps a row whose billno is "X-ABC-1".
     */
    private boolean filterDataByFastQFilter(DynamicObject next, DataEntityPropertyCollection properties, List<QFilter> qFilters) {
        boolean needRemove = false;
        if (CollectionUtils.isNotEmpty(qFilters)) {
            for (QFilter qFilter : qFilters) {
                boolean filterValid = false;
                String value = (String) qFilter.getValue();
                String[] split = value.split("#");
                if (split.length != 2) {
                    return needRemove;
                }
                String keyStr = split[0];
                String queryValues = split[1];
                // The Java literal "\b" is the backspace character, so the search values are split
                // on that character.
                String[] values = queryValues.split("\b");
                String tem = "";
                for (String queryValue : values) {
                    // Each field check applies only when the key names that field and the row has
                    // the matching property. handler.name is compared with handlertext and
                    // source.name with sourcename, which are the texts filled by setNextAuditor
                    // and setSourceName.
                    if (keyStr.contains("billno") && properties.containsKey("billno")) {
                        tem = next.getString("billno");
                        if (tem.contains(queryValue)) {
                            filterValid = true;
                            break;
                        }
                    }
                    if (keyStr.contains("entryentity.tempid.name") && properties.containsKey("entryentity.tempid")) {
                        tem = next.getDynamicObject("entryentity.tempid").getString("name");
                        if (tem.contains(queryValue)) {
                            filterValid = true;
                            break;
                        }
                    }
                    if (keyStr.contains("source.name") && properties.containsKey("sourcename")) {
                        tem = next.getString("sourcename");
                        if (tem.contains(queryValue)) {
                            filterValid = true;
                            break;
                        }
                    }
                    if (keyStr.contains("handler.name") && properties.containsKey("handlertext")) {
                        tem = next.getString("handlertext");
                        if (tem.contains(queryValue)) {
                            filterValid = true;
                            break;
                        }
                    }
                }
                // None of this filter's values matched any named field, so the row fails and the
                // remaining filters are not checked.
                if (!filterValid) {
                    needRemove = true;
                    return needRemove;
                }
            }
        }
        return needRemove;
    }

    /**
     * Writes the next auditor names into handlertext unless billstatus is "A". Bills with no entry
     * in the map keep their stored value.
     */
    private void setNextAuditor(DynamicObject next, Map<String, String> auditorsNameMap) {
        String pkIdTemp = String.valueOf(next.getPkValue());
        String handlerText = auditorsNameMap.get(pkIdTemp);
        if (handlerText != null && !"A".equals(next.getString("billstatus"))) {
            next.set("handlertext",handlerText);
        }


    }

    /**
     * Implements BeforeF7SelectListener with no action.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {}

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // Stores the first selected model id as a string, or null when nothing is selected.
        // getModelId reads this entry.
        super.filterContainerSearchClick(args);
        List<Long> selectMainOrgIds = args.getSearchClickEvent().getSelectMainOrgIds();
        getPageCache().put("modelId",selectMainOrgIds.size()>0?selectMainOrgIds.get(0).toString():null);
        //切换体系时保存用户选择
        if (selectMainOrgIds.size() == 1) {
            UserSelectUtil.saveUserSelectWhenModelChange(getView(), selectMainOrgIds.get(0));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Builds the userperm combo. Option "1" is always offered, and option "2" is added only
        // when a model is known and the user's limited model list contains it. When only one
        // option exists it becomes the default. The model column then defaults to the model
        // remembered for the user.
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        List<FilterColumn> filterCol =  commonFilterColumns.stream().filter(e-> e.getFieldName().equals("modelid.name")).collect(Collectors.toList());
        List<FilterColumn> userPermfcol =  commonFilterColumns.stream().filter(e-> e.getFieldName().equals("userperm")).collect(Collectors.toList());
        // When no userperm column exists, the combo and the model default are left as the parent
        // set them.
        if(filterCol == null || userPermfcol==null ||userPermfcol.isEmpty() ){
            return;
        }
        CommonFilterColumn userPermfc = (CommonFilterColumn)userPermfcol.get(0);
        CommonFilterColumn cfc = (CommonFilterColumn)filterCol.get(0);
        ControlFilters filters = cfc.getContext().getControlFilters();
        List<ComboItem> comboItems = new ArrayList<>(16);
        comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("我的审核任务", "ApproveBillListPlugin_10", "epm-eb-formplugin")), "1"));
        if(filters!=null&&((filters.getFilter("modelid.id")!=null&&filters.getFilter("modelid.id").size()>0))
            ||StringUtils.isNotEmpty(getPageCache().get("modelId"))
            ){
            String selectModelFilterId="";
            // The model filter's first control-filter value takes priority over the cached model
            // id. For example, a filter value of 100 with a cached "200" checks model 100.
            if(filters!=null&&(filters.getFilter("modelid.id")!=null&&filters.getFilter("modelid.id").size()>0)) {
                selectModelFilterId = filters.getFilter("modelid.id").get(0).toString();
            }
            else {
                selectModelFilterId = getPageCache().get("modelId");
            }
            if(!"".equals(selectModelFilterId)) {
                boolean modelManage = MemberPermHelper.getLimitedModelListByUser().contains(Long.parseLong(selectModelFilterId));
                if (modelManage) {
                    comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("所有审核任务", "ApproveBillListPlugin_11", "epm-eb-formplugin")), "2"));
                }
            }
        }
        userPermfc.setComboItems(comboItems);
        if(comboItems.size() == 1)
            userPermfc.setDefaultValue(comboItems.get(0).getValue());

        // The remembered model is read through UserSelectUtil and becomes the model column's
        // default; null or 0 leaves the column unset.
        Long model = UserSelectUtil.getModelIdAfterCreateNewData(this.getView(), "model", false);
        if(model != null && model != 0) {
            cfc.setDefaultValue(String.valueOf(model));
        }

    }

    /**
     * Returns eb_approvebill ids as strings: an empty list for a null model, every bill for model
     * 0, and otherwise the bills whose modelid matches. Because getModelId gives 0 when no model
     * is cached and no row is focused, that case covers all bills. The string form feeds the
     * workflow business-key lookups.
     */
    private List<String> getBillsByModel(Long modelId) {
        List<String> list = new ArrayList<>(16);
        if(modelId == null)
            return list;
        DynamicObjectCollection bills;
        if(modelId == 0) {
            bills = QueryServiceHelper.query("eb_approvebill", "id", null);
        }
        else {
            bills = QueryServiceHelper.query("eb_approvebill", "id", new QFilter[]{new QFilter("modelid", "=", modelId)});
        }
        if(bills != null && bills.size() > 0) {
            for (DynamicObject bill : bills) {
                list.add(bill.getString("id"));
            }
        }
        return list;
    }

    /**
     * Asks the workflow service for the approvers of each bill, keyed by bill id, and returns an
     * id-in filter for the bills whose approvers include the current user. It returns null when
     * there are no bills or no approver data. Example: {"10":[5,7], "11":[8]} with user 7 gives id
     * in [10].
     */
    private QFilter getCurUserQf() {

        Long modelId = getModelId();
        List<String> billIds = getBillsByModel(modelId);
        if (billIds == null || billIds.size() == 0) {
            return null;
        }
        Long userId=getUserId();
        Map<String, List<Long>> keyMap = WorkflowServiceHelper.getApproversMapByBusinessKeys(billIds.toArray(new String[billIds.size()]));
        if (keyMap == null || keyMap.size() == 0) {
            return null;
        }
        List<Long> auditList = Lists.newArrayListWithExpectedSize(keyMap.size());
        // One set is cleared and refilled for each entry, only to test whether the user is among
        // that bill's approvers.
        Set<Long> userIds = Sets.newLinkedHashSet();
        for (Map.Entry<String, List<Long>> entry : keyMap.entrySet()) {
            userIds.clear();
            userIds.addAll(entry.getValue());
            if (userIds.contains(userId)) {
                auditList.add(IDUtils.toLong(entry.getKey()));
            }
        }
        return new QFilter("id","in",auditList);
    }

    /**
     * Reads workflow history comments (wf_hicomment) with decision type approve by the current
     * user on the model's bills. It returns their business keys as longs, and null when the model
     * has no bills.
     */
    private List<Long> getCurUserApprovedBill() { // 已经审核过的单
        Long modelId = getModelId();
        List<String> billIds = getBillsByModel(modelId);
        if(billIds == null || billIds.size() == 0)
            return null;

        List<Long> list = new ArrayList<>(16);
        Long curUserId = UserUtils.getUserId();
        QFilter decisionFilter = new QFilter("decisiontype", "=", "approve");
        QFilter billFilter = new QFilter("businesskey", "in", billIds);
        QFilter userFilter = new QFilter("userid", "in", curUserId);
        DynamicObjectCollection querys = QueryServiceHelper.query("wf_hicomment", "businesskey", new QFilter[] {decisionFilter, billFilter, userFilter});
        if(querys != null && querys.size() > 0) {
            for (DynamicObject query : querys) {
                list.add(query.getLong("businesskey"));
            }
        }
        return list;
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // For the model F7 fields, the inherited modelIdSet is filled from queryHasPremModel when
        // it is still empty, and an id-in filter on it is added to the F7 query in that same call.
        super.filterContainerBeforeF7Select(args);

        if((args.getFieldName().equals("modelid.id")||args.getFieldName().equals("modelid.name")) &&
            ( modelIdSet ==null || modelIdSet.size()==0)){
            DynamicObject[] modelList = queryHasPremModel();
            modelIdSet = getPermModelIdSet(modelList);
            args.getQfilters().add(new QFilter("id", "in", modelIdSet));
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Before a submit, the report processes tied to the selected bills are gathered and the
        // submit is cancelled if any of them is not fully handled. processIds is passed to
        // getInRejectApproveBills and then extended with the report process ids of the returned
        // in-reject bills.
        String operation = ((FormOperate) args.getSource()).getType();
        if ("submit".equals(operation)) {
            ListSelectedRowCollection selectedData = args.getListSelectedData();
            List<Long> approveIds = selectedData.stream().map(e -> ConvertUtils.toLong(e.getPrimaryKeyValue())).collect(Collectors.toList());
            // An empty selection has nothing to check, so the operation goes ahead unchanged.
            if (approveIds.size() == 0) {
                return;
            }
            ApproveUtils instance = ApproveUtils.getInstance();
            Set<Long> processIds = new HashSet<>(16);
            List<Long> inRejectApproveBills = instance.getInRejectApproveBills(approveIds, processIds);
            if (inRejectApproveBills.size() != 0) {

                processIds.addAll(instance.getApproveRefReportProcessIds(inRejectApproveBills));
            }

            Set<String> notAllDealProcesses = instance.getNotAllDealProcesses(processIds);
            if (notAllDealProcesses.size() != 0) {
                // Cancelling stops the submit for every selected bill, not just the ones with
                // pending rejected reports. The unhandled names are listed one per line in the
                // tip.
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("提交失败，当前单据存在如下未处理完成的驳回报表：\r\n%s", "", "", String.join("\r\n", notAllDealProcesses)));
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // The list is refreshed after any operation of type submit. The follow-up steps run only
        // when the operate key is also submit and some bills succeeded, and they use only the
        // successful ids. The order is: bail orgs are added, submit info is saved, and then the
        // reject status is updated through the report process ids.
        FormOperate formOperate = (FormOperate) args.getSource();
        String operation = formOperate.getType();
        if ("submit".equals(operation)) {
            BillList billList = this.getControl("billlistap");
            billList.refresh();

            if ("submit".equals(args.getOperateKey())) {
                OperationResult operationResult = args.getOperationResult();
                if (operationResult != null && CollectionUtils.isNotEmpty(operationResult.getSuccessPkIds())) {
                    Set<Long> approveIds = operationResult.getSuccessPkIds().stream().map(IDUtils::toLong).collect(Collectors.toSet());
                    ApproveBillSubmitHelper.getInstance().autoAddBailOrg(approveIds, this.getModelId());
                    ApproveUtils.getInstance().saveSubmitInfos(approveIds);

                    Set<Long> reportProcessIds = ApproveUtils.getInstance().getApproveRefReportProcessIds(approveIds);
                    ApproveUtils.getInstance().updateRejectBillStatus(approveIds, reportProcessIds);
                }
            }

        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        // Every bill form opened from the list reports back through closedCallBack under action id
        // "submit".
        e.getParameter().setCloseCallBack(new CloseCallBack(this, "submit"));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // A return value of "success" shows a notice and refreshes the list; any other return data
        // is ignored.
        switch (actionId) {
            case "submit":
                if (StringUtils.equals("success", String.valueOf(closedCallBackEvent.getReturnData()))) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("提交成功", "BgApplySplitBillPlugin_6", "epm-eb-formplugin"));
                    this.getBillListControl().refresh();
                }
                break;
            case "btn_batchapprove":
                if (StringUtils.equals("success", String.valueOf(closedCallBackEvent.getReturnData()))) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("审批成功", "", ""));
                    this.getBillListControl().refresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers itemClick for the toolbar with key _toolbar_, so the cases in itemClick
        // receive its clicks.
        this.addItemClickListeners("_toolbar_");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey){
            case "updata":
                // A false result from the upgrade is reported with one message that covers both
                // "no old data" and failure.
                boolean updata = ApproveUpdata.getInstance().updata();
                if(updata)
                    getView().showSuccessNotification(ResManager.loadKDString("升级成功","ApproveBillListPlugin_14","epm-eb-formplugin"));
                else
                    getView().showTipNotification(ResManager.loadKDString("升级失败,无旧数据或查看日志","ApproveBillListPlugin_15","epm-eb-formplugin"));
                break;
            case "btn_audit":
                // Batch approval needs exactly one model selected in the filter container. That
                // model id is passed on with the view and the plugin name.
                List<Long> selectedMainOrgIds = getSelectedMainOrgIds();
                if(selectedMainOrgIds.size() != 1) {
                    getView().showTipNotification(ResManager.loadKDString("请选择一个体系", "", ""));
                    return;
                }
                else {
                    ApproveOptimization.getInstance().batchApprove(this.getView(), this.getPluginName(), 0L, selectedMainOrgIds.get(0), true, true);
                }
                break;
            case "btn_exportdata":
                beforeExportData();
                break;
            case "exportdownloadlist":
                // The download page opens for getModelId(), meaning the cached model or, failing
                // that, the focused row's model.
                ApproveOptimization.getInstance().openDownloadPage(this.getView(), getModelId());
                break;
        }

    }

    /**
     * Collects distinct bill ids, so several selected rows of one bill still count as a single
     * bill. Exactly one bill is required to open the export page.
     */
    private void beforeExportData() {
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        Set<Long> approveBillIds = new HashSet<>(16);
        selectedRows.forEach(e -> approveBillIds.add(IDUtils.toLong(e.getPrimaryKeyValue())));
        if (approveBillIds.size() != 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一行数据。", "ApproveBillListPlugin_audit_1",
                    "epm-eb-formplugin"));
            return;
        }
        Long approveBillId = approveBillIds.iterator().next();
        this.openExportPage(approveBillId);
    }

    private void openExportPage(Long approveBillId) {

        // Opens the modal bgm_addexportreport form with the bill's dimensions and the ordered ids
        // of its report processes. For a task list source (rptprocesstype "1") the processes are
        // ordered by task process tempseq and marked TASK. Otherwise they are ordered by template
        // number and marked REPORT, with the scheme assignment as processId.
        String selectFields = "eborgid, dim_datatype, dim_period, dim_version, orgviewid, source, rptprocesstype, entryentity.taskprocessid, entryentity.tempid";
        DynamicObject approveBill = BusinessDataServiceHelper.loadSingle(approveBillId, "eb_approvebill", selectFields);
        if (approveBill == null) {
            this.getView().showTipNotification(ResManager.loadKDString("当前单据不存在，请刷新后重试。", "", ""));
            return;
        }
        boolean isTaskList = "1".equals(approveBill.getString("rptprocesstype"));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("bgm_addexportreport");
        formShowParameter.setCaption(ResManager.loadKDString("导出报表选择", "ReportPreparationListPlugin_excel_13", "epm-eb-formplugin"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        Long modelId = getModelId();
        long yearId = approveBill.getLong("dim_period.id");
        long dataTypeId = approveBill.getLong("dim_datatype.id");
        long versionId = approveBill.getLong("dim_version.id");
        long schemeId = approveBill.getLong("source_id");
        formShowParameter.setCustomParam("model", modelId);
        formShowParameter.setCustomParam("sourceType", isTaskList ? "eb_tasklist" : "eb_rptscheme");
        formShowParameter.setCustomParam("pageType", "export");
        formShowParameter.setCustomParam("period", yearId);
        formShowParameter.setCustomParam("dataType", dataTypeId);
        formShowParameter.setCustomParam("version", versionId);
        long orgViewId = approveBill.getLong("orgviewid.id");
        formShowParameter.setCustomParam("orgViewId", orgViewId);
        // These are defaults: the task-list branch overrides processtype with TASK and may also
        // set processId.
        formShowParameter.setCustomParam("processtype", SerializationUtils.serializeToBase64(ProcessTypeEnum.REPORT));
        formShowParameter.setCustomParam("processId", 0L);
        formShowParameter.setCustomParam("reportProcessId", 0L);
        DynamicObjectCollection entryEntity = approveBill.getDynamicObjectCollection("entryentity");
        List<TemplateEntityDto> templateEntityDtos = new ArrayList<>(16);
        List<Long> templates = new ArrayList<>(16);
        Long orgId = approveBill.getLong("eborgid.id");
        // Each entry row adds its template, paired with the bill's single org, so one request
        // covers every template of the bill.
        entryEntity.forEach(e -> {
            long templateId = e.getLong("tempid.id");
            templates.add(templateId);
            templateEntityDtos.add(new TemplateEntityDto(templateId, orgId));
        });


        List<BaseRptProcessRequest> queryRptProcessRequests = new ArrayList<>(16);
        queryRptProcessRequests.add(new BaseRptProcessRequest(modelId, orgViewId, yearId, dataTypeId, versionId, templateEntityDtos));
        ReportProcessAggService instance = ReportProcessAggService.getInstance();
        List<ReportProcess> allReportProcesses = instance.getReportProcessList(queryRptProcessRequests);

        List<ReportProcess> reportProcessList;
        /**
         * 获取审批报表
         */
        if (isTaskList) {
            Map<Long, Long> taskProcessIdMap = new HashMap<>(16);
            Map<Long, Long> processTaskProcessIdMap = new HashMap<>(16);
            // Report processes are looked up with a string key built as
            // model#template#org#year#dataType#version. For example, model 1, template 20, org
            // 300, year 4, data type 5 and version 6 give "1#20#300#4#5#6".
            Map<String, ReportProcess> reportProcessMap = instance.convertReportProcessListToCombinationMap(allReportProcesses);
            //查询任务流程
            QFilter qFilter = new QFilter("org", "=", orgId);
            qFilter.and("template", "in", templates);
            qFilter.and("task.tasklist.year", "=", yearId);
            qFilter.and("task.tasklist.version", "=", versionId);
            qFilter.and("task.tasklist.datatype", "=", dataTypeId);
            qFilter.and("task.tasklist", "=", schemeId);
            DynamicObjectCollection taskProcesses = QueryServiceHelper.query("eb_taskprocess", "id, template", qFilter.toArray());
            Set<Long> taskProcessIds = new HashSet<>(16);
            for (DynamicObject taskProcess : taskProcesses) {
                Long taskProcessId = taskProcess.getLong("id");
                Long templateId = taskProcess.getLong("template");
                String reportProcessKey = modelId + "#" + templateId + "#" + orgId + "#" + yearId + "#" + dataTypeId + "#" + versionId;
                ReportProcess reportProcess = reportProcessMap.get(reportProcessKey);
                // A task process with no matching report process is skipped, so it is left out of
                // the export list.
                if (reportProcess == null) {
                    continue;
                }
                taskProcessIdMap.put(reportProcess.getId(), taskProcessId);
                processTaskProcessIdMap.put(taskProcessId, reportProcess.getId());
                taskProcessIds.add(taskProcessId);
            }


            formShowParameter.setCustomParam("taskProcessIdMap", SerializationUtils.serializeToBase64(taskProcessIdMap));
            formShowParameter.setCustomParam("processtype", SerializationUtils.serializeToBase64(ProcessTypeEnum.TASK));
            if (taskProcessIdMap.size() != 0) {
                // processId receives the task process id of whichever entry the HashMap iterates
                // first, not one in any particular order.
                formShowParameter.setCustomParam("processId", taskProcessIdMap.entrySet().iterator().next().getValue());
            }
            Map<Long, ReportProcess> reportProcessById = allReportProcesses.stream().collect(Collectors.toMap(ReportProcess::getId, e -> e));
            // The matched task processes are queried again sorted by tempseq and then mapped back
            // to their report processes, which gives the export order.
            DynamicObjectCollection sortedTaskProcesses = QueryServiceHelper.query("eb_taskprocess", "id", new QFilter[]{new QFilter("id", "in", taskProcessIds)}, "tempseq");
            List<Long> sortTaskProcessIds = sortedTaskProcesses.stream().map(e -> e.getLong("id")).collect(Collectors.toList());

            reportProcessList = sortTaskProcessIds.stream().map(e -> {
                Long processId = processTaskProcessIdMap.get(e);
                return reportProcessById.get(processId);
            }).collect(Collectors.toList());

        } else {
            // For a scheme source, processId is the eb_schemeassign row with the same scheme,
            // year, version and data type, when one exists.
            QFilter qFilter = new QFilter("scheme", "=", schemeId);
            qFilter.and("year", "=", yearId);
            qFilter.and("version", "=", versionId);
            qFilter.and("datatype", "=", dataTypeId);
            DynamicObject assign = QueryServiceHelper.queryOne("eb_schemeassign", "id", new QFilter[]{qFilter});
            if (assign != null) {
                formShowParameter.setCustomParam("processId", assign.getLong("id"));
            }
            List<Long> templateIds = allReportProcesses.stream().map(ReportProcess::getTemplateId).collect(Collectors.toList());
            DynamicObjectCollection templateInfos = QueryServiceHelper.query("eb_templateentity", "id, number", new QFilter[]{new QFilter("id", "in", templateIds)});
            Map<Long, String> tempNumberMap = templateInfos.stream().collect(Collectors.toMap(e -> e.getLong("id"), e -> e.getString("number")));
            //按模板编码排序，同时回填模板编码
            reportProcessList = allReportProcesses.stream().sorted((o1, o2) -> {
                String templateNum1 = tempNumberMap.get(o1.getTemplateId());
                o1.setTemplateNumber(templateNum1);
                String templateNum2 = tempNumberMap.get(o2.getTemplateId());
                o2.setTemplateNumber(templateNum2);
                if (!StringUtils.isEmpty(templateNum1) && !StringUtils.isEmpty(templateNum2)) {
                    return templateNum1.compareTo(templateNum2);
                }
                return Boolean.compare(StringUtils.isEmpty(templateNum1), StringUtils.isEmpty(templateNum2));
            }).collect(Collectors.toList());
        }
        // The same ordered id list, as JSON, is passed both as allReportProcessId and as
        // reportProcessIdSet.
        List<Long> reportProcessIds = reportProcessList.stream().map(ReportProcess::getId).collect(Collectors.toList());
        formShowParameter.setCustomParam("allReportProcessId", SerializationUtils.toJsonString(reportProcessIds));
        formShowParameter.setCustomParam("reportProcessIdSet", SerializationUtils.toJsonString(reportProcessIds));
        formShowParameter.setCustomParam("exportType", ReportExportTypeEnum.EXPORT_DATA);
        formShowParameter.setCustomParam("schemeId", schemeId);
        this.getView().showForm(formShowParameter);
    }



    /**
     * Looks up source_id in the scheme map first and then in the task list map, and writes the
     * found name into sourcename. When neither map has it, sourcename is left unchanged.
     */
    private void setSourceName(DynamicObject next, Map<Object, DynamicObject> scheme, Map<Object, DynamicObject> taskList) {
        DynamicObject sourceObj = scheme.get(next.getLong("source_id"));
        if(sourceObj==null) {
            sourceObj = taskList.get(next.getLong("source_id"));
        }
        if(sourceObj != null) {
            next.set("sourcename", sourceObj.getString("name"));
        }
    }

    /**
     * 单据界面的超链接事件
     *
     * @param hyperLinkClickEvent
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // When the admin-mode check returns true, the click is not passed on to the base class.
        if(AdminModelUtil.checkAdminModeNeedResult(getModelId(), this.getView())){
            return;
        }
        super.hyperLinkClick(hyperLinkClickEvent);
    }

    /**
     * 列表界面的超链接事件
     *
     * @param evt
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs evt) {
        // When the admin-mode check returns true, the list hyperlink event is cancelled before the
        // base handling runs.
        if(AdminModelUtil.checkAdminModeNeedResult(getModelId(), this.getView())){
            evt.setCancel(true);
            return;
        }
        super.billListHyperLinkClick(evt);
    }

}
