/*
 * Validates and runs batch approval actions on budget report rows and approval bills: cancel,
 * approve, un-approve and reject. Most actions check the selected rows first, then collect the ids
 * involved and open a confirmation form or message box. The close callback carries one of the
 * public action keys back to the calling plugin, which then calls the matching method that does
 * the work. Bills that ApproveUtils.notInWorkFlow reports as local are changed through direct SQL
 * on t_eb_reportprocess and the approval bill tables; the others go through platform operations on
 * eb_approvebill. State between the two steps travels in form custom parameters or the page cache,
 * never in this object.
 */
package kd.epm.eb.formplugin.approveBill;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.business.centralapproval.CentralAppBillService;
import kd.epm.eb.business.ebupgrades.utils.UpgradesTaskUtil;
import kd.epm.eb.common.approveBill.Entity.RejectStatus;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgTaskExecuteConstant;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.convert.Convert;

/**
 * 描述： 统一管理审核的逻辑
 */
public class ApproveOptimization implements BgTaskExecuteConstant {

    /**
     * The single shared instance is built eagerly. The class has only static constants and no
     * instance fields, so any number of views can use it at the same time.
     */
    private static final ApproveOptimization instance = new ApproveOptimization();

    public static ApproveOptimization getInstance() {
        return instance;
    }

    /**
     * Action key on the batch cancel confirmation form's CloseCallBack. The calling plugin uses it
     * to tell that dialog's returned data apart and pass it to batchCancelBills.
     */
    public static final String CANCEL_CLOSE_KEY = "btn_batchcancel";

    /**
     * Action key on the close callback of the approve confirmation form opened by
     * showApproveConfirmPage.
     */
    public static final String APPROVE_CLOSE_KEY = "btn_batchapprove";

    /**
     * Used in two ways: as the close-callback key of the workflow un-approve form, and as the
     * callback id of the local OK/Cancel message box. The receiver must pass the matching
     * isLocalApprove flag to batchUnAuditBills.
     */
    public static final String UN_AUDIT_CLOSE_KEY = "btn_batchunapprove";

    /**
     * Close-callback key of both reject pages. showApproveConfirmPage also lists it among the
     * controls to hide, so the reject button is hidden in the plain approve dialog.
     */
    public static final String REJECT_CLOSE_KEY = "btn_reject";

    /**
     * Rebuilds the entity, budget period, version and data type context from the page cache, then
     * passes it to the map-based overload together with the current entity view id. Returns false
     * when the view or its page cache is null, or when the fallback task row cannot be found.
     */
    public boolean isParentEntityInApprove(IFormView view, Long templateId, Long modelId) {
        if (view == null) {
            return false;
        }
        IPageCache pageCache = view.getPageCache();
        if (pageCache == null) {
            return false;
        }
        String org = pageCache.get("current_org");
        String period = pageCache.get("CURRENT_PERIOD");
        String version = pageCache.get("CURRENT_VERSION");
        String dataType = pageCache.get("CURRENT_DATATYPE");
        // 当前的视图
        String viewId = pageCache.get("current_entity_view_id");
        // The entity view id travels to the overload, so member lookups and their long numbers are
        // resolved inside this view of the entity tree.
        Long entityViewId = ConvertUtils.toLong(viewId);
        Map<String, Long> dimMembers;
        // One empty value among the four cache entries sends the method into the fallback, even if
        // the other three are set. Those three are then ignored in favour of the "lastselect_"
        // values and the task row.
        if (StringUtils.isEmpty(period) || StringUtils.isEmpty(org) || StringUtils.isEmpty(version) || StringUtils.isEmpty(dataType)) {
            dimMembers = getUserSelectF7FromCache(pageCache);
            // current_org fills the entity only when the user's last F7 selection has no entity
            // entry, so an explicit selection takes priority.
            if (!dimMembers.containsKey(SysDimensionEnum.Entity.getNumber())) {
                dimMembers.put(SysDimensionEnum.Entity.getNumber(), IDUtils.toLong(org));
            }
            // The eb_tasklist query runs only if at least one of data type, version or period is
            // still missing. Values already taken from the F7 cache are not overwritten by the
            // task row.
            if (!dimMembers.containsKey(SysDimensionEnum.DataType.getNumber()) ||
                !dimMembers.containsKey(SysDimensionEnum.Version.getNumber()) ||
                !dimMembers.containsKey(SysDimensionEnum.BudgetPeriod.getNumber())) {
                Long taskPk = ConvertUtils.toLong(pageCache.get("current_taskp"));
                DynamicObject taskP = QueryServiceHelper.queryOne(
                    "eb_tasklist",
                    "year, version, datatype",
                    new QFilter[]{new QFilter("id", "=", taskPk)});
                if (taskP == null) {
                    return false;
                }
                if (!dimMembers.containsKey(SysDimensionEnum.DataType.getNumber())) {
                    dimMembers.put(SysDimensionEnum.DataType.getNumber(), taskP.getLong("datatype"));
                }
                if (!dimMembers.containsKey(SysDimensionEnum.Version.getNumber())) {
                    dimMembers.put(SysDimensionEnum.Version.getNumber(), taskP.getLong("version"));
                }
                if (!dimMembers.containsKey(SysDimensionEnum.BudgetPeriod.getNumber())) {
                    dimMembers.put(SysDimensionEnum.BudgetPeriod.getNumber(), taskP.getLong("year"));
                }
            }
        } else {
            // All four values are present here. Long.parseLong throws NumberFormatException if any
            // of them is not a plain number.
            dimMembers = new HashMap<>(16);
            dimMembers.put(SysDimensionEnum.Entity.getNumber(), Long.parseLong(org));
            dimMembers.put(SysDimensionEnum.BudgetPeriod.getNumber(), Long.parseLong(period));
            dimMembers.put(SysDimensionEnum.Version.getNumber(), Long.parseLong(version));
            dimMembers.put(SysDimensionEnum.DataType.getNumber(), Long.parseLong(dataType));
        }
        return isParentEntityInApprove(dimMembers, templateId, modelId, entityViewId);
    }

    /**
     * Finds eb_approvebill rows of the model that have the same period, version and data type, an
     * entry for the template, and billstatus B or E. Returns true if one of those bills belongs to
     * a strict ancestor of the given entity. The entity is not part of the database filter; the
     * ancestor test is done in memory on the model's entity dimension. Null or empty dimMembers,
     * or no matching bill, gives false.
     */
    public boolean isParentEntityInApprove(
        Map<String, Long> dimMembers,
        Long templateId,
        Long modelId,
        Long viewId) {
        if (dimMembers == null || dimMembers.size() == 0) {
            return false;
        }
        QFilter qFilter = new QFilter("modelid", "=", modelId);
        qFilter.and("dim_period", "=", dimMembers.get(SysDimensionEnum.BudgetPeriod.getNumber()));
        qFilter.and("dim_version", "=", dimMembers.get(SysDimensionEnum.Version.getNumber()));
        qFilter.and("dim_datatype", "=", dimMembers.get(SysDimensionEnum.DataType.getNumber()));
        qFilter.and("entryentity.tempid", "=", templateId);
        qFilter.and("billstatus", "in", Arrays.asList("B", "E"));
        DynamicObjectCollection approveBills = QueryServiceHelper.query("eb_approvebill", "eborgid", qFilter.toArray());
        if (approveBills.size() == 0) {
            return false;
        }
        // Collecting into a set means each organization is looked up only once, however many bills
        // it has.
        Set<Long> ebOrgIds = approveBills.stream().map(e -> e.getLong("eborgid")).collect(Collectors.toSet());
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        Dimension entity = modelCacheHelper.getDimension(SysDimensionEnum.Entity.getNumber());
        Long orgId = dimMembers.get(SysDimensionEnum.Entity.getNumber());
        // The current entity's member is resolved once and then compared against each bill
        // organization's member in the same view.
        Member member = entity.getMember(viewId, orgId);
        for (Long ebOrgId : ebOrgIds) {
            Member mem = entity.getMember(viewId, ebOrgId);
            // Ancestor test by long-number prefix plus the "!" separator. With current "A!B!C", a
            // bill on "A!B" matches because "A!B!C" starts with "A!B!". A bill on "A!BX" does not
            // match. A bill on "A!B!C" itself fails both the level test and the prefix test.
            if (mem.getLevel() != member.getLevel() && member.getLongNumber().startsWith(mem.getLongNumber() + "!")) {
                // 说明是父节点
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a map from dimension number to member id out of every page cache entry whose key
     * starts with "lastselect_" and whose value is not null. For example, "lastselect_X" = "42"
     * becomes X → 42. Long.valueOf throws NumberFormatException on a non-numeric value. The
     * returned map is a new mutable HashMap, which the caller then adds to.
     */
    private Map<String, Long> getUserSelectF7FromCache(IPageCache pageCache) {
        Map<String, Long> f7KeyValues = new HashMap<>(16);
        for (Map.Entry<String, String> e : pageCache.getAll()
            .entrySet()) {
            if (e.getKey()
                .startsWith("lastselect_") && e.getValue() != null) {
                String dimNumber = e.getKey()
                    .substring("lastselect_".length());
                f7KeyValues.put(dimNumber, Long.valueOf(e.getValue()));
            }
        }
        return f7KeyValues;
    }

    /**
     * 展示审批意见
     */
    public void viewApproveOpinion(IFormView view) {
        // getSelectReportId has already shown a tip when it returns null, so the method just stops
        // here.
        Long selectReport = getSelectReportId(view);
        if (selectReport == null) {
            return;
        }
        viewApproveOpinion(view, selectReport);
    }

    /**
     * 展示审批意见，无需选择行
     * @param view
     * @param curReportProcessId
     */
    public void viewApproveOpinionInReport(IFormView view, Long curReportProcessId) {
        // Opens the same opinion dialog as viewApproveOpinion(IFormView) but takes the process id
        // directly, so no grid selection is needed or checked.
        viewApproveOpinion(view, curReportProcessId);
    }

    /**
     * The opinion list form is opened modally and gets the report process id in its custom
     * parameter "processId".
     */
    private void viewApproveOpinion(IFormView view, Long reportProcessId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("eb_approveopinion_list");
        formShowParameter.setCustomParam("processId", reportProcessId);
        formShowParameter.getOpenStyle()
            .setShowType(ShowType.Modal);
        view.showForm(formShowParameter);
    }

    /**
     * Needs exactly one selected row in billlist_entity, and that row must have a non-empty
     * process.id. Each failure shows its own tip and returns null, so callers only test for null.
     */
    private Long getSelectReportId(IFormView view) {
        EntryGrid control = (EntryGrid)view.getControl("billlist_entity");
        int[] selectRows = control.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择需要操作的数据", "", "", new Object[0]));
            return null;
        }
        if (selectRows.length != 1) {
            view.showTipNotification(ResManager.loadKDString("不能同时查看多个报表审核意见", "", "", new Object[0]));
            return null;
        }
        DynamicObject e = view.getModel().getEntryRowEntity("billlist_entity", selectRows[0]);
        long reportProcessId = e.getLong("process.id");
        if (IDUtils.isEmptyLong(reportProcessId)) {
            view.showTipNotification(ResManager.loadKDString("获取报表实例失败", "", "", new Object[0]));
            return null;
        }
        return reportProcessId;
    }

    /**
     * Returns the one approval bill id shared by the selected rows. approveBillId takes the next
     * row's id while it is still 0. After it becomes non-zero, rows with id 0 are ignored and a
     * different non-zero id aborts. Example: ids 0,5,0,5 return 5; ids 5,7 show a tip and return
     * null; all zeros return 0, not null.
     */
    public Long getSelectedApproveBill(IFormView view) {
        EntryGrid control = (EntryGrid)view.getControl("billlist_entity");
        int[] selectRows = control.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择需要操作的数据", "", "", new Object[0]));
            return null;
        }
        long approveBillId = 0L;
        for (int selectRow : selectRows) {
            DynamicObject e = view.getModel().getEntryRowEntity("billlist_entity", selectRow);
            long billId = e.getLong("approvebill.id");
            if (approveBillId == 0) {
                approveBillId = billId;
            } else if (billId != 0 && billId != approveBillId) {
                view.showTipNotification(ResManager.loadKDString("不能同时查询多张单据的流程", "", "", new Object[0]));
                return null;
            }
        }
        return approveBillId;
    }

    /**
     * 批量撤销
     * @param view
     */
    public void batchCancel(IFormView view, String pluginName) {
        // Checks the selected rows before a batch cancel. Each row must have the UNDERWAY status,
        // and the current user must be the submitter of every process. Each approval bill's
        // organization must equal its process's entity. All failures of the first two checks are
        // shown together in one tip. For locally approved rows the process id is forwarded instead
        // of the bill id, which batchCancelBills relies on when containLocalApprove is set.
        EntryGrid control = (EntryGrid)view.getControl("billlist_entity");
        int[] selectRows = control.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择撤销数据", "", "", new Object[0]));
            return;
        }
        List<String> statusNotMatch = new ArrayList<>(16);
        Map<Long, List<String>> checkSubmitUserMap = new HashMap<>(16);
        List<String> submitUserNotMatch = new ArrayList<>(16);
        List<Long> relateApproveBills = new ArrayList<>(16);
        List<Long> checkApproveBills = new ArrayList<>(16);
        boolean containLocalApprove = false;
        Set<Long> processIds = new HashSet<>(16);
        for (int selectRow : selectRows) {
            DynamicObject e = view.getModel().getEntryRowEntity("billlist_entity", selectRow);
            String reportName = e.getString("reportname");
            String status = e.getString("status");
            // The status is compared with the enum's getName() text, so the grid's status column
            // must hold that same text, not the enum number.
            if (!BgTaskStateEnum.UNDERWAY.getName().equals(status)) {
                statusNotMatch.add(reportName);
            } else {
                long processId = e.getLong("process.id");
                processIds.add(processId);
                // Report names are grouped by process id, so one submitter mismatch lists every
                // selected report of that process.
                List<String> reportNames = checkSubmitUserMap.computeIfAbsent(processId, k -> new ArrayList<>(16));
                reportNames.add(reportName);
                long approveBill = e.getLong("approvebill.id");
                // notInWorkFlow decides which id is forwarded: the process id for local approval,
                // or the approval bill id for workflow approval. Once one row is local,
                // containLocalApprove marks the whole list.
                if (ApproveUtils.getInstance()
                    .notInWorkFlow(approveBill, status)) {
                    containLocalApprove = true;
                    relateApproveBills.add(processId);
                } else {
                    relateApproveBills.add(approveBill);
                }
                // checkApproveBills gets the bill id on both paths, because the organization check
                // below compares bills, not processes.
                checkApproveBills.add(approveBill);
            }
        }
        Map<Long, Long> processEntityMap = new HashMap<>(16);
        Map<Long, Long> processBillMap = new HashMap<>(16);
        long userId = UserUtils.getUserId();
        DynamicObjectCollection processes = QueryServiceHelper.query(
            "eb_reportprocess",
            "id, submituser, entity, approvebill",
            new QFilter[]{new QFilter("id", "in", processIds)});
        for (DynamicObject process : processes) {
            long processId = process.getLong("id");
            List<String> reportNames = checkSubmitUserMap.get(processId);
            // A process submitted by another user adds all its selected report names. Processes
            // the query does not return are not checked at all.
            if (userId != process.getLong("submituser") && (reportNames != null && reportNames.size() != 0)) {
                submitUserNotMatch.addAll(reportNames);
            }
            processEntityMap.put(processId, process.getLong("entity"));
            // Maps each bill id back to its process for the organization check. If two selected
            // processes share one bill, the process read last wins.
            processBillMap.put(process.getLong("approvebill"), processId);
        }
        List<String> errMessages = new ArrayList<>(16);
        // Report names are joined with "、", and the two messages are then joined with ";". This
        // way the user sees every status and submitter problem in one tip before the method
        // returns.
        String statusErrMessage = String.join("、", statusNotMatch);
        if (StringUtils.isNotEmpty(statusErrMessage)) {
            errMessages.add(ResManager.loadKDString("报表%s不是已提交状态，不允许撤销", "", "", new Object[]{statusErrMessage}));
        }
        String submitUserErrMessage = String.join("、", submitUserNotMatch);
        if (StringUtils.isNotEmpty(submitUserErrMessage)) {
            errMessages.add(ResManager.loadKDString("不能撤销非本人提交的报表: %s", "", "", new Object[]{submitUserErrMessage}));
        }
        String errMessage = String.join(";", errMessages);
        if (StringUtils.isNotEmpty(errMessage)) {
            view.showTipNotification(errMessage);
            return;
        }
        boolean existApproveBill = false;
        List<String> unValidates = new ArrayList<>(16);
        // Compares each found bill's eborgid with the entity of the process that points to it. For
        // example, a bill with eborgid 10 whose process entity is 20 is listed by its bill number.
        // Bills with no mapped process, or with entity 0, are skipped.
        DynamicObjectCollection approveBills = QueryServiceHelper.query(
            "eb_approvebill",
            "id, billno, eborgid",
            new QFilter[]{new QFilter("id", "in", checkApproveBills)});
        for (DynamicObject approveBill : approveBills) {
            existApproveBill = true;
            long id = approveBill.getLong("id");
            Long processId = processBillMap.get(id);
            if (processId == null || processId == 0) {
                continue;
            }
            Long entity = processEntityMap.get(processId);
            if (entity == null || entity == 0) {
                continue;
            }
            long orgId = approveBill.getLong("eborgid");
            String billNo = approveBill.getString("billno");
            if (orgId != entity) {
                unValidates.add(billNo);
            }
        }
        String validateMessage = String.join(";", unValidates);
        if (StringUtils.isNotEmpty(validateMessage)) {
            view.showTipNotification(ResManager.loadKDString("上级组织已经提交，不允许撤销、审核或反审核: %s", "", "", new Object[] {validateMessage}));
            return;
        }
        // When no eb_approvebill row was found, the method goes on only if the selection was local
        // and at least one id in relateApproveBills exists as an eb_reportprocess id. Otherwise it
        // reports that the related documents no longer exist.
        if (!existApproveBill) {
            if (!containLocalApprove || !QueryServiceHelper.exists(
                "eb_reportprocess",
                new QFilter[]{new QFilter("id", "in", relateApproveBills)})) {
                view.showTipNotification(ResManager.loadKDString("关联单据已不存在", "", "", new Object[0]));
                return;
            }
        }
        showCancelConfirmPage(view, relateApproveBills, pluginName, containLocalApprove);
    }

    /**
     * Opens eb_batchcancelconfirm modally. The id list is passed as a JSON string and the local
     * flag as "true" or "false". The form hands these back through CANCEL_CLOSE_KEY. The view
     * model must hold a non-null "model" object, or the cast followed by getLong fails.
     */
    private void showCancelConfirmPage(
        IFormView view,
        List<Long> relateApproveBills,
        String pluginName,
        boolean containLocalApprove) {
        IDataModel model = view.getModel();
        Long modelId = ((DynamicObject)model.getValue("model")).getLong("id");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("eb_batchcancelconfirm");
        formShowParameter.getOpenStyle()
            .setShowType(ShowType.Modal);
        Map<String, Object> customMap = new HashMap<>(16);
        customMap.put("modelId", modelId);
        customMap.put("relateApproveBills", SerializationUtils.toJsonString(relateApproveBills));
        customMap.put("containLocalApprove", String.valueOf(containLocalApprove));
        formShowParameter.setCustomParams(customMap);
        formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, CANCEL_CLOSE_KEY));
        view.showForm(formShowParameter);
    }

    /**
     * Runs the cancel after confirmation. It runs unsubmit01 on the ids that exist as
     * eb_approvebill rows. For local approval it also resets the related report processes with SQL
     * and removes their template entries from the bills. Successes go under one "cancelled" label
     * and failures are keyed by bill number; both are handed to CentralAppBillService for display.
     */
    public void batchCancelBills(IFormView view, Object returnData, String pluginName) {
        if (returnData == null) {
            return;
        }
        // returnData must be the JSON of a map holding containLocalApprove and relateApproveBills.
        // A missing relateApproveBills entry makes the following toString call throw.
        Map<String, Object> retData = SerializationUtils.fromJsonString(returnData.toString(), HashMap.class);
        if (retData == null || retData.size() == 0) {
            return;
        }
        boolean containLocalApprove = Convert.toBool(retData.get("containLocalApprove"), false);
        List<Long> relateApproveBills =
            SerializationUtils.fromJsonString(retData.get("relateApproveBills")
                .toString(), ArrayList.class);
        Map<String, String> errMessages = new HashMap<>(16);
        Map<Long, String> billInfoMap = new HashMap<>(16);
        List<Long> toCancelBills = new ArrayList<>(16);
        // Ids with no eb_approvebill row are left out of toCancelBills, so a purely local list can
        // reach the operation with few or no ids.
        DynamicObjectCollection approveBills = QueryServiceHelper.query(
            "eb_approvebill",
            "id, billno, eborgid",
            new QFilter[]{new QFilter("id", "in", relateApproveBills)});
        for (DynamicObject approveBill : approveBills) {
            String billNo = approveBill.getString("billno");
            long approveBillId = approveBill.getLong("id");
            billInfoMap.put(approveBillId, billNo);
            toCancelBills.add(approveBillId);
        }
        Map<String, Set<String>> successInfos = new HashMap<>(16);
        Set<String> successInfo = new HashSet<>(16);
        // The operation receives currbizappid "bgm" and a fromreport marker as option variables.
        // Operation plugins can read them to change their behaviour.
        OperateOption op = OperateOption.create();
        op.setVariableValue("currbizappid", "bgm");
        op.setVariableValue("fromreport", "fromreport");
        OperationResult operationResult = OperationServiceHelper.executeOperate(
            "unsubmit01",
            "eb_approvebill",
            toCancelBills.toArray(),
            op);
        // On success, the bill number of each successful pk is recorded. On failure, only the
        // error and validation entries are recorded, keyed by bill number, so a later message for
        // the same bill replaces an earlier one.
        if (operationResult.isSuccess()) {
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            successPkIds.forEach(e -> {
                successInfo.add(billInfoMap.get(ConvertUtils.toLong(e)));
            });
        } else {
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                String billNo = billInfoMap.get(ConvertUtils.toLong(iOperateInfo.getPkValue()));
                errMessages.put(billNo, iOperateInfo.getMessage());
            }
        }
        // The local branch reads relateApproveBills as report process ids. It adds template names
        // to successInfo, so the success list can mix bill numbers and template names.
        if (containLocalApprove) {
            String fields = "id, template.name as tempName, template.id as tempId, approvebill";
            DynamicObjectCollection processes = QueryServiceHelper.query(
                "eb_reportprocess",
                fields,
                new QFilter[] {new QFilter("id", "in", relateApproveBills)});
            List<Long> processIds = new ArrayList<>(16);
            List<Long> tempIds = new ArrayList<>(16);
            List<Long> approveBillIds = new ArrayList<>(16);
            processes.forEach(e -> {
                processIds.add(e.getLong("id"));
                tempIds.add(e.getLong("tempId"));
                successInfo.add(e.getString("tempName"));
                approveBillIds.add(e.getLong("approvebill"));
            });
            // The selected processes are widened to related processes across all entities. Both
            // updates clear the submission fields on those rows. Rows with fmodifier 0 or null get
            // status '0'; rows with a non-zero fmodifier get status '7'.
            Set<Long> allEntityProcessIds = ApproveUtils.getInstance().getProcessRefReportProcessInfoWithAllEntity(processIds);
            if (allEntityProcessIds.size() != 0) {
                SqlBuilder sqlBuilder = new SqlBuilder();
                sqlBuilder.append("update t_eb_reportprocess set fstatus = '0', fsubmitdate = null, fsubmituser = 0, " +
                                      "fsubmitentity = 0, fapprovebill = 0 where ");
                sqlBuilder.appendIn("fid", allEntityProcessIds.toArray());
                sqlBuilder.append(" and (fmodifier = 0 or fmodifier is null)");
                // Under SQL null rules, a row with a null fmodifier fails "fmodifier != 0", so
                // each row is changed by exactly one of the two updates.
                DB.execute(DBRoute.of("epm"), sqlBuilder);
                sqlBuilder = new SqlBuilder();
                sqlBuilder.append("update t_eb_reportprocess set fstatus = '7', fsubmitdate = null, fsubmituser = 0, " +
                                      "fsubmitentity = 0, fapprovebill = 0 where ");
                sqlBuilder.appendIn("fid", allEntityProcessIds.toArray());
                sqlBuilder.append(" and fmodifier != 0");
                DB.execute(DBRoute.of("epm"), sqlBuilder);
            }
            // Approval descriptions are removed and template entries deleted first. The
            // eb_reportprocess entity cache is cleared last, so later reads see the rows the SQL
            // just changed.
            ApproveUtils.getInstance().deleteRefApproveDesc(processIds);
            deleteTemplateInApproveBill(approveBillIds, tempIds);
            UpgradesTaskUtil.getInstance().clearDataEntityCache("eb_reportprocess");
        }
        if (successInfo.size() != 0) {
            successInfos.put(ResManager.loadKDString("已撤销", "", "", new Object[0]), successInfo);
        }
        String opName = ResManager.loadKDString("撤销", "", "", new Object[0]);
        // The result dialog is shown even when both maps are empty.
        CentralAppBillService.getInstance().showOperationResult(opName, successInfos, errMessages, view, pluginName);
    }

    /**
     * Deletes the entries for tempIds from the given bills. A bill with no entry left for any
     * other template is deleted as well. Example: bill 1 has templates 10 and 11, bill 2 has only
     * 10, and tempIds is [10]. Both entries for template 10 go, bill 1 stays because of 11, and
     * bill 2 is deleted. Templates are not paired with bills: a listed template is removed from
     * every listed bill.
     */
    public void deleteTemplateInApproveBill(List<Long> approveBillIds, List<Long> tempIds) {
        Map<Long, Boolean> existTemp = new HashMap<>(16);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(
            "select fid, ftempid from t_eb_approvebillentry where ");
        sqlBuilder.appendIn("fid", approveBillIds.toArray());
        try (DataSet ds = DB.queryDataSet("queryApproveEntry", DBRoute.of("epm"),
                                                 sqlBuilder)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Long tempId = row.getLong("ftempid");
                // Entries whose template is being removed do not count. Only an entry with another
                // template marks its bill as kept in existTemp.
                if (tempIds.contains(tempId)) {
                    continue;
                }
                existTemp.put(row.getLong("fid"), true);
            }
        }
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append(
            "delete from t_eb_approvebillentry where ");
        sqlBuilder.appendIn("fid", approveBillIds.toArray());
        sqlBuilder.append(" and ").appendIn("ftempid", tempIds.toArray());
        DB.execute(DBRoute.of("epm"), sqlBuilder);
        // The caller's approveBillIds list is copied before bills that still have other templates
        // are removed, so the caller's list is left unchanged.
        List<Long> toRemoveApproveBills = new ArrayList<>(approveBillIds);
        toRemoveApproveBills.removeAll(existTemp.keySet());
        if (toRemoveApproveBills.size() != 0) {
            sqlBuilder = new SqlBuilder();
            sqlBuilder.append(
                "delete from t_eb_approvebill where ");
            sqlBuilder.appendIn("fid", toRemoveApproveBills.toArray());
            DB.execute(DBRoute.of("epm"), sqlBuilder);
        }
        // The eb_approvebill entity cache is cleared because the rows were changed by plain SQL
        // instead of through the entity layer.
        UpgradesTaskUtil.getInstance().clearDataEntityCache("eb_approvebill");
    }

    /**
     * 批量审核操作
     */
    public void batchApprove(IFormView view, String pluginName, long org, long modelId) {
        // The grid-based default: rows come from billlist_entity, and isApprove is false.
        batchApprove(view, pluginName, org, modelId,false);
    }

    public void batchApprove(IFormView view, String pluginName, long org, long modelId, boolean isApprove) {
        // Delegates with isApproveList false, so when isApprove is true the bill shown in the
        // current form is used.
        batchApprove(view,pluginName,org,modelId,false, isApprove);
    }

    /**
     * Picks the row source and passes it on for checking. If isApprove is set, rows are
     * eb_approvebill records, taken from the "billlistap" list selection or from the bill shown in
     * the current form. Their row indexes then point into approveBillIds. Otherwise the indexes
     * are the selected rows of the billlist_entity grid. Aliasing billno to reportname and
     * billstatus to status lets the checks read bill rows and grid rows with the same names.
     */
    public void batchApprove(IFormView view, String pluginName, long org, long modelId, boolean isApproveList, boolean isApprove) {
        List<Long> approveBillIds = new ArrayList<>(16);
        Map<Long,DynamicObject> approveInfos = new HashMap<>(16);
        int[] selectRows ;
        if (isApprove) {
            String fields = "id, billno as reportname, billstatus as status, rptprocesstype, eborgid, bizmodelid, modelid";
            if (isApproveList) {
                BillList billList = view.getControl("billlistap");
                ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                selectedRows.forEach(e ->{
                    approveBillIds.add(ConvertUtils.toLong(e.getPrimaryKeyValue()));
                });
                DynamicObjectCollection bills = QueryServiceHelper.query(
                    "eb_approvebill",
                    fields,
                    new QFilter[] {new QFilter("id", "in", approveBillIds)});
                bills.forEach(e -> {
                    approveInfos.put(e.getLong("id"), e);
                });
                // Builds index positions 0..n-1 into approveBillIds so the same loop can handle
                // list rows. For example, three selected bills give {0, 1, 2}.
                selectRows = new int[approveBillIds.size()];
                for (int i = 0; i < approveBillIds.size(); i++) {
                    selectRows[i] = i;
                }
            } else {
                // The pk id of the bill form's show parameter is converted to a long and used to
                // look up the single bill.
                Object pkId = ConvertUtils.toLong(((BillShowParameter)view.getFormShowParameter()).getPkId());
                DynamicObject bill = QueryServiceHelper.queryOne(
                    "eb_approvebill",
                    fields,
                    new QFilter[] {new QFilter("id", "=", pkId)});
                if (bill == null) {
                    view.showTipNotification(ResManager.loadKDString("单据已不存在，请检查", "", "", new Object[0]));
                    return;
                }
                // The new one-element array holds index 0, which points at the single id added
                // just below.
                selectRows =  new int[1];
                approveInfos.put(bill.getLong("id"), bill);
                approveBillIds.add(bill.getLong("id"));
            }
        } else {
            EntryGrid control = (EntryGrid)view.getControl("billlist_entity");
            selectRows = control.getSelectRows();
        }
        // In the list path, an empty selection produces a zero-length array, so this tip also
        // covers a list with nothing selected.
        if (selectRows == null || selectRows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择审核数据", "", "", new Object[0]));
            return;
        }
        checkAuditAndShowApprovePage(view, selectRows, approveBillIds, approveInfos, pluginName, org, modelId, isApprove);
    }

    /**
     * Sorts each row into local or workflow approval and collects ids. Local bill rows with
     * rptprocesstype "1" are rejected; other local bill rows need read permission on the bill's
     * eborgid and then add all their related process ids. Local grid rows add process.id. Workflow
     * rows need a workflow task for the current user and add the bill id. All errors are joined
     * into one tip. If there are none, the approve confirmation page opens with the collected ids.
     */
    public void checkAuditAndShowApprovePage(
        IFormView view,
        int[] selectRows,
        List<Long> approveBillIds,
        Map<Long,DynamicObject> approveInfos,
        String pluginName,
        long org, long modelId, boolean isApprove) {
        Map<Long, Set<Long>> entityPermIds = new HashMap<>(16);
        Set<String> statusNotMatch = new HashSet<>(16);
        Set<String> cannotApproveBills = new HashSet<>(16);
        Set<Long> relateApproveBills = new HashSet<>(16);
        Set<String> notMatchingWorkFlows = new HashSet<>(16);
        Set<String> notEntityPermBills = new HashSet<>(16);
        Set<Long> checkApproveBills = new HashSet<>(16);
        boolean containLocalApprove = false;
        boolean containWorkFlowApprove = false;
        for (int selectRow : selectRows) {
            DynamicObject dynamicObject = getRowDynamicInfo(view, selectRow, approveBillIds, approveInfos, isApprove);
            String reportName = dynamicObject.getString("reportname");
            String status = dynamicObject.getString("status");
            // UNDERWAY by name covers grid rows; "B" covers the billstatus value of bill rows read
            // through the status alias.
            if (!(BgTaskStateEnum.UNDERWAY.getName()
                .equals(status) || "B".equals(status))) {
                statusNotMatch.add(reportName);
            } else {
                // In bill mode the id comes from approveBillIds at the row index, so every index
                // must be within that list.
                long approveBill = isApprove ? approveBillIds.get(selectRow) : dynamicObject.getLong("approvebill.id");
                if (ApproveUtils.getInstance()
                    .notInWorkFlow(approveBill, status)) {
                    containLocalApprove = true;
                    // Once both kinds have been seen, rows of the other kind are skipped without
                    // collecting ids, and the mixing error is added after the loop.
                    if (containWorkFlowApprove) {
                        continue;
                    }
                    if (isApprove) {
                        if ("1".equals(dynamicObject.getString("rptprocesstype"))) {
                            notMatchingWorkFlows.add(reportName);
                        } else {
                            // Permission sets are cached per bizmodelid in entityPermIds, so rows
                            // from the same business model query permissions once. A null set
                            // means no restriction and lets the row through.
                            Set<Long> entityIds = getEntityPermIdInApproveList(entityPermIds, dynamicObject);
                            if (entityIds == null || entityIds.contains(dynamicObject.getLong("eborgid"))) {
                                relateApproveBills.addAll(ApproveUtils.getInstance().getApproveRefReportProcessIds(Collections.singleton(approveBill)));
                            } else {
                                notEntityPermBills.add(reportName);
                            }
                        }
                    } else {
                        relateApproveBills.add(dynamicObject.getLong("process.id"));
                    }
                } else {
                    containWorkFlowApprove = true;
                    if (containLocalApprove) {
                        continue;
                    }
                    // The workflow business key is the bill id as a string. No task, or task id 0,
                    // for the current user means the user cannot approve that bill.
                    Long taskId = WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(
                        String.valueOf(approveBill),
                        UserUtils.getUserId());
                    if (taskId == null || taskId == 0) {
                        cannotApproveBills.add(reportName);
                    } else {
                        relateApproveBills.add(approveBill);
                    }
                }
                // Rows rejected for permission or for a missing task still add their bill id here.
                // Rows skipped by the mixing continue statements do not.
                checkApproveBills.add(approveBill);
            }
        }
        boolean existApproveBill = false;
        List<String> unValidates = new ArrayList<>(16);
        DynamicObjectCollection approveBills = QueryServiceHelper.query(
            "eb_approvebill",
            "billno, eborgid",
            new QFilter[]{new QFilter("id", "in", checkApproveBills)});
        for (DynamicObject approveBill : approveBills) {
            existApproveBill = true;
            // In bill mode this loop only sets existApproveBill. The comparison with org applies
            // to grid rows only.
            if (isApprove) {
                continue;
            }
            long orgId = approveBill.getLong("eborgid");
            String billNo = approveBill.getString("billno");
            if (orgId != org) {
                unValidates.add(billNo);
            }
        }

        List<String> errMessages = new ArrayList<>(16);
        String statusErrMessage = String.join("、", statusNotMatch);
        // The word for report or bill is filled into the %1 placeholder by loadResFormat, so
        // bill-based callers get messages about bills.
        String type = ResManager.loadKDString("报表", "", "", new Object[0]);
        if (isApprove) type = ResManager.loadKDString("单据", "", "", new Object[0]);
        if (StringUtils.isNotEmpty(statusErrMessage)) {
            errMessages.add(ResManager.loadResFormat("%1 %2不是已提交状态，不允许审核", "", "", new Object[]{type, statusErrMessage}));
        }
        String approveErrMessage = String.join("、", cannotApproveBills);
        if (StringUtils.isNotEmpty(approveErrMessage)) {
            errMessages.add(ResManager.loadResFormat("不能审核非本人处理的%1：%2", "", "", new Object[]{type, approveErrMessage}));
        }
        String workFlowErrMessage = String.join("、", notMatchingWorkFlows);
        if (StringUtils.isNotEmpty(workFlowErrMessage)) {
            errMessages.add(ResManager.loadKDString("单据%s未能匹配对应的工作流", "", "", new Object[]{workFlowErrMessage}));
        }
        String entityPermErrMessage = String.join("、", notEntityPermBills);
        if (StringUtils.isNotEmpty(entityPermErrMessage)) {
            errMessages.add(ResManager.loadKDString("不能审核无对应编制组织权限的单据%s", "", "", new Object[]{entityPermErrMessage}));
        }
        if (containLocalApprove && containWorkFlowApprove) {
            errMessages.add(ResManager.loadKDString("不能同时审核工作流单据和本地审核单据", "", "", new Object[0]));
        }
        String validateMessage = String.join(";", unValidates);
        if (StringUtils.isNotEmpty(validateMessage)) {
            errMessages.add(ResManager.loadKDString("上级组织已经提交，不允许撤销、审核或反审核: %s", "", "", new Object[] {validateMessage}));
        }
        String errMessage = String.join(";", errMessages);
        if (StringUtils.isNotEmpty(errMessage)) {
            view.showTipNotification(errMessage);
            return;
        }
        // This uses the same fallback as batchCancel: with no bill found, only an existing local
        // report process lets the flow go on.
        if (!existApproveBill) {
            if (!containLocalApprove || !QueryServiceHelper.exists(
                "eb_reportprocess",
                new QFilter[]{new QFilter("id", "in", relateApproveBills)})) {
                view.showTipNotification(ResManager.loadKDString("关联单据已不存在", "", "", new Object[0]));
                return;
            }
        }
        showApproveConfirmPage(view, relateApproveBills, pluginName, modelId, containLocalApprove);
    }

    /**
     * Opens eb_approveopconfirm with two visibility specs as JSON. invisible_object lists controls
     * to hide outright. alterRelateInvisible maps option keys "0" to "3" to control lists. The
     * local and workflow modes hide different reject controls and fill different lists, and key
     * "1" gets rejectpanel and rejectnode in both modes. The ids and the local flag go back
     * through APPROVE_CLOSE_KEY.
     */
    public void showApproveConfirmPage(
        IFormView view, Collection<Long> relateApproveBills, String pluginName, long modelId, boolean isLocalApprove) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("eb_approveopconfirm");
        formShowParameter.getOpenStyle()
            .setShowType(ShowType.Modal);
        Map<String, Object> customMap = new HashMap<>(16);
        customMap.put("modelId", modelId);
        List<String> invisibleObjects = new ArrayList<>(16);
        Map<String, List<String>> alterRelateInvisibleMap = new HashMap<>(16);
        List<String> approveObjects = new ArrayList<>(16);
        List<String> opinionObjects = new ArrayList<>(16);
        List<String> reportObjects = new ArrayList<>(16);
        List<String> localObjects = new ArrayList<>(16);
        invisibleObjects.add(REJECT_CLOSE_KEY);
        if (isLocalApprove) {
            invisibleObjects.add("reject");
            invisibleObjects.add("rejectonreport");
            localObjects.add("auditpasspanel");
            localObjects.add("rejectnode");
            localObjects.add("mustreject");
            localObjects.add("status");
            localObjects.add("tip");
        } else {
            invisibleObjects.add("localreject");
            opinionObjects.add("auditpasspanel");
            opinionObjects.add("status");
            opinionObjects.add("tip");
            reportObjects.add("auditpasspanel");
            reportObjects.add("mustreject");
        }
        approveObjects.add("rejectpanel");
        approveObjects.add("rejectnode");
        alterRelateInvisibleMap.put("0", opinionObjects);
        alterRelateInvisibleMap.put("1", approveObjects);
        alterRelateInvisibleMap.put("2", localObjects);
        alterRelateInvisibleMap.put("3", reportObjects);
        customMap.put("invisible_object", SerializationUtils.toJsonString(invisibleObjects));
        customMap.put("alterRelateInvisible", SerializationUtils.toJsonString(alterRelateInvisibleMap));
        customMap.put("relateApproveBills", SerializationUtils.toJsonString(relateApproveBills));
        customMap.put("containLocalApprove", String.valueOf(isLocalApprove));
        formShowParameter.setCustomParams(customMap);
        formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, APPROVE_CLOSE_KEY));
        view.showForm(formShowParameter);
    }

    /**
     * Only returned data whose string is exactly "success" counts as confirmed; null or any other
     * text gives false.
     */
    public boolean isApproveConfirm(Object retData) {
        if (retData == null) {
            return false;
        }
        return "success".equals(retData.toString());
    }

    /**
     * Returns the entity member ids the row's business model may read, with a cache in
     * entityPermIds. When the helper returns null, a {-1} marker is stored and null is returned,
     * and later rows of the same business model also get null without a new query. A real
     * permission set equal to {-1} is also read as the marker.
     */
    private Set<Long> getEntityPermIdInApproveList(Map<Long, Set<Long>> entityPermIds, DynamicObject dynamicObject) {
        long bizModelId = dynamicObject.getLong("bizmodelid");
        Set<Long> hasPerms = entityPermIds.get(bizModelId);
        if (hasPerms == null) {
            hasPerms = DimMembPermHelper.getPermMembIds(
                SysDimensionEnum.Entity.getNumber(),
                dynamicObject.getLong("modelid"),
                bizModelId,
                DimMembPermType.READ,
                true) ;
            if (hasPerms == null) {
                entityPermIds.put(bizModelId, Collections.singleton(-1L));
                return null;
            }
            entityPermIds.put(bizModelId, hasPerms);
        } else if (hasPerms.size() == 1 && hasPerms.contains(-1L)) {
            // -1 代表无限制 所有权限
            return null;
        }
        return hasPerms;
    }

    /**
     * Gives both row sources one shape: the loaded bill record at the index's id in bill mode, or
     * the billlist_entity grid row otherwise.
     */
    private DynamicObject getRowDynamicInfo(
        IFormView view,
        int selectRow,
        List<Long> approveBillIds,
        Map<Long, DynamicObject> approveInfos,
        boolean isApprove) {
        if (isApprove) {
            return approveInfos.get(approveBillIds.get(selectRow));
        }
        return view.getModel()
            .getEntryRowEntity("billlist_entity", selectRow);
    }


    /**
     * 打开导出文件下载页面
     * @param view
     * @param modelId
     */
    public void openDownloadPage(IFormView view, Long modelId) {
        // Opens the export file list modally at 960 by 580, with multi-select and lookup off. It
        // is filtered to the model and to files created by the current user. The same two values
        // are also passed as custom parameters.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("eb_exportfilelist");
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        StyleCss css = new StyleCss();
        css.setWidth("960");
        css.setHeight("580");
        openStyle.setInlineStyleCss(css);
        showParameter.setMultiSelect(true);
        showParameter.setShowTitle(true);
        showParameter.setLookUp(false);
        Long userId = UserUtils.getUserId();
        showParameter.setCustomParam("model", modelId);
        showParameter.setCustomParam("creater", userId);
        ArrayList<QFilter> filters = Lists.newArrayList(new QFilter("model", "=", modelId));
        filters.add(new QFilter("creater", "=", userId));
        showParameter.getListFilterParameter()
            .setQFilters(filters);
        view.showForm(showParameter);
    }

    /**
     * 批量反审核
     * @param view
     * @param pluginName
     */
    public void batchUnAudit(IFormView view, String pluginName, long org) {
        EntryGrid control = (EntryGrid)view.getControl("billlist_entity");
        int[] selectRows = control.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择反审核数据", "", "", new Object[0]));
            return;
        }
        List<String> statusNotMatch = new ArrayList<>(16);
        List<String> cannotUnApproveBills = new ArrayList<>(16);
        List<Long> relateApproveBills = new ArrayList<>(16);
        boolean containLocalApprove = false;
        boolean containWorkFlowApprove = false;
        for (int selectRow : selectRows) {
            DynamicObject dynamicObject = view.getModel()
                .getEntryRowEntity("billlist_entity", selectRow);
            String reportName = dynamicObject.getString("reportname");
            String status = dynamicObject.getString("status");
            if (!BgTaskStateEnum.COMPLETED.getName()
                .equals(status)) {
                statusNotMatch.add(reportName);
            } else {
                long approveBill = dynamicObject.getLong("approvebill.id");
                if (ApproveUtils.getInstance()
                    .notInWorkFlow(approveBill, status)) {
                    containLocalApprove = true;
                    if (containWorkFlowApprove) {
                        continue;
                    }
                    relateApproveBills.add(dynamicObject.getLong("process.id"));
                } else {
                    containWorkFlowApprove = true;
                    if (containLocalApprove) {
                        continue;
                    }
                    // 当前用户仍有待办任务说明单据还在流转中
                    Long taskId = WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(
                        String.valueOf(approveBill),
                        UserUtils.getUserId());
                    // The task test is reversed compared with approval: a pending task blocks
                    // un-approve, and no task lets the bill through.
                    if (taskId != null && taskId != 0) {
                        cannotUnApproveBills.add(reportName);
                    } else {
                        relateApproveBills.add(approveBill);
                    }
                }
            }
        }
        boolean existApproveBill = false;
        List<String> unValidates = new ArrayList<>(16);
        // relateApproveBills holds process ids for local rows, so this query matches them as bill
        // ids. When nothing is found, the fallback below checks them as eb_reportprocess ids
        // instead.
        DynamicObjectCollection approveBills = QueryServiceHelper.query(
            "eb_approvebill",
            "billno, eborgid",
            new QFilter[]{new QFilter("id", "in", relateApproveBills)});
        for (DynamicObject approveBill : approveBills) {
            existApproveBill = true;
            long orgId = approveBill.getLong("eborgid");
            String billNo = approveBill.getString("billno");
            if (orgId != org) {
                unValidates.add(billNo);
            }
        }

        List<String> errMessages = new ArrayList<>(16);
        String statusErrMessage = String.join("、", statusNotMatch);
        if (StringUtils.isNotEmpty(statusErrMessage)) {
            errMessages.add(ResManager.loadKDString("报表%s不是已审核状态，不允许反审核", "", "", new Object[]{statusErrMessage}));
        }
        String approveErrMessage = String.join("、", cannotUnApproveBills);
        if (StringUtils.isNotEmpty(approveErrMessage)) {
            errMessages.add(ResManager.loadKDString("报表%s还在流转中，不能反审核", "", "", new Object[]{approveErrMessage}));
        }
        if (containLocalApprove && containWorkFlowApprove) {
            errMessages.add(ResManager.loadKDString("不能同时反审核工作流单据和本地审核单据", "", "", new Object[0]));
        }
        String validateMessage = String.join(";", unValidates);
        if (StringUtils.isNotEmpty(validateMessage)) {
            errMessages.add(ResManager.loadKDString("上级组织已经提交，不允许撤销、审核或反审核: %s", "", "", new Object[] {validateMessage}));
        }
        String errMessage = String.join(";", errMessages);
        if (StringUtils.isNotEmpty(errMessage)) {
            view.showTipNotification(errMessage);
            return;
        }
        if (!existApproveBill) {
            if (!containLocalApprove || !QueryServiceHelper.exists(
                "eb_reportprocess",
                new QFilter[]{new QFilter("id", "in", relateApproveBills)})) {
                view.showTipNotification(ResManager.loadKDString("关联单据已不存在", "", "", new Object[0]));
                return;
            }
        }
        showUnApproveConfirmPage(view, relateApproveBills, pluginName, containLocalApprove);
    }

    /**
     * For local approval, stores the ids in the page cache under "toUnAuditBills" and asks for
     * OK/Cancel. For workflow, reuses the cancel confirmation form with its own label and caption
     * and forces the local flag to "false". Both replies arrive under UN_AUDIT_CLOSE_KEY.
     */
    public void showUnApproveConfirmPage(IFormView view, List<Long> relateApproveBills, String pluginName, boolean isLocalApprove) {
        if (isLocalApprove) {
            view.getPageCache().put("toUnAuditBills", SerializationUtils.toJsonString(relateApproveBills));
            view.showConfirm(
                ResManager.loadKDString("反审核后报表状态将无法恢复，请确认", "", "", new Object[0]),
                MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(UN_AUDIT_CLOSE_KEY, pluginName));
        } else {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("eb_batchcancelconfirm");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            Map<String, Object> customMap = new HashMap<>(16);
            IDataModel model = view.getModel();
            Long modelId = ((DynamicObject)model.getValue("model")).getLong("id");
            customMap.put("modelId", modelId);
            customMap.put("relateApproveBills", SerializationUtils.toJsonString(relateApproveBills));
            customMap.put("containLocalApprove", String.valueOf(false));
            customMap.put("definedLabelText", ResManager.loadKDString("本次操作会反审核的报表如下：", "", "", new Object[0]));
            formShowParameter.setCustomParams(customMap);
            formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, UN_AUDIT_CLOSE_KEY));
            formShowParameter.setCaption(ResManager.loadKDString("反审核操作确认", "", "", new Object[0]));
            view.showForm(formShowParameter);
        }
    }

    /**
     * Runs the un-approve. In local mode, returnData must be a MessageBoxResult and the ids come
     * from the page cache. The processes get the same status reset as in a local cancel, applied
     * only to the listed processes, not widened across entities. Their descriptions and template
     * entries are then removed. In workflow mode the "unaudit" operation runs with currbizappid
     * set to appId, and on success the reject opinions of the related processes are updated.
     */
    public void batchUnAuditBills(IFormView view, Object returnData, String pluginName, String appId, boolean isLocalApprove) {
        if (isLocalApprove) {
            String toUnAuditBillsJson = view.getPageCache().get("toUnAuditBills");
            // The cache entry is removed before the cancel check, so a cancelled dialog does not
            // leave stale ids behind for a later confirmation.
            view.getPageCache().remove("toUnAuditBills");
            MessageBoxResult result = (MessageBoxResult)returnData;
            if (MessageBoxResult.Cancel == result) {
                return;
            }
            List<Long> auditBillIds = SerializationUtils.fromJsonString(toUnAuditBillsJson, ArrayList.class);
            String fields = "id, template.id as tempId, approvebill";
            DynamicObjectCollection processes = QueryServiceHelper.query(
                "eb_reportprocess",
                fields,
                new QFilter[]{new QFilter("id", "in", auditBillIds)}
            );
            List<Long> processIds = new ArrayList<>(16);
            List<Long> tempIds = new ArrayList<>(16);
            List<Long> approveBillIds = new ArrayList<>(16);
            processes.forEach(e -> {
                processIds.add(e.getLong("id"));
                tempIds.add(e.getLong("tempId"));
                approveBillIds.add(e.getLong("approvebill"));
            });
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("update t_eb_reportprocess set fstatus = '0', fsubmitdate = null, fsubmituser = 0, " +
                                  "fsubmitentity = 0, fapprovebill = 0 where ");
            sqlBuilder.appendIn("fid", processIds.toArray());
            sqlBuilder.append(" and (fmodifier = 0 or fmodifier is null)");
            DB.execute(DBRoute.of("epm"), sqlBuilder);
            sqlBuilder = new SqlBuilder();
            sqlBuilder.append("update t_eb_reportprocess set fstatus = '7', fsubmitdate = null, fsubmituser = 0, " +
                                  "fsubmitentity = 0, fapprovebill = 0 where ");
            sqlBuilder.appendIn("fid", processIds.toArray());
            sqlBuilder.append(" and fmodifier != 0");
            DB.execute(DBRoute.of("epm"), sqlBuilder);
            ApproveUtils.getInstance().deleteRefApproveDesc(processIds);
            view.showSuccessNotification(ResManager.loadKDString("反审核成功", "", "", new Object[0]));
            // The success notice is queued before the template entries and the entity cache are
            // handled; those steps still run afterwards in the same call.
            deleteTemplateInApproveBill(approveBillIds, tempIds);
            UpgradesTaskUtil.getInstance().clearDataEntityCache("eb_reportprocess");
        } else {
            if (returnData == null) {
                return;
            }
            Map<String, Object> retData = SerializationUtils.fromJsonString(returnData.toString(), HashMap.class);
            if (retData == null || retData.size() == 0) {
                return;
            }
            List<Long> relateApproveBills =
                SerializationUtils.fromJsonString(retData.get("relateApproveBills").toString(), ArrayList.class);
            OperateOption op = OperateOption.create();
            op.setVariableValue("currbizappid", appId);
            OperationResult operationResult = OperationServiceHelper.executeOperate(
                "unaudit",
                "eb_approvebill",
                relateApproveBills.toArray(),
                op);
            // If the operation does not fully succeed, the platform's own result dialog shows the
            // outcome and the reject opinions are left unchanged.
            if (operationResult.isSuccess()) {
                Set<Long> reportProcessIds = ApproveUtils.getInstance()
                    .getApproveRefReportProcessIds(relateApproveBills);
                ApproveUtils.getInstance().updateRejectOpinionInstance(reportProcessIds);
                view.showSuccessNotification(ResManager.loadKDString("反审核成功", "", "", new Object[0]));
            } else {
                view.showOperationResult(operationResult);
            }
        }
    }

    /**
     * 流程审批中的驳回选择页面
     * @param view
     * @param pluginName
     */
    public void openRejectPage(
        IFormView view,
        String pluginName,
        Long approveBillId,
        Long modelId,
        Collection<Long> selectProcessIds) {
        // Opens eb_approveopconfirm for a single bill, with option "0" preselected.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("eb_approveopconfirm");
        formShowParameter.getOpenStyle()
            .setShowType(ShowType.Modal);
        Map<String, Object> customMap = new HashMap<>(16);
        IFormView parentView = view.getParentView();
        boolean fromAuditPage = isFromAuditPage(parentView);
        // When the parent is a workflow approval page, that page's decision and message are passed
        // on. Extra panels are hidden, the height is fixed at 490px, and rejectnode is added to
        // the "0" list.
        if (fromAuditPage) {
            IDataModel model = parentView.getModel();
            customMap.put("decision", model.getValue("combo_decision"));
            customMap.put("approveMessage", model.getValue("msg_approval"));
            // The next-node field must be non-null here, because toString is called on it
            // directly.
            String nodeValue = model.getValue("textfield_nextnodevalue")
                .toString();
            // Expected text is "users_and_nodeId". The user part is trimmed, "、" becomes "_", and
            // the last character is dropped before being added after "#". Example: "a、b、_and_N1"
            // gives userStr "a_b_" and rejectNode "N1#a_b". Text without "_and_" sets no
            // rejectNode.
            String[] split = nodeValue.split("_and_");
            if (split.length >= 2) {
                String userStr = split[0].trim()
                    .replaceAll("、", "_");
                String nodeId = split[1];
                if (StringUtils.isNotEmpty(userStr)) {
                    nodeId += "#" + userStr.substring(0, userStr.length() - 1);
                }
                customMap.put("rejectNode", nodeId);
            }
            customMap.put("isFromAuditPage", "true");
            customMap.put("selectProcessIds", SerializationUtils.toJsonString(selectProcessIds));
        }
        customMap.put("relateApproveBills", SerializationUtils.toJsonString(Collections.singletonList(approveBillId)));
        customMap.put("defaultAlternative", "0");
        List<String> invisibleObjects = new ArrayList<>(16);
        Map<String, List<String>> alterRelateInvisibleMap = new HashMap<>(16);
        List<String> opinionObjects = new ArrayList<>(16);
        List<String> reportObjects = new ArrayList<>(16);
        invisibleObjects.add("approve");
        invisibleObjects.add("localreject");
        if (fromAuditPage) {
            invisibleObjects.add("opinionpanel");
            invisibleObjects.add("auditpasspanel");
            invisibleObjects.add("flexpanelap");
            invisibleObjects.add("rejectonreport");
            StyleCss styleCss = new StyleCss();
            styleCss.setHeight("490px");
            formShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
            opinionObjects.add("rejectnode");
        }
        opinionObjects.add("status");
        opinionObjects.add("tip");
        reportObjects.add("btn_reject");
        reportObjects.add("mustreject");
        alterRelateInvisibleMap.put("0", opinionObjects);
        alterRelateInvisibleMap.put("3", reportObjects);
        customMap.put("invisible_object", SerializationUtils.toJsonString(invisibleObjects));
        customMap.put("alterRelateInvisible", SerializationUtils.toJsonString(alterRelateInvisibleMap));
        customMap.put("modelId", modelId);
        formShowParameter.setCustomParams(customMap);
        formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, REJECT_CLOSE_KEY));
        formShowParameter.setCaption(ResManager.loadKDString("录入驳回信息", "", "", new Object[0]));
        view.showForm(formShowParameter);
    }

    /**
     * A null view gives false. Otherwise the view's form id must equal one of the two workflow
     * page ids.
     */
    private boolean isFromAuditPage(IFormView view) {
        if (view == null) {
            return false;
        }
        String formId = view.getFormShowParameter().getFormId();
        return "wf_approvalpage_bac".equals(formId)
            || "wf_pcprocesspagetpl_epm".equals(formId);
    }

    public boolean needRejectClose(Object returnData) {
        // Null or empty data gives false; otherwise only the exact text "rejectAndClosePage" gives
        // true.
        if (returnData == null || StringUtils.isEmpty(returnData.toString())) {
            return false;
        }
        return "rejectAndClosePage". equals(returnData.toString());
    }

    /**
     * Uses the "taskApproveBill" custom parameter when it is set. Otherwise the bill is resolved
     * from the process id in "current_report_id". The custom parameter must be a String or null,
     * or the cast throws. The cached process id must be numeric for Long.parseLong.
     */
    public Long getApproveId(IFormView view) {
        String taskApproveBill = (String)view.getFormShowParameter().getCustomParam("taskApproveBill");
        if (StringUtils.isEmpty(taskApproveBill)) {
            String process = view.getPageCache().get("current_report_id");
            return ApproveUtils.getInstance().getProcessRefApproveBillId(Long.parseLong(process));
        } else {
            return ConvertUtils.toLong(taskApproveBill);
        }
    }

    /**
     * 报表驳回页面
     * @param view
     * @param pluginName
     * @param approveBillId
     * @param modelId
     * @param selectProcessIds
     */
    public void openSingleRejectPage(
        IFormView view,
        String pluginName,
        Long approveBillId,
        Long modelId,
        Collection<Long> selectProcessIds
        ){
        // Variant of openRejectPage for rejecting single reports. Option "3" is preselected, and
        // the alternative and audit-pass panels are always hidden. From an audit page only the
        // selected process ids are passed on; decision, message and node are not copied.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("eb_approveopconfirm");
        formShowParameter.getOpenStyle()
                .setShowType(ShowType.Modal);
        Map<String, Object> customMap = new HashMap<>(16);
        IFormView parentView = view.getParentView();
        boolean fromAuditPage = isFromAuditPage(parentView);
        if (fromAuditPage) {
            customMap.put("selectProcessIds", SerializationUtils.toJsonString(selectProcessIds));
        }
        customMap.put("relateApproveBills", SerializationUtils.toJsonString(Collections.singletonList(approveBillId)));
        customMap.put("defaultAlternative", "3");
        List<String> invisibleObjects = new ArrayList<>(16);
        Map<String, List<String>> alterRelateInvisibleMap = new HashMap<>(16);
        List<String> reportObjects = new ArrayList<>(16);
        invisibleObjects.add("approve");
        invisibleObjects.add("localreject");

        invisibleObjects.add("auditpasspanel");
        invisibleObjects.add("alternative_panel");

        reportObjects.add("btn_reject");
        reportObjects.add("mustreject");
        alterRelateInvisibleMap.put("3", reportObjects);
        customMap.put("invisible_object", SerializationUtils.toJsonString(invisibleObjects));
        customMap.put("alterRelateInvisible", SerializationUtils.toJsonString(alterRelateInvisibleMap));
        customMap.put("modelId", modelId);
        formShowParameter.setCustomParams(customMap);
        formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, REJECT_CLOSE_KEY));
        formShowParameter.setCaption(ResManager.loadKDString("驳回部分报表", "", "", new Object[0]));
        view.showForm(formShowParameter);
    }

    /**
     * 检测列表选中行的类型
     * @param view
     * @param isList 是否为列表页面
     * @return  true：满足条件，并在内部提示； false：不满足条件，外面校验到直接提交
     */
    public boolean checkSelectRowType(IFormView view, boolean isList) {
        String formId = view.getFormShowParameter().getFormId();
        if (StringUtils.isEmpty(formId)) {
            return false;
        }
        Map<Long, Long> selectedReportProcessIdSet;
        if (isList) {
            selectedReportProcessIdSet = getSelectedReportProcessIdSet(view);
        } else {
            IPageCache pageCache = view.getPageCache();
            if (pageCache == null) {
                return false;
            }
            Long processId = ConvertUtils.toLong(pageCache.get("current_report_id"));
            if (processId == 0) {
                return false;
            }
            selectedReportProcessIdSet =
                ApproveUtils.getInstance().getProcessRefApproveBillIds(Sets.newHashSet(processId));
        }
        if (selectedReportProcessIdSet.size() == 0) {
            return false;
        }
        ApproveUtils instance = ApproveUtils.getInstance();
        // 是否都是驳回到填报状态
        Set<Long> approveBills = new HashSet<>(selectedReportProcessIdSet.values());
        // A single distinct value of 0 means no process has a bill, as in {p1→0, p2→0}. {p1→0,
        // p2→5} is not this case and goes on to the reject check.
        boolean isNotRelateApprove = approveBills.size() == 1 && approveBills.contains(0L);
        Set<Long> processIds = new HashSet<>(selectedReportProcessIdSet.keySet());
        if (isNotRelateApprove) {
            Set<String> notAllDealProcesses = instance.getNotAllDealProcesses(processIds);
            if (notAllDealProcesses.size() != 0) {
                view.showTipNotification(ResManager.loadKDString(
                    "提交失败，当前单据存在如下未处理完成的驳回报表: \r\n%s",
                    "",
                    "",
                    new Object[] {String.join("\r\n", notAllDealProcesses)}));
                return true;
            }
            return false;
        }
        Set<Long> inRejectProcessIds = new HashSet<>(16);
        // inRejectProcessIds is filled by the helper as an output parameter; it receives the
        // process ids found in reject for the given bills.
        instance.getInRejectApproveBills(approveBills, inRejectProcessIds);
        if (!inRejectProcessIds.containsAll(processIds)) {
            // 存在关联正常的流程报表，不处理
            return false;
        }
        // 判断当前单据处于的节点是什么
        Set<Long> unableToSubmitProcessIds = new HashSet<>(16);
        for (Map.Entry<Long, Long> entry : selectedReportProcessIdSet.entrySet()) {
            Long approveBillId = entry.getValue();
            Long processId = entry.getKey();
            RejectStatus processRejectStatus = instance.getProcessRejectStatus(processId, approveBillId);
            // 提交环节或者 是驳回到报表状态且当前处理人为报表处理人
            if (processRejectStatus.isSubmitNode()
                || (processRejectStatus.isRejectOnReport() && processRejectStatus.isReportCurDeal())) {
                continue;
            }
            unableToSubmitProcessIds.add(processId);
        }
        // Template names of the blocked processes are joined into the tip. If any process is
        // blocked, none of them is updated.
        Set<String> tempNames = instance.getTempNameNumberByProcessIds(unableToSubmitProcessIds, true);
        if (tempNames.size() != 0) {
            view.showTipNotification(ResManager.loadKDString("当前用户不是 %s 报表的处理人，不能处理","", "",
                new Object[] {String.join("、", tempNames)}));
            return true;
        }
        // Reject status is updated before the process status. The process row is set to UNDERWAY's
        // number as a bound parameter, and the entity cache is cleared so readers see the plain
        // SQL change.
        instance.updateRejectStatusByProcessIds(processIds);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("update t_eb_reportprocess set fstatus = ? ", new Object[] {BgTaskStateEnum.UNDERWAY.getNumber()});
        sqlBuilder.append(" where ");
        sqlBuilder.appendIn("fid", processIds.toArray());
        DB.execute(DBRoute.of("epm"), sqlBuilder);
        UpgradesTaskUtil.getInstance().clearDataEntityCache("eb_reportprocess");
        view.showSuccessNotification(ResManager.loadKDString("提交成功", "", "", new Object[0]));
        return true;
    }

    /**
     * Maps process id to approval bill id for the selected grid rows, skipping rows with an empty
     * process.id. No selection returns an empty map without calling the helper.
     */
    public Map<Long, Long> getSelectedReportProcessIdSet(IFormView view) {
        Map<Long, Long> result = new HashMap<>(16);
        EntryGrid control = (EntryGrid)view.getControl("billlist_entity");
        int[] selectRows = control.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            return result;
        }
        Set<Long> processIds = new HashSet<>(16);
        for (int selectRow : selectRows) {
            DynamicObject e = view.getModel().getEntryRowEntity("billlist_entity", selectRow);
            long reportProcessId = e.getLong("process.id");
            if (IDUtils.isEmptyLong(reportProcessId)) {
                continue;
            }
            processIds.add(reportProcessId);
        }
        return ApproveUtils.getInstance().getProcessRefApproveBillIds(processIds);
    }

    /**
     * Needs at least one selected row in the given grid. Only the invisible keys and the model id
     * reach the modal form; the selected rows stay with the caller, which gets the values back
     * under the "batchSet" callback key.
     */
    public void openBatchSetPage(IFormView view, String pluginName, String invisibleKeys, Long modelId, String entryKey) {
        EntryGrid entryGrid = view.getControl(entryKey);
        int[] rows = entryGrid.getSelectRows();
        if (rows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择需要批量设置的行。","", "",
                new Object[0]));
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("eb_batchsetopinion");
        formShowParameter.setCustomParam("invisible", invisibleKeys);
        formShowParameter.setCustomParam("modelId", modelId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, "batchSet"));
        view.showForm(formShowParameter);
    }

    /**
     * A new array is built on each call, so callers may change it without affecting each other.
     */
    public String[] getWFRefBtnKeys() {
        return new String[] {"btn_circulation", "btn_circulationrecord", "btn_allowaddsign",
            "btn_transfer", "btn_coordinate", "btn_coortransfer"};
    }

    public void setWfRefBtnVisible(IFormView view) {
        // One view serves as both the view that is checked and the view whose buttons change.
        setWfRefBtnVisible(view, view);
    }

    /**
     * Hides every workflow button unless checkView exists, its SCENE parameter is "AUDITFLOW", and
     * its parent view has a page cache. Then each button follows its flag in the parent's cache,
     * and btn_coortransfer needs both the coordinate and the transfer flags. Example: btntransfer
     * "true" and btncoordinate "false" show btn_transfer and hide both btn_coordinate and
     * btn_coortransfer.
     */
    public void setWfRefBtnVisible(IFormView checkView, IFormView curView) {
        String[] wfRefBtnKeys = getWFRefBtnKeys();
        if (checkView == null) {
            curView.setVisible(false, wfRefBtnKeys);
            return;
        }
        Object scene = checkView.getFormShowParameter().getCustomParam("SCENE");
        if (scene == null || !"AUDITFLOW".equals(scene.toString())) {
            curView.setVisible(false, wfRefBtnKeys);
            return;
        }
        IFormView parentView = checkView.getParentView();
        if (parentView == null) {
            curView.setVisible(false, wfRefBtnKeys);
            return;
        }
        IPageCache pageCache = parentView.getPageCache();
        if (pageCache == null) {
            curView.setVisible(false, wfRefBtnKeys);
            return;
        }
        List<String> visibleKeys = new ArrayList<>(16);
        List<String> invisibleKeys = new ArrayList<>(16);
        for (String wfRefBtnKey : wfRefBtnKeys) {
            if ("btn_coortransfer".equals(wfRefBtnKey)) {
                if (checkCacheExist(getRelateCacheKey("btn_coordinate"), pageCache)
                    && checkCacheExist(getRelateCacheKey("btn_transfer"), pageCache)) {
                    visibleKeys.add(wfRefBtnKey);
                } else {
                    invisibleKeys.add(wfRefBtnKey);
                }
            } else {
                String relateCacheKey = getRelateCacheKey(wfRefBtnKey);
                if (checkCacheExist(relateCacheKey, pageCache)) {
                    visibleKeys.add(wfRefBtnKey);
                } else {
                    invisibleKeys.add(wfRefBtnKey);
                }
            }
        }
        // Visible and hidden keys are set in two batched calls, so each button ends in exactly one
        // state.
        if (visibleKeys.size() != 0) {
            curView.setVisible(true, visibleKeys.toArray(new String[0]));
        }
        if (invisibleKeys.size() != 0) {
            curView.setVisible(false, invisibleKeys.toArray(new String[0]));
        }
    }

    /**
     * Maps a button key to its page cache flag key; both circulation buttons share one flag.
     * Unknown keys, btn_coortransfer included, give "", which checkCacheExist reads as absent.
     */
    private String getRelateCacheKey(String wfRefBtnKey) {
        String relateCacheKey = "";
        if (StringUtils.isEmpty(wfRefBtnKey)) {
            return relateCacheKey;
        }
        switch (wfRefBtnKey) {
            case "btn_circulation":
            case "btn_circulationrecord":
                relateCacheKey = "btncirculation";
                break;
            case "btn_allowaddsign":
                relateCacheKey = "allowaddsign";
                break;
            case "btn_transfer":
                relateCacheKey = "btntransfer";
                break;
            case "btn_coordinate":
                relateCacheKey = "btncoordinate";
                break;
            default:
                break;
        }
        return relateCacheKey;
    }

    /**
     * A null cache, an empty key, or a missing or non-boolean value all give false through
     * Convert's default.
     */
    private boolean checkCacheExist(String relateCacheKey, IPageCache pageCache) {
        if (pageCache == null || StringUtils.isEmpty(relateCacheKey)) {
            return false;
        }
        String relateCacheValue = pageCache.get(relateCacheKey);
        return Convert.toBool(relateCacheValue, false);
    }
}
