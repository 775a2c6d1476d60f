/*
 * Drives a task decomposition screen built from three parts: a left tree of task packages and
 * their tasks, an upper grid of decompositions dispatched to the current user, and a lower grid
 * holding the child decompositions of the selected upper row. Clicking a tree node fills the upper
 * grid, and clicking an upper row fills the lower grid. Edits in the lower grid set the page-cache
 * flag "entryChange". Any step that would reload the grids (tree click, row click, model change,
 * refresh) first opens a confirm dialog; its callback optionally saves and then resumes the step.
 * The page cache carries state between requests: the selected upper row index, the clicked node
 * id, lazily cached to_org/to_orgview/to_task ids, the business model id and the serialized tree.
 */
package kd.epm.eb.formplugin.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.memberf7.NewF7Utils;
import kd.epm.eb.business.utils.ImportAndExportUtil;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.task.TaskDecomposeStatus;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.reportprocess.service.impl.ReportProcessAggService;
import kd.epm.eb.common.task.TaskDecomposeRecord;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.excel.BgExcelWriter;
import kd.epm.eb.common.utils.task.TaskDecomposeService;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.task.dto.TaskTransferDto;
import kd.epm.eb.formplugin.utils.PluginUtils;
import kd.epm.eb.formplugin.utils.TreeSearchUtil;
import kd.epm.eb.formplugin.utils.TreeUtils;
import kd.epm.eb.model.utils.UserSelectUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 任务分解表单插件
 */
public class BgTaskDecomposePlugin extends AbstractFormPlugin implements TreeNodeClickListener, BeforeF7SelectListener, RowClickEventListener, EntryGridBindDataListener {

    /**
     * 导入
     */
    private static final String IMPORT = "import";

    /**
     * 引出
     */
    private static final String EXPORT = "export";

    /**
     * 新增
     */
    private static final String ADD_ROW = "addrow";

    /**
     * 移除
     */
    private static final String DELETE_ROW = "deleterow";

    /**
     * 待任务分解分录标识
     */
    private static final String TO_DEC_ENTRYENTITY = "to_dec_entryentity";

    /**
     * 任务分解分录标识
     */
    private static final String DEC_ENTRYENTITY = "dec_entryentity";

    /**
     * 任务分解实体标识
     */
    private static final String DECOMPOSE_ENTITY = "eb_taskdecompose_entity";

    /**
     * Connects this plugin to toolbar item clicks, tree node clicks, F7 opening on the model and
     * org fields, the search box, button clicks, row clicks on the upper grid and data binding on
     * the lower grid. Only "lefttree" is null-checked; the other controls are used directly, so
     * the form must contain them.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners("toolbar", "advcontoolbarap");
        TreeView leftTree = getControl("lefttree");
        if (leftTree != null) {
            leftTree.addTreeNodeClickListener(this);
        }
        BasedataEdit model = this.getControl("model");
        model.addBeforeF7SelectListener(this);

        BasedataEdit org = this.getControl("org");
        org.addBeforeF7SelectListener(this);

        Search search = this.getControl("searchap");
        // The search text is trimmed and lower-cased before matching. TreeSearchUtil searches the
        // tree JSON stored under "lefttreecache", which refreshLeftTree writes, so until a tree
        // has been built there is nothing to match.
        search.addEnterListener(
                event -> TreeSearchUtil.searchMember(event.getText().toLowerCase().trim(), this.getView(), this.getPageCache(), new TreeSearchUtil.TreeSearchParam("lefttree", "lefttreecache")));

        // Of these keys, click below handles only "searchbefore" and "searchnext". Import, export,
        // add row and delete row are dispatched from itemClick.
        addClickListeners(IMPORT, EXPORT, ADD_ROW, DELETE_ROW, "searchbefore", "searchnext");

        EntryGrid entryGrid = this.getControl(TO_DEC_ENTRYENTITY);
        entryGrid.addRowClickListener(this);

        EntryGrid decEntryEntity = this.getControl(DEC_ENTRYENTITY);
        decEntryEntity.addDataBindListener(this);
    }

    /**
     * Dispatches toolbar keys. "save" shows a tip and reloads the lower grid from the database
     * after writing.
     */
    @Override
    public void itemClick(ItemClickEvent e) {
        super.itemClick(e);
        String key = e.getItemKey();
        switch (key) {
            case "save":
                saveTaskDecompose(true, true);
                break;
            case "refresh":
                // "entryChange" is set to "true" by deleteEntryRow, propertyChanged and
                // fillOrgData. It is cleared by saveTaskDecompose, refreshLeftTree and the confirm
                // callbacks. With pending edits, the refresh is deferred to confirmCallBack under
                // id "refreshConfirm", which may save first and then rebuilds the tree. Without
                // pending edits, the tree is rebuilt at once and both grids are emptied.
                String entryChange = this.getPageCache().get("entryChange");
                if ("true".equals(entryChange)) {
                    this.getView().showConfirm(ResManager.loadKDString("继续操作将会清除未保存的任务分解数据，请确认是否保存？", "BgTaskDecomposePlugin_18", "", new Object[0]), MessageBoxOptions.YesNo,
                            new ConfirmCallBackListener("refreshConfirm", this));
                    return;
                }
                refreshLeftTree();
                break;
            case "message":
                messageRemind();
                break;
            case "decompose":
                decompose();
                break;
            case "cancel_decompose":
                cancelDecompose();
                break;
            case "transfer":
                transferTask();
                break;
            case IMPORT:
                // 导入
                fileImport();
                break;
            case EXPORT:
                // 引出
                exportData();
                break;
            case ADD_ROW:
                // 新增
                addEntryRow();
                break;
            case DELETE_ROW:
                // 移除
                deleteEntryRow();
                break;
            default:
                break;
        }
    }


    /**
     * 转交设置
     */
    private void transferTask() {
        List<Long> ids = getDecomposeTaskSelectIdsByStatus(TaskDecomposeStatus.DECOMPOSED);
        if (ids == null) {
            return;
        }
        int[] selectRowsByEntry = getSelectRowsByEntry(DEC_ENTRYENTITY);
        // ids is null only when nothing is selected, and selectRowCheck has already shown a tip in
        // that case. Example: three rows selected, two DECOMPOSED, so the form opens for those two
        // ids and a tip says the saved (draft) row was skipped. If no selected row is DECOMPOSED,
        // ids is empty and only the tip in the last branch appears.
        if (selectRowsByEntry.length == ids.size()) {
            showTransferForm(ids);
        } else if (ids.size() < selectRowsByEntry.length && CollectionUtils.isNotEmpty(ids)) {
            showTransferForm(ids);
            this.getView().showTipNotification(
                    ResManager.loadKDString("已跳过暂存任务。", "BgTaskDecomposePlugin_19", "epm-eb-formplugin", new Object[0]));
        } else {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择已分解任务再操作。", "BgTaskDecomposePlugin_20", "epm-eb-formplugin", new Object[0]));
        }
    }

    /**
     * Opens the transfer setting form for the given child decompositions. It builds one DTO per
     * record with its org, the task and the task package name. It also gathers the union of all
     * executors as the users the form may offer. When the form closes, closedCallBack receives
     * action "transfer_callback" and refreshes the screen only if the return data is "success".
     */
    private void showTransferForm(List<Long> ids) {
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType(DECOMPOSE_ENTITY));
        // The task id of the first loaded record is used for every DTO, so ids must be non-empty.
        // Both callers pass a list that is either as long as a non-empty selection or checked with
        // isNotEmpty.
        long taskId = dynamicObjects[0].getLong("task.id");
        DynamicObject taskObj = QueryServiceHelper.queryOne("eb_task", "tasklist.name", new QFilter("id", "=", taskId).toArray());

        List<TaskTransferDto> transferDtoList = new ArrayList<>(ids.size());
        Set<Long> executors = new HashSet<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            TaskTransferDto taskTransferDto = new TaskTransferDto();
            taskTransferDto.setOrgId(dynamicObject.getLong("org.id"));
            taskTransferDto.setTaskId(taskId);
            taskTransferDto.setTaskPackageName(taskObj.getString("tasklist.name"));
            transferDtoList.add(taskTransferDto);

            DynamicObjectCollection objects = dynamicObject.getDynamicObjectCollection("executors");
            // Executor rows keep the user id under "fbasedataid_id". Collecting into sets means a
            // user who executes for several orgs is offered once.
            Set<Long> executorIds = objects.stream().map(object -> {
                return object.getLong("fbasedataid_id");
            }).collect(Collectors.toSet());
            executors.addAll(executorIds);
        }
        // The selected ids are kept in the page cache and also passed to the form as
        // "transferTaskDecomposeIds", both Base64-serialized.
        getPageCache().put("transferTaskDecomposeIds", SerializationUtils.serializeToBase64(ids));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("eb_task_transfer_setting");
        parameter.setCustomParam("taskParam", SerializationUtils.serializeToBase64(transferDtoList));
        parameter.setCustomParam("source", "taskDecompose");
        parameter.setCustomParam("canSelectExecutors", SerializationUtils.serializeToBase64(executors));
        parameter.setCustomParam("transferTaskDecomposeIds", SerializationUtils.serializeToBase64(ids));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(
                ResManager.loadKDString("转交设置", "BgTaskDecomposePlugin_21", "epm-eb-formplugin", new Object[0]));
        parameter.setCloseCallBack(new CloseCallBack(this, "transfer_callback"));
        this.getView().showForm(parameter);
    }

    private int[] getSelectRowsByEntry(String entry) {
        //获取选中行
        EntryGrid entryGrid = this.getControl(entry);
        return entryGrid.getSelectRows();
    }

    /**
     * 获取选中行中指定状态的任务分解id，未选中行时返回null
     */
    private List<Long> getDecomposeTaskSelectIdsByStatus(TaskDecomposeStatus taskDecomposeStatus) {
        // Reads the current lower-grid selection, so it reflects what the user picked at the
        // moment the toolbar button was pressed.
        int[] selectRows = this.getSelectRowsByEntry(DEC_ENTRYENTITY);
        if (selectRowCheck(selectRows, DEC_ENTRYENTITY)) {
            List<Long> needTransferIds = new ArrayList<>(selectRows.length);
            for (int selectRow : selectRows) {
                DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(DEC_ENTRYENTITY, selectRow);
                String status = entryRowEntity.getString("status");
                // Status is compared with the enum's stored string value. Rows in any other status
                // are dropped without notice; callers compare the list size with the selection
                // size to decide which tip to show.
                if (taskDecomposeStatus.getValue().equals(status)) {
                    needTransferIds.add(entryRowEntity.getLong("taskdecid"));
                }
            }
            return needTransferIds;
        }
        return null;
    }


    /**
     * 取消下达
     */
    private void cancelDecompose() {
        // Uses the same selection rule as transferTask: only DECOMPOSED rows are cancelled, and a
        // tip appears when some or all selected rows were skipped.
        List<Long> ids = getDecomposeTaskSelectIdsByStatus(TaskDecomposeStatus.DECOMPOSED);
        if (ids == null) {
            return;
        }
        int[] selectRowsByEntry = getSelectRowsByEntry(DEC_ENTRYENTITY);
        if (selectRowsByEntry.length == ids.size()) {
            doCancelDecompose(ids);
        } else if (ids.size() < selectRowsByEntry.length && CollectionUtils.isNotEmpty(ids)) {
            doCancelDecompose(ids);
            this.getView().showTipNotification(
                    ResManager.loadKDString("已跳过暂存任务。", "BgTaskDecomposePlugin_19", "epm-eb-formplugin", new Object[0]));
        } else {
            this.getView().showTipNotification(
                    ResManager.loadKDString("已跳过暂存任务。", "BgTaskDecomposePlugin_19", "epm-eb-formplugin", new Object[0]));
        }
    }

    /**
     * Reverses a dispatch. It takes the task from the upper row at "currentRowIndex" and collects
     * the long numbers of the records. It then removes report process data, task process data and
     * dispatch records for those long numbers. Finally it puts the records back to SAVE with a new
     * modify date and saves them. checkBeforeCancelDecomposeDispatch runs first, and its requests
     * feed deleteReportProcess before the task process and dispatch records are deleted.
     */
    private void doCancelDecompose(List<Long> needCancelIds) {
        TaskDecomposeService decomposeService = TaskDecomposeService.getInstance();
        ReportProcessAggService reportProcessAggService = ReportProcessAggService.getInstance();
        // Integer.parseInt throws if "currentRowIndex" is missing, so an upper row must have been
        // clicked. doEntryRowClick writes that key.
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(TO_DEC_ENTRYENTITY, Integer.parseInt(this.getPageCache().get("currentRowIndex")));
        long taskId = entryRowEntity.getLong("to_task.id");

        // loadFromCache returns a map keyed by primary key. Only its values are used, so their
        // order does not affect the result.
        Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache(needCancelIds.toArray(), DECOMPOSE_ENTITY);
        Collection<DynamicObject> values = dynamicObjectMap.values();
        Set<String> longNumbers = values.stream().map(dynamicObject -> {
            return dynamicObject.getString("longnumber");
        }).collect(Collectors.toSet());

        List<BaseRptProcessRequest> baseRptProcessRequests = decomposeService.checkBeforeCancelDecomposeDispatch(taskId, longNumbers, this.getModelId(), true);
        reportProcessAggService.deleteReportProcess(baseRptProcessRequests, this.getModelId());
        decomposeService.deleteTaskProcess(taskId, longNumbers, this.getModelId());
        decomposeService.deleteTaskDecomposeDispatchRecord(taskId, longNumbers, this.getModelId());
        //修改状态为保存，并更新修改时间
        for (DynamicObject dynamicObject : values) {
            dynamicObject.set("status", TaskDecomposeStatus.SAVE.getValue());
            dynamicObject.set("modifydate", new Date());
        }
        SaveServiceHelper.save(values.toArray(new DynamicObject[0]));
        this.getView().showSuccessNotification(
                ResManager.loadKDString("取消下达成功。", "BgTaskDecomposePlugin_22", "epm-eb-formplugin", new Object[0]));
        writeLog(ResManager.loadKDString("取消下达", "BgTaskDecomposePlugin_41", "epm-eb-formplugin", new Object[0]),
                ResManager.loadKDString("任务分解取消下达成功", "BgTaskDecomposePlugin_42", "epm-eb-formplugin", new Object[0]));
        //刷新界面
        String currentRowIndex = this.getPageCache().get("currentRowIndex");
        if (StringUtils.isNotEmpty(currentRowIndex) && Integer.parseInt(currentRowIndex) != -1) {
            String currentClickNodeId = this.getPageCache().get("currentClickNodeId");
            if (StringUtils.isNotEmpty(currentClickNodeId)) {
                doTreeNodeClick(currentClickNodeId);
            }
        }
    }

    /**
     * 下达任务
     */
    private void decompose() {
        // Dispatches the selected lower-grid rows that have at least one executor and an org.
        // Example: four rows selected and one lacks executors, so the grid is saved, a tip reports
        // the skip, and three ids go to doDecompose.
        EntryGrid entryGrid = this.getControl(DEC_ENTRYENTITY);
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRowCheck(selectRows, DEC_ENTRYENTITY)) {
            //只下达有执行人且有组织的行，其余自动跳过
            List<Long> needDecomposeIds = new ArrayList<>(selectRows.length);
            for (int selectRow : selectRows) {
                DynamicObject dynamicObject = this.getModel().getEntryRowEntity(DEC_ENTRYENTITY, selectRow);
                DynamicObjectCollection executors = dynamicObject.getDynamicObjectCollection("executors");
                DynamicObject orgObj = dynamicObject.getDynamicObject("org");
                if (CollectionUtils.isNotEmpty(executors) && orgObj != null) {
                    needDecomposeIds.add(dynamicObject.getLong("taskdecid"));
                }
            }
            // New rows exist only in the grid until saved. Saving before dispatch lets doDecompose
            // load every chosen id from the database under the taskdecid the grid already
            // assigned. The save runs even when no row qualifies.
            saveTaskDecompose(false, false);
            if (CollectionUtils.isNotEmpty(needDecomposeIds)) {
                if (needDecomposeIds.size() < selectRows.length) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("已自动跳过无执行人/无组织数据。", "BgTaskDecomposePlugin_23", "epm-eb-formplugin", new Object[0]));
                }
                doDecompose(needDecomposeIds);
            } else {
                this.getView().showTipNotification(
                        ResManager.loadKDString("已自动跳过无执行人/无组织数据。", "BgTaskDecomposePlugin_23", "epm-eb-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Marks the given child decompositions DECOMPOSED and saves them. It builds one
     * TaskDecomposeRecord per record and hands the selected org ids and those records to
     * distributionTaskProcess, then saves the report process requests. Afterwards the lower grid
     * is reloaded from the upper row's decomposition id, and the upper row's "decompose_count" is
     * recomputed.
     */
    private void doDecompose(List<Long> needDecomposeIds) {
        TaskDecomposeService decomposeService = TaskDecomposeService.getInstance();
        ReportProcessAggService processAggService = ReportProcessAggService.getInstance();
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(TO_DEC_ENTRYENTITY, Integer.parseInt(this.getPageCache().get("currentRowIndex")));
        long taskId = entryRowEntity.getLong("to_task.id");
        long toTaskDecId = entryRowEntity.getLong("to_taskdecid");

        Long modelId = this.getModelId();
        QFilter modelFilter = new QFilter("model", QCP.equals, modelId);
        QFilter taskFilter = new QFilter("task", QCP.equals, taskId);
        // Loads the org of every decomposition of this task in the current model.
        // Collections.disjoint is true only when the two collections share no value; any shared
        // value throws KDBizException before any record is changed.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(DECOMPOSE_ENTITY, "org", new QFilter[]{modelFilter, taskFilter});
        Set<Long> decomposeOrgIds = dynamicObjects.stream().map(dynamicObject -> {
            return dynamicObject.getLong("org");
        }).collect(Collectors.toSet());
        boolean disjoint = Collections.disjoint(decomposeOrgIds, needDecomposeIds);
        if (!disjoint) {
            throw new KDBizException(ResManager.loadKDString("选中的组织在同一个子任务下有重复，请联系管理员。", "BgTaskDecomposePlugin_24", "epm-eb-formplugin", new Object[0]));
        }
        DynamicObject[] values = BusinessDataServiceHelper.load(needDecomposeIds.toArray(), EntityMetadataCache.getDataEntityType(DECOMPOSE_ENTITY));
        Set<String> longNumbers = Arrays.stream(values).map(dynamicObject -> {
            return dynamicObject.getString("longnumber");
        }).collect(Collectors.toSet());
        List<Long> selOrgs = new ArrayList<>(values.length);
        Map<String, TaskDecomposeRecord> taskDecomposeRecordMap = new HashMap<>(16);
        // Records are keyed "taskId_orgId"; for example, task 100 and org 7 give "100_7". Two
        // records with the same org under one task would collapse into one map entry. key is
        // reassigned on every pass and only used inside the loop.
        String key = "";
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        for (DynamicObject dynamicObject : values) {
            long orgId = dynamicObject.getLong("org.id");
            selOrgs.add(orgId);
            dynamicObject.set("status", TaskDecomposeStatus.DECOMPOSED.getValue());
            dynamicObject.set("modifydate", new Date());
            key = taskId + "_" + orgId;
            TaskDecomposeRecord taskDecomposeRecord = decomposeService.buildTaskDecomposeRecord(dynamicObject, modelCacheHelper);
            taskDecomposeRecordMap.put(key, taskDecomposeRecord);
        }
        SaveServiceHelper.save(values);
        // The report process requests are computed after the records are saved as DECOMPOSED, and
        // they are saved after distributionTaskProcess has run.
        List<BaseRptProcessRequest> baseRptProcessRequests = decomposeService.checkBeforeCancelDecomposeDispatch(taskId, longNumbers, modelId, true);
        decomposeService.distributionTaskProcess(modelId, Lists.newArrayList(taskId), selOrgs, taskDecomposeRecordMap);
        processAggService.saveReportProcess(baseRptProcessRequests, modelId);
        this.getView().showSuccessNotification(
                ResManager.loadKDString("下达成功。", "BgTaskDecomposePlugin_25", "epm-eb-formplugin", new Object[0]));
        writeLog(ResManager.loadKDString("下达", "BgTaskDecomposePlugin_39", "epm-eb-formplugin", new Object[0]),
                ResManager.loadKDString("任务分解下达成功", "BgTaskDecomposePlugin_40", "epm-eb-formplugin", new Object[0]));
        refreshDecomposeEntity(toTaskDecId);
        String currentRowIndexStr = this.getPageCache().get("currentRowIndex");
        // Counts rows of the reloaded lower grid whose status is DECOMPOSED and writes the count
        // into the current upper row. Example: five child rows, three dispatched, so 3 is written.
        // The reload just above makes the count include the statuses saved here.
        this.getModel().setValue("decompose_count", getModel().getEntryEntity(DEC_ENTRYENTITY).stream().filter(dynamicObject -> {
            return TaskDecomposeStatus.DECOMPOSED.getValue().equals(dynamicObject.getString("status"));
        }).count(), Integer.parseInt(currentRowIndexStr));
    }

    /**
     * @param showTip     是否提示保存成功
     * @param needRefresh 是否刷新任务分解分录
     */
    private void saveTaskDecompose(boolean showTip, boolean needRefresh) {
        // Makes the database match the lower grid for the selected upper row. Existing children
        // still in the grid are updated, rows new to the grid are created, and children no longer
        // in the grid are deleted. Without a selected upper row nothing happens.
        String currentRowIndexStr = this.getPageCache().get("currentRowIndex");
        if (StringUtils.isEmpty(currentRowIndexStr)) {
            return;
        }
        int currentRowIndex = Integer.parseInt(currentRowIndexStr);
        DynamicObject toDecDynamicObject = this.getModel().getEntryRowEntity(TO_DEC_ENTRYENTITY, currentRowIndex);
        long parentDecomposeId = toDecDynamicObject.getLong("to_taskdecid");
        String parentLongNumber = toDecDynamicObject.getString("to_longnumber");

        DynamicObjectCollection decEntries = this.getModel().getEntryEntity(DEC_ENTRYENTITY);
        QFilter modelFilter = new QFilter("model", QCP.equals, this.getModelId());
        QFilter parentFilter = new QFilter("parentdecompose", QCP.equals, parentDecomposeId);

        // needRemoveIds starts as every persisted child of the parent decomposition. Each grid row
        // found among them is removed from the set inside the loop. Whatever remains afterwards
        // was deleted in the grid and is deleted from the database.
        DynamicObject[] beforeObjects = BusinessDataServiceHelper.load(DECOMPOSE_ENTITY, "id", new QFilter[]{modelFilter, parentFilter});
        Set<Long> needRemoveIds = Arrays.stream(beforeObjects).map(dynamicObject -> {
            return dynamicObject.getLong("id");
        }).collect(Collectors.toSet());

        // The flag is cleared before any write, so a failure below still leaves the screen treated
        // as unchanged.
        this.getPageCache().remove("entryChange");
        // An empty grid means every persisted child of the parent is deleted and the upper row's
        // count becomes 0.
        if (CollectionUtils.isEmpty(decEntries)) {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(DECOMPOSE_ENTITY), needRemoveIds.toArray());
            if (showTip) {
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("保存成功。", "BgTaskDecomposePlugin_8", "epm-eb-formplugin", new Object[0]));
                writeLog(ResManager.loadKDString("保存", "", "epm-eb-formplugin", new Object[0]), ResManager.loadKDString("任务分解保存成功", "", "epm-eb-formplugin", new Object[0]));
            }
            this.getModel().setValue("decompose_count", 0, currentRowIndex);
            return;
        }
        List<DynamicObject> dynamicObjects = new ArrayList<>(decEntries.size());
        TaskDecomposeService taskDecomposeService = TaskDecomposeService.getInstance();

        // The task id comes from the page cache. getToDecomposeValueFromPageCache fills it from
        // the upper row at "currentRowIndex" on a miss.
        String toTask = getToDecomposeValueFromPageCache("to_task");
        long taskId = IDUtils.toLong(toTask);

        Map<Long, Set<Long>> orgSupervisorMap = new HashMap<>(16);

        // Loads all grid ids that already exist in one call. Ids generated for new rows are simply
        // not returned.
        DynamicObject[] loaded = BusinessDataServiceHelper.load(decEntries.stream().map(dynamicObject -> {
            return dynamicObject.getLong("taskdecid");
        }).distinct().toArray(), EntityMetadataCache.getDataEntityType(DECOMPOSE_ENTITY));
        for (DynamicObject dynamicObject : decEntries) {
            String status = dynamicObject.getString("status");
            long taskdecid = dynamicObject.getLong("taskdecid");
            Long orgId = dynamicObject.getLong("org.id");
            DynamicObjectCollection executors = dynamicObject.getDynamicObjectCollection("executors");
            List<Long> executorIds = new ArrayList<>(16);
            executors.forEach(o -> {
                DynamicObject fbasedataid = o.getDynamicObject("fbasedataid");
                if (fbasedataid != null) {
                    executorIds.add((Long) fbasedataid.getPkValue());
                }
            });

            DynamicObjectCollection supervisors = dynamicObject.getDynamicObjectCollection("supervisors");
            Set<Long> supervisorIds = new HashSet<>(16);
            supervisors.forEach(o -> {
                DynamicObject fbasedataid = o.getDynamicObject("fbasedataid");
                if (fbasedataid != null) {
                    supervisorIds.add((Long) fbasedataid.getPkValue());
                }
            });

            DynamicObject save = null;
            // Set.remove returns true only for ids that were persisted children. Those reuse the
            // loaded entity; any other row gets a new entity with the id the grid already holds
            // and the current user as manager.
            if (needRemoveIds.remove(taskdecid)) {
                Optional<DynamicObject> optional = Arrays.stream(loaded).filter(decompose -> decompose.getLong("id") == taskdecid).findFirst();
                if (optional.isPresent()) {
                    save = optional.get();
                    //记录已下达组织的管理员列表，用于修改任务过程表的管理员列表
                    if (TaskDecomposeStatus.DECOMPOSED.getValue().equals(status)) {
                        orgSupervisorMap.put(orgId, supervisorIds);
                    }
                }
            } else {
                save = BusinessDataServiceHelper.newDynamicObject(DECOMPOSE_ENTITY);
                save.set("id", taskdecid);
                save.set("manager", this.getUserId());
            }
            // Skips rows with no entity, and blank rows with no org, executors or supervisors,
            // such as a row from addEntryRow that was never filled. A skipped persisted row was
            // already taken out of needRemoveIds, so it is neither saved nor deleted.
            if (save == null || (IDUtils.isNull(orgId) && executorIds.size() == 0 && supervisorIds.size() == 0)) {
                continue;
            }
            save.set("org", orgId);
            String orgViewStr = getToDecomposeValueFromPageCache("to_orgview");
            save.set("orgview", IDUtils.toLong(orgViewStr));
            save.set("status", status);
            save.set("task", taskId);
            save.set("modifier", this.getUserId());
            // Keeps the modify date propertyChanged stamped on the row; only when the row has none
            // is the current time used.
            save.set("modifydate", dynamicObject.get("modifydate") == null ? new Date() : dynamicObject.get("modifydate"));

            // Executors and supervisors are rebuilt from scratch, cleared and then refilled with
            // one row per user id, so users removed in the grid disappear from the record.
            DynamicObjectCollection executorRows = save.getDynamicObjectCollection("executors");
            executorRows.clear();
            for (Long id : executorIds) {
                DynamicObject user = new DynamicObject(executorRows.getDynamicObjectType());
                user.set("fbasedataid_id", id);
                executorRows.add(user);
            }
            DynamicObjectCollection supervisorRows = save.getDynamicObjectCollection("supervisors");
            supervisorRows.clear();
            for (Long id : supervisorIds) {
                DynamicObject user = new DynamicObject(supervisorRows.getDynamicObjectType());
                user.set("fbasedataid_id", id);
                supervisorRows.add(user);
            }

            save.set("parentdecompose", parentDecomposeId);
            save.set("model", this.getModelId());
            save.set("executors", executorRows);
            save.set("supervisors", supervisorRows);
            String orgNumber = dynamicObject.getString("org.number");
            // The long number is the parent's long number, followed by the org number and a "|".
            // Example: parent "A|" with org "B01" gives "A|B01|". Cancel and dispatch select their
            // process data by these long numbers.
            save.set("longnumber", parentLongNumber + orgNumber + "|");
            dynamicObjects.add(save);
        }
        // Saves first, then deletes the leftover children, then updates supervisors in the task
        // process data for the single task.
        SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(DECOMPOSE_ENTITY), needRemoveIds.toArray());
        taskDecomposeService.updateTaskProcessSupervisors(Sets.newHashSet(taskId), orgSupervisorMap);
        if (showTip) {
            this.getView().showSuccessNotification(
                    ResManager.loadKDString("保存成功。", "BgTaskDecomposePlugin_8", "epm-eb-formplugin", new Object[0]));
            writeLog(ResManager.loadKDString("保存", "", "epm-eb-formplugin", new Object[0]),
                    ResManager.loadKDString("任务分解保存成功", "", "epm-eb-formplugin", new Object[0]));
        }
        if (needRefresh) {
            refreshDecomposeEntity(parentDecomposeId);
        }
    }

    /**
     * Handles only the two search arrow buttons. They move to the previous or next match of the
     * last search, using the cached tree.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case "searchbefore":
                TreeSearchUtil.getLeftOrRight(this.getPageCache(), this.getView(), new TreeSearchUtil.TreeSearchParam("lefttree", "lefttreecache", "", TreeSearchUtil.SearchBtnStatus.LEFT));
                break;
            case "searchnext":
                TreeSearchUtil.getLeftOrRight(this.getPageCache(), this.getView(), new TreeSearchUtil.TreeSearchParam("lefttree", "lefttreecache", "", TreeSearchUtil.SearchBtnStatus.RIGHT));
                break;
            default:
                break;
        }
    }

    /**
     * 删除行
     */
    private void deleteEntryRow() {
        // Only SAVE rows are removed; DECOMPOSED rows are skipped with a tip. The success tip
        // appears only when every selected row qualified. Rows are removed from the grid only; the
        // database records go on the next save through needRemoveIds. "entryChange" is set only
        // when at least one row is removed.
        EntryGrid entryGrid = this.getControl(DEC_ENTRYENTITY);
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRowCheck(selectRows, DEC_ENTRYENTITY)) {
            List<Integer> indexes = new ArrayList<>(selectRows.length);
            for (int selectRow : selectRows) {
                DynamicObject dynamicObject = this.getModel().getEntryRowEntity(DEC_ENTRYENTITY, selectRow);
                String status = dynamicObject.getString("status");
                if (TaskDecomposeStatus.SAVE.getValue().equals(status)) {
                    indexes.add(selectRow);
                }
            }
            if (indexes.size() < selectRows.length) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("已分解任务不可删除，系统已自动跳过。", "BgTaskDecomposePlugin_26", "epm-eb-formplugin", new Object[0]));
            } else if (indexes.size() == selectRows.length) {
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("删除成功。", "BgTaskDecomposePlugin_27", "epm-eb-formplugin", new Object[0]));
            }
            if (indexes.size() > 0) {
                this.getPageCache().put("entryChange", "true");
            }
            this.getModel().deleteEntryRows(DEC_ENTRYENTITY, indexes.stream().mapToInt(Integer::valueOf).toArray());
        }
    }

    /**
     * 新增行
     */
    private void addEntryRow() {
        // Requires a selected upper row whose org is not a leaf and still has a free child org.
        // The new row is created between beginInit and endInit. It then receives a pre-generated
        // global id as taskdecid, so a later save creates the record under that id, along with the
        // task and the current user as manager. The org is picked afterwards through the org F7.
        EntryGrid entryGrid = this.getControl(TO_DEC_ENTRYENTITY);
        int[] selectRows = entryGrid.getSelectRows();

        if (selectRowCheck(selectRows, TO_DEC_ENTRYENTITY)) {
            // verifyOrg reads the row at "currentRowIndex", not the grid selection checked above,
            // and also caches "currentOrgIsLeaf".
            if (verifyOrg()) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("明细组织无法再分解。", "BgTaskDecomposePlugin_28", "epm-eb-formplugin", new Object[0]));
            } else if (!canSelectOrg()) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("组织已全部分解。", "BgTaskDecomposePlugin_44", "epm-eb-formplugin", new Object[0]));
            } else {
                this.getModel().beginInit();
                int index = this.getModel().createNewEntryRow(DEC_ENTRYENTITY);
                this.getModel().endInit();
                this.getModel().setValue("taskdecid", GlobalIdUtil.genGlobalLongId(), index);
                this.getModel().setValue("task", this.getToDecomposeValueFromPageCache("to_task"), index);
                this.getModel().setValue("manager", this.getUserId(), index);
                this.getView().updateView(DEC_ENTRYENTITY);
                setCellEnable();
            }
        }
    }

    /**
     * Tells whether the upper row's org still has a direct child to decompose to. It takes the org
     * member from the org view in the model cache. It unions the orgs of this task's
     * decompositions among those children with the orgs already in the lower grid, then compares
     * counts. Example: four children, two decomposed in the database, one more in the grid, so 3 <
     * 4 and the result is true. An org absent from the view gives false. A missing model, org or
     * view throws.
     */
    private boolean canSelectOrg() {
        Long modelId = this.getModelId();
        if (IDUtils.isNull(modelId)) {
            throw new KDBizException(
                    ResManager.loadKDString("请先选择体系。", "BgTaskDecomposePlugin_7", "epm-eb-formplugin", new Object[0]));
        }
        String orgStr = this.getToDecomposeValueFromPageCache("to_org");
        String orgview = this.getToDecomposeValueFromPageCache("to_orgview");
        String taskId = this.getToDecomposeValueFromPageCache("to_task");

        if (StringUtils.isEmpty(orgStr) || StringUtils.isEmpty(orgview)) {
            throw new KDBizException(
                    ResManager.loadKDString("选中的待分解任务的组织为空，请联系管理员。", "BgTaskDecomposePlugin_33", "epm-eb-formplugin", new Object[0]));
        }
        IModelCacheHelper cacheHelper = ModelCacheContext.getOrCreate(modelId);
        Long orgViewId = IDUtils.toLong(orgview);
        List<Member> members = cacheHelper.getMembers(orgViewId, SysDimensionEnum.Entity.getNumber());
        Long orgId = IDUtils.toLong(orgStr);
        Optional<Member> first = members.stream().filter(member -> member.getId().equals(orgId)).findFirst();
        if (!first.isPresent()) {
            return false;
        }
        Member member = first.get();

        QFilter modelFilter = new QFilter("model", QCP.equals, modelId);
        QFilter taskFilter = new QFilter("task", QCP.equals, IDUtils.toLong(taskId));
        List<Member> children = member.getChildren();
        Set<String> childrenNumbers = children.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
        // The filter uses the numbers of direct children only, so decompositions of deeper
        // descendants do not reduce the count.
        QFilter numberFilter = new QFilter("org.number", QCP.in, childrenNumbers);
        DynamicObjectCollection query = QueryServiceHelper.query(DECOMPOSE_ENTITY, "org.id", new QFilter[]{modelFilter, taskFilter, numberFilter});
        Set<Long> dataIds = new HashSet<>(query.size());
        query.forEach(dynamicObject -> {
            if (IDUtils.isNotNull(dynamicObject.getLong("org.id"))) {
                dataIds.add(dynamicObject.getLong("org.id"));
            }
        });
        dataIds.addAll(getExistOrgIds());
        return children.size() > dataIds.size();
    }

    /**
     * Locks the org and executors cells on DECOMPOSED rows and unlocks them on every other row.
     * seq is 1-based, so the row index is seq - 1. It runs after each reload or edit of the lower
     * grid and on data binding.
     */
    private void setCellEnable() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(DEC_ENTRYENTITY);
        for (DynamicObject dynamicObject : entryEntity) {
            int seq = dynamicObject.getInt("seq");
            String status = dynamicObject.getString("status");
            this.getView().setEnable(!TaskDecomposeStatus.DECOMPOSED.getValue().equals(status), seq - 1, "org", "executors");
        }
    }

    /**
     * Looks up the upper row's org in its org view through the model cache and reports whether it
     * is a leaf. It also caches the answer under "currentOrgIsLeaf", as doEntryRowClick does.
     * getMember must find the member, or isLeaf is called on null.
     */
    private boolean verifyOrg() {
        String currentRowIndex = this.getPageCache().get("currentRowIndex");
        DynamicObject dynamicObject = this.getModel().getEntryRowEntity(TO_DEC_ENTRYENTITY, Integer.parseInt(currentRowIndex));
        IModelCacheHelper cacheHelper = ModelCacheContext.getOrCreate(this.getModelId());
        Member member = cacheHelper.getMember(SysDimensionEnum.Entity.getNumber(),
                dynamicObject.getLong("to_orgview.id"), dynamicObject.getLong("to_org.id"));
        this.getPageCache().put("currentOrgIsLeaf", String.valueOf(member.isLeaf()));
        return member.isLeaf();
    }

    /**
     * 消息提醒
     */
    private void messageRemind() {
        // Gathers the executor ids of selected DECOMPOSED rows into a set, so duplicates collapse,
        // and opens the reminder form with it. Example: row A dispatched with users 1 and 2, row B
        // saved, so the form gets {1, 2} and a tip says B was skipped. No dispatched rows gives
        // only a tip.
        EntryGrid eg = this.getControl(DEC_ENTRYENTITY);
        int[] rows = eg.getSelectRows();
        Set<String> remindSet = new HashSet<>(16);
        int count = 0;

        if (rows.length > 0) {
            for (int row : rows) {
                DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(DEC_ENTRYENTITY, row);
                String status = entryRowEntity.getString("status");
                if (TaskDecomposeStatus.DECOMPOSED.getValue().equals(status)) {
                    count++;
                    DynamicObjectCollection executors = (DynamicObjectCollection) entryRowEntity.get("executors");
                    for (DynamicObject dynamicObject : executors) {
                        remindSet.add(dynamicObject.getString("fbasedataid_id"));
                    }
                }
            }
            if (count > 0 && count == rows.length) {
                openMessage(SerializationUtils.serializeToBase64(remindSet));
            } else if (count > 0 && count < rows.length) {
                openMessage(SerializationUtils.serializeToBase64(remindSet));
                this.getView().showTipNotification(
                        ResManager.loadKDString("已自动跳过暂存的任务。", "BgTaskDecomposePlugin_29", "epm-eb-formplugin", new Object[0]));
            } else {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请选择已分解任务再操作。", "BgTaskDecomposePlugin_20", "epm-eb-formplugin", new Object[0]));
            }
        } else {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择需要消息提醒的任务。", "BgTaskDecomposePlugin_6", "epm-eb-formplugin", new Object[0]));
        }
    }

    /**
     * Restores the model last chosen by the user via UserSelectUtil. When one is found, the field
     * is set and the tree built; otherwise a tip asks for a model.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Long modelId = UserSelectUtil.getModelIdAfterCreateNewData(this.getView(), "model", false);
        if (IDUtils.isNotNull(modelId)) {
            this.getModel().setValue("model", modelId);
            refreshLeftTree();
        } else {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择体系。", "BgTaskDecomposePlugin_7", "epm-eb-formplugin", new Object[0]));
        }
    }

    /**
     * 刷新左侧树
     */
    private void refreshLeftTree() {
        // Resets the whole screen. It clears the tree, both grids and every page-cache key tied to
        // the old selection, then loads tasks that have a decomposition in the current model where
        // the current user is an executor, newest modification first. The tree is built, cached as
        // JSON for search and node lookups, expanded at the root, and its first package node is
        // clicked.
        TreeView leftTree = this.getView().getControl("lefttree");
        leftTree.deleteAllNodes();
        this.getModel().deleteEntryData(TO_DEC_ENTRYENTITY);
        this.getModel().deleteEntryData(DEC_ENTRYENTITY);
        removePageCache("to_org", "to_orgview", "to_task", "entryChange", "treeNodeIdForConfirm", "currentRowIndex", "currentClickNodeId");
        Long modelId = this.getModelId();
        // Without a model the screen stays empty.
        if (IDUtils.isNull(modelId)) {
            this.getModel().deleteEntryData(TO_DEC_ENTRYENTITY);
            this.getModel().deleteEntryData(DEC_ENTRYENTITY);
            return;
        }
        QFilter modelQFilter = new QFilter("model", QCP.equals, modelId);
        Long userId = this.getUserId();
        QFilter executorFilter = new QFilter("executors.fbasedataid_id", QCP.equals, userId);
        DynamicObjectCollection taskDecompose = QueryServiceHelper.query(DECOMPOSE_ENTITY, "task,modifydate",
                new QFilter[]{modelQFilter, executorFilter}, "modifydate desc");
        // One task id is taken per matching decomposition, so a task may be listed more than once
        // when several decompositions name this user.
        DynamicObject[] tasks = BusinessDataServiceHelper.load(taskDecompose.stream().map(dynamicObject -> {
            return dynamicObject.getLong("task");
        }).toArray(), EntityMetadataCache.getDataEntityType("eb_task"));
        if (tasks == null || tasks.length == 0) {
            return;
        }
        TreeNode root = new TreeNode();
        buildLeftTree(root, tasks);
        leftTree.addNode(root);
        this.getPageCache().put("lefttreecache", SerializationUtils.toJsonString(root));
        TreeUtils.expandRoot(leftTree, root);
        // 默认选中第一条
        List<TreeNode> children = root.getChildren();
        if (CollectionUtils.isNotEmpty(children)) {
            TreeNode treeNode = children.get(0);
            leftTree.focusNode(treeNode);
            // entryChange was just removed, so treeNodeClick goes straight to doTreeNodeClick. The
            // first child is a package node, so the upper grid shows all dispatched decompositions
            // of that package's tasks.
            treeNodeClick(new TreeNodeEvent(this, treeNode.getParentid(), treeNode.getId()));
        }
    }

    /**
     * Builds a two-level tree. A LinkedHashMap groups tasks under the object returned for
     * "tasklist", keeping packages in first-seen order. Package nodes use the package id; task
     * nodes use the task id with the package id as parent. Tasks within a package are sorted by
     * "taskseq" ascending. Example: T2 (seq 2) and T1 (seq 1) in package P give P with children
     * T1, T2.
     */
    private void buildLeftTree(TreeNode root, DynamicObject[] tasks) {
        //设置包为第一级节点，任务为第二级节点
        Map<DynamicObject, List<DynamicObject>> taskListMap = new LinkedHashMap<>(tasks.length);
        for (DynamicObject task : tasks) {
            List<DynamicObject> dynamicObjects = taskListMap.computeIfAbsent(task.getDynamicObject("tasklist"), k -> new ArrayList<>(16));
            dynamicObjects.add(task);
        }

        for (Map.Entry<DynamicObject, List<DynamicObject>> entry : taskListMap.entrySet()) {
            DynamicObject pack = entry.getKey();
            List<DynamicObject> value = entry.getValue();
            //任务按任务序号排序
            List<DynamicObject> sortedTasks = value.stream().sorted(Comparator.comparingInt(o -> o.getInt("taskseq"))).collect(Collectors.toList());
            TreeNode node = new TreeNode();
            String id = String.valueOf(pack.getLong("id"));
            Map<String, Object> data = new HashMap<>();
            data.put("id", pack.getLong("id"));
            data.put("name", pack.getString("name"));
            data.put("number", pack.getString("number"));
            data.put("description", pack.getString("description"));
            node.setId(id);
            node.setData(data);
            node.setText(pack.getString("name"));
            for (DynamicObject dynamicObject : sortedTasks) {
                TreeNode taskNode = new TreeNode();
                Map<String, Object> taskData = new HashMap<>();
                taskData.put("id", dynamicObject.getLong("id"));
                taskData.put("name", dynamicObject.getString("name"));
                taskData.put("number", dynamicObject.getString("number"));

                taskNode.setParentid(id);
                taskNode.setId(String.valueOf(dynamicObject.getLong("id")));
                taskNode.setData(taskData);
                taskNode.setText(dynamicObject.getString("name"));
                node.addChild(taskNode);
            }
            root.addChild(node);
        }
    }

    /**
     * Reapplies the cell locks whenever the lower grid binds data, so locked cells stay locked
     * after any rebind.
     */
    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        setCellEnable();
    }

    /**
     * A model change with pending edits keeps the new id in "modelForConfirm" and puts the old
     * value back between beginInit and endInit. It then asks; confirmCallBack may save under the
     * old model, then sets the stored model and rebuilds. Without pending edits, the choice is
     * remembered for the user and the tree rebuilt. Edits to org, executors or supervisors in the
     * lower grid mark the row and the page as changed.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        if ("MODEL".equalsIgnoreCase(propName)) {
            String entryChange = this.getPageCache().get("entryChange");
            if ("true".equals(entryChange)) {
                //未保存的分解属于原体系：确认前先还原体系，确认后再切换
                this.getPageCache().put("modelForConfirm", String.valueOf(this.getModelId()));
                this.getModel().beginInit();
                this.getModel().setValue("model", e.getChangeSet()[0].getOldValue());
                this.getModel().endInit();
                this.getView().showConfirm(ResManager.loadKDString("继续操作将会清除未保存的任务分解数据，请确认是否保存？", "BgTaskDecomposePlugin_18", "epm-eb-formplugin", new Object[0]), MessageBoxOptions.YesNo,
                        new ConfirmCallBackListener("modelChangeConfirm", this));
                return;
            }
            Object obj = getModel().getValue("model");
            if (obj instanceof DynamicObject) {
                Long modelId = ((DynamicObject) obj).getLong("id");
                UserSelectUtil.saveUserSelectWhenModelChange(getView(), modelId);
            }
            refreshLeftTree();
        } else if ("org".equals(propName) || "executors".equals(propName) || "supervisors".equals(propName)) {
            ChangeData changeData = e.getChangeSet()[0];
            int rowIndex = changeData.getRowIndex();
            if ("org".equals(propName)) {
                Object newValue = changeData.getNewValue();
                // Choosing an org fills defaults only where the row has none: executors from the
                // org's "executor" and supervisors from its "owner". Values the user already chose
                // are kept.
                if (newValue != null) {
                    long orgId = newValue instanceof DynamicObject ? ((DynamicObject) newValue).getLong("id") : IDUtils.toLong(newValue);
                    DynamicObject orgObject = BusinessDataServiceHelper.loadSingle(orgId, SysDimensionEnum.Entity.getMemberTreemodel());
                    Object executors = getModel().getValue("executors", rowIndex);
                    Object supervisors = getModel().getValue("supervisors", rowIndex);
                    if (executors == null || CollectionUtils.isEmpty((MulBasedataDynamicObjectCollection) executors)) {
                        executors = new Object[]{orgObject.getLong("executor.id")};
                    }
                    if (supervisors == null || CollectionUtils.isEmpty((MulBasedataDynamicObjectCollection) supervisors)) {
                        supervisors = new Object[]{orgObject.getLong("owner.id")};
                    }
                    getModel().setValue("executors", executors, rowIndex);
                    getModel().setValue("supervisors", supervisors, rowIndex);
                }
            }
            // Stamps modify date and modifier on the row, which saveTaskDecompose keeps. It sets
            // "entryChange" so navigation asks before discarding the edit, then refreshes the view
            // and the locks.
            DynamicObject decEntry = this.getModel().getEntryRowEntity(DEC_ENTRYENTITY, rowIndex);
            decEntry.set("modifydate", new Date());
            decEntry.set("modifier", this.getUserId());
            this.getPageCache().put("entryChange", "true");
            this.getView().updateView(DEC_ENTRYENTITY);
            setCellEnable();
        }
    }

    /**
     * Row -1 is ignored. With pending edits, the clicked row is stored in "entryRowForConfirm" and
     * confirmCallBack finishes the switch; otherwise the lower grid loads at once. In every case
     * the cached to_org, to_orgview and to_task are dropped, so the next access reads them from
     * the row now selected.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        if (row != -1) {
            String entryChange = this.getPageCache().get("entryChange");
            if (StringUtils.equals("true", entryChange)) {
                this.getPageCache().put("entryRowForConfirm", String.valueOf(row));
                this.getView().showConfirm(ResManager.loadKDString("继续操作将会清除未保存的任务分解数据，请确认是否保存？", "BgTaskDecomposePlugin_18", "epm-eb-formplugin", new Object[0]),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener("entryRowClickConfirm", this));
                return;
            }
            doEntryRowClick(row);
        }
        removePageCache("to_org", "to_orgview", "to_task");
    }

    /**
     * Removes each given key from the page cache; keys that are absent are passed to remove all
     * the same.
     */
    private void removePageCache(String... strings) {
        for (String string : strings) {
            this.getPageCache().remove(string);
        }
    }

    /**
     * Lazy page-cache lookup for an upper-row reference id. A hit returns the cached string. On a
     * miss, "<key>.id" is read from the row at "currentRowIndex", cached and returned; without a
     * selected row the cached value, possibly null, comes back. Example: "to_task" on row 2 with
     * task 100 caches and returns "100". Cached ids go stale on a row change, which is why the row
     * and tree handlers remove them.
     */
    private String getToDecomposeValueFromPageCache(String pageCacheKey) {
        String cache = this.getPageCache().get(pageCacheKey);
        if (StringUtils.isEmpty(cache)) {
            String currentRowIndex = this.getPageCache().get("currentRowIndex");
            if (StringUtils.isNotEmpty(currentRowIndex)) {
                DynamicObject dynamicObject = this.getModel().getEntryRowEntity(TO_DEC_ENTRYENTITY, Integer.parseInt(currentRowIndex));
                long id = dynamicObject.getLong(pageCacheKey + ".id");
                this.getPageCache().put(pageCacheKey, String.valueOf(id));
                return String.valueOf(id);
            }
        }
        return cache;
    }

    /**
     * For "entryRowClickConfirm", the save runs while "currentRowIndex" still points at the
     * previous row, so the edits go to their own parent before doEntryRowClick moves the index.
     * The to_* keys dropped in entryRowClick are re-read from that old row during the save and
     * dropped again afterwards. Answering No leaves the edits unsaved, and the reload discards
     * them.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        MessageBoxResult result = evt.getResult();
        switch (callBackId) {
            case "entryRowClickConfirm":
                String entryRowForConfirm = this.getPageCache().get("entryRowForConfirm");
                if (StringUtils.isNotEmpty(entryRowForConfirm)) {
                    removePageCache("entryChange");
                    if (MessageBoxResult.Yes == result) {
                        saveTaskDecompose(true, true);
                    }
                    doEntryRowClick(Integer.parseInt(entryRowForConfirm));
                    removePageCache("to_org", "to_orgview", "to_task");
                }
                break;
            case "treeNodeClickConfirm":
                // The save happens before the node switch for the same reason. Afterwards
                // "currentRowIndex" is removed because the upper grid now holds new rows.
                if (MessageBoxResult.Yes == result) {
                    saveTaskDecompose(true, true);
                }
                String treeNodeIdForConfirm = this.getPageCache().get("treeNodeIdForConfirm");
                doTreeNodeClick(treeNodeIdForConfirm);
                removePageCache("entryChange", "treeNodeIdForConfirm", "currentRowIndex");
                break;
            case "modelChangeConfirm":
            case "refreshConfirm":
                // For a model change the field still holds the old model, so the save writes under
                // it. Only then is the stored model set, between beginInit and endInit, and the
                // tree rebuilt.
                if (MessageBoxResult.Yes == result) {
                    saveTaskDecompose(true, true);
                }
                if ("modelChangeConfirm".equals(callBackId)) {
                    this.getModel().beginInit();
                    this.getModel().setValue("model", IDUtils.toLong(this.getPageCache().get("modelForConfirm")));
                    this.getModel().endInit();
                }
                refreshLeftTree();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新任务分解的界面分录
     *
     * @param index 待分解分录中选中行的索引
     */
    private void doEntryRowClick(int index) {
        // Stores the row index and task id, caches the org's leaf flag, and loads the lower grid
        // with the children of this row's decomposition. getMember must find the org in the view,
        // or isLeaf fails on null.
        this.getPageCache().put("currentRowIndex", String.valueOf(index));
        DynamicObject dynamicObject = this.getModel().getEntryRowEntity(TO_DEC_ENTRYENTITY, index);
        String currentTaskId = dynamicObject.getString("to_task.id");
        this.getPageCache().put("currentTaskId", currentTaskId);
        IModelCacheHelper cacheHelper = ModelCacheContext.getOrCreate(this.getModelId());
        Member member = cacheHelper.getMember(SysDimensionEnum.Entity.getNumber(),
                dynamicObject.getLong("to_orgview.id"), dynamicObject.getLong("to_org.id"));
        this.getPageCache().put("currentOrgIsLeaf", String.valueOf(member.isLeaf()));
        refreshDecomposeEntity(dynamicObject.getLong("to_taskdecid"));
    }

    /**
     * 刷新任务分解的分录
     *
     * @param id 父级任务分解的id
     */
    private void refreshDecomposeEntity(long id) {
        // Replaces the lower grid with decompositions whose parent is id, newest modification
        // first. Values are set between beginInit and endInit, the pattern used in propertyChanged
        // to set values without running the change handling, so a reload does not mark the page as
        // edited.
        this.getModel().deleteEntryData(DEC_ENTRYENTITY);
        QFilter parentFilter = new QFilter("parentdecompose", QCP.equals, id);
        DynamicObject[] decomposes = BusinessDataServiceHelper.load(DECOMPOSE_ENTITY, "id,task,org,status,manager,executors,supervisors,modifier,modifydate,longnumber", parentFilter.toArray(), "modifydate desc");
        if (decomposes != null && decomposes.length > 0) {
            this.getModel().beginInit();
            this.getModel().batchCreateNewEntryRow(DEC_ENTRYENTITY, decomposes.length);
            for (int i = 0; i <decomposes.length; i++) {
                DynamicObject decompose = decomposes[i];
                this.getModel().setValue("taskdecid", decompose.get("id"), i);
                this.getModel().setValue("org", decompose.get("org"), i);
                this.getModel().setValue("task", decompose.get("task"), i);
                String status = decompose.getString("status");
                this.getModel().setValue("status", status, i);
                this.getModel().setValue("manager", decompose.get("manager"), i);
                this.getModel().setValue("executors", decompose.get("executors"), i);
                this.getModel().setValue("supervisors", decompose.get("supervisors"), i);
                this.getModel().setValue("modifier", decompose.get("modifier"), i);
                this.getModel().setValue("modifydate", decompose.get("modifydate"), i);
                this.getModel().setValue("longnumber", decompose.get("longnumber"), i);
            }
            this.getModel().endInit();
        }
        this.getView().updateView(DEC_ENTRYENTITY);
        setCellEnable();
    }

    /**
     * The model F7 is filtered by PluginUtils. The org F7 opens a multi-select member picker for
     * the model's Entity dimension, limited to the upper row's org view and cached business model,
     * with the root not selectable and permission checks off. The selection returns to
     * closedCallBack as "orgSelect".
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        if ("model".equals(key)) {
            PluginUtils.setModelFilter(e, this.getView());
        } else if ("org".equals(key)) {
            Long modelId = this.getModelId();
            if (IDUtils.isNull(modelId)) {
                throw new KDBizException(
                        ResManager.loadKDString("请先选择体系。", "BgTaskDecomposePlugin_7", "epm-eb-formplugin", new Object[0]));
            }
            String orgStr = this.getToDecomposeValueFromPageCache("to_org");
            String orgview = this.getToDecomposeValueFromPageCache("to_orgview");
            String taskId = this.getToDecomposeValueFromPageCache("to_task");
            String bizmodel = this.getPageCache().get("currentBizModel");

            if (StringUtils.isEmpty(orgStr) || StringUtils.isEmpty(orgview)) {
                throw new KDBizException(
                        ResManager.loadKDString("选中的待分解任务的组织为空，请联系管理员。", "BgTaskDecomposePlugin_33", "epm-eb-formplugin", new Object[0]));
            }
            IModelCacheHelper cacheHelper = ModelCacheContext.getOrCreate(modelId);
            Long orgViewId = IDUtils.toLong(orgview);
            List<Member> members = cacheHelper.getMembers(orgViewId, SysDimensionEnum.Entity.getNumber());
            Long orgId = IDUtils.toLong(orgStr);
            Optional<Member> first = members.stream().filter(member -> member.getId().equals(orgId)).findFirst();
            // If the upper row's org is not in the view, the F7 is cancelled without a message.
            if (!first.isPresent()) {
                e.setCancel(true);
                return;
            }
            Member member = first.get();
            CloseCallBack closeCallBack = new CloseCallBack(this, "orgSelect");
            MemberF7Parameter f7Param = NewF7Utils.multipleF7(modelId, NewF7Utils.getDimension(modelId, SysDimensionEnum.Entity.getNumber()), ListSelectedRow.class.getName());

            QFilter modelFilter = new QFilter("model", QCP.equals, modelId);
            QFilter taskFilter = new QFilter("task", QCP.equals, IDUtils.toLong(taskId));
            // All org numbers decomposed under this task, at any level, are excluded. So are the
            // orgs already in the grid and every member outside the upper org's subtree. Example:
            // upper org long number "A!B" leaves only members whose long number starts with
            // "A!B!".
            DynamicObjectCollection query = QueryServiceHelper.query(DECOMPOSE_ENTITY, "org.number", new QFilter[]{modelFilter, taskFilter});
            List<String> numbers = new ArrayList<>(query.size());
            query.forEach(dynamicObject -> {
                if (StringUtils.isNotEmpty(dynamicObject.getString("org.number"))) {
                    numbers.add(dynamicObject.getString("org.number"));
                }
            });
            f7Param.setBusModelId(IDUtils.toLong(bizmodel));
            f7Param.setViewId(orgViewId);
            List<QFilter> qFilters = new ArrayList<>(10);
            QFilter decomposedFilter = new QFilter("number", QCP.not_in, numbers);
            qFilters.add(decomposedFilter);
            QFilter idFilter = new QFilter("id", QCP.not_in, getExistOrgIds());
            QFilter numberFilter = new QFilter("longnumber", QCP.like, member.getLongNumber() + "!%");
            qFilters.add(numberFilter);
            qFilters.add(idFilter);
            f7Param.addCustomFilter(qFilters);
            f7Param.setCanSelectRoot(false);
            f7Param.setMultiSelect(true);
            f7Param.setVerifyPermission(false);
            NewF7Utils.openF7(e, f7Param, closeCallBack);
        }
    }

    /**
     * With pending edits, the node id is stored in "treeNodeIdForConfirm" and confirmCallBack
     * resumes the click. Otherwise the upper grid loads. "currentRowIndex" is removed because no
     * upper row is selected until the next row click.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        String id = (String) e.getNodeId();
        if (id != null) {
            String entryChange = this.getPageCache().get("entryChange");
            if (StringUtils.equals("true", entryChange)) {
                this.getPageCache().put("treeNodeIdForConfirm", id);
                this.getView().showConfirm(ResManager.loadKDString("继续操作将会清除未保存的任务分解数据，请确认是否保存？", "BgTaskDecomposePlugin_18", "epm-eb-formplugin", new Object[0]),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener("treeNodeClickConfirm", this));
                return;
            }
            doTreeNodeClick(id);
            removePageCache("treeNodeIdForConfirm", "currentRowIndex");
        }
    }

    /**
     * A node id is either a task id or a package id, and existence in eb_task decides which. A
     * task node loads that task's rows and takes the business model from its parent package. A
     * package node loads all of its tasks and uses its own id. The cached tree JSON must exist,
     * since the parent is looked up in it.
     */
    private void doTreeNodeClick(String nodeIdStr) {
        this.getPageCache().put("currentClickNodeId", nodeIdStr);
        Long nodeId = IDUtils.toLong(nodeIdStr);
        boolean exists = QueryServiceHelper.exists("eb_task", nodeId);
        String leftTreeCache = this.getPageCache().get("lefttreecache");
        TreeNode root = SerializationUtils.fromJsonString(leftTreeCache, TreeNode.class);
        if (exists) {
            refreshToDecomposeEntity(Sets.newHashSet(nodeId));
            TreeNode treeNode = root.getTreeNode(nodeIdStr);
            cacheBizModelId(treeNode.getParentid());
        } else {
            DynamicObjectCollection query = QueryServiceHelper.query("eb_task", "id", new QFilter("tasklist", QCP.equals, nodeId).toArray());
            Set<Long> taskSet = query.stream().map(dynamicObject -> {
                return dynamicObject.getLong("id");
            }).collect(Collectors.toSet());
            refreshToDecomposeEntity(taskSet);
            cacheBizModelId(nodeIdStr);
        }
    }

    /**
     * Stores the package's bizmodel under "currentBizModel", which the org F7 reads. If the
     * package is not found, the previous value stays.
     */
    private void cacheBizModelId(String parentNodeId) {
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("eb_tasklist", "bizmodel", new QFilter("id", QCP.equals, IDUtils.toLong(parentNodeId)).toArray());
        if (dynamicObject != null) {
            String bizmodel = dynamicObject.getString("bizmodel");
            this.getPageCache().put("currentBizModel", bizmodel);
        }
    }

    /**
     * 刷新待任务分解的分录
     *
     * @param nodeIds 任务id集合
     */
    private void refreshToDecomposeEntity(Set<Long> nodeIds) {
        // Fills the upper grid with DECOMPOSED decompositions of the given tasks where the current
        // user is an executor, newest first. The executors column shows only the current user. The
        // lower grid is cleared until a row is clicked. Each row's "decompose_count" is the number
        // of its DECOMPOSED children.
        this.getModel().deleteEntryData(TO_DEC_ENTRYENTITY);
        this.getModel().deleteEntryData(DEC_ENTRYENTITY);
        Long userId = this.getUserId();
        QFilter taskQFilter = new QFilter("task", QCP.in, nodeIds);
        QFilter executorFilter = new QFilter("executors.fbasedataid_id", QCP.equals, userId);
        QFilter statusFilter = new QFilter("status", QCP.equals, TaskDecomposeStatus.DECOMPOSED.getValue());
        DynamicObject[] taskDecomposes = BusinessDataServiceHelper.load(DECOMPOSE_ENTITY, "id,task,org,orgview,modifier,modifydate,manager,supervisors,longnumber",
                new QFilter[]{taskQFilter, executorFilter, statusFilter}, "modifydate desc");
        if (taskDecomposes.length == 0) {
            return;
        }
        this.getModel().beginInit();
        this.getModel().batchCreateNewEntryRow(TO_DEC_ENTRYENTITY, taskDecomposes.length);
        Set<String> taskDecIdAndIndex = new HashSet<>(taskDecomposes.length);
        for (int i = 0; i < taskDecomposes.length; i++) {
            DynamicObject dynamicObject = taskDecomposes[i];
            this.getModel().setValue("to_taskdecid", dynamicObject.getLong("id"), i);
            this.getModel().setValue("to_org", dynamicObject.get("org"), i);
            this.getModel().setValue("to_orgview", dynamicObject.get("orgview"), i);
            this.getModel().setValue("to_task", dynamicObject.get("task"), i);
            this.getModel().setValue("to_manager", dynamicObject.get("manager"), i);
            this.getModel().setValue("to_executors", userId, i);
            this.getModel().setValue("to_supervisors", dynamicObject.getDynamicObjectCollection("supervisors"), i);
            this.getModel().setValue("to_modifier", dynamicObject.get("modifier"), i);
            this.getModel().setValue("to_modifydate", dynamicObject.get("modifydate"), i);
            this.getModel().setValue("to_longnumber", dynamicObject.get("longnumber"), i);
            // Each entry is "decompositionId_rowIndex", for example "9001_0", and is split back at
            // "_". Since ids are numbers, the split yields exactly two parts. Each entry carries
            // its own row index, so HashSet order does not matter.
            taskDecIdAndIndex.add(dynamicObject.getLong("id") + "_" + i);
        }
        for (String decIdAndIndex : taskDecIdAndIndex) {
            //子任务id_index
            String[] split = decIdAndIndex.split("_");
            if (split.length == 2) {
                QFilter parentdecompose = new QFilter("parentdecompose", QCP.in, IDUtils.toLong(split[0]));
                QFilter status = new QFilter("status", QCP.equals, TaskDecomposeStatus.DECOMPOSED.getValue());
                // Runs one count query per upper row, inside the same init block as the row
                // values.
                DynamicObjectCollection decomposeCount = QueryServiceHelper.query(DECOMPOSE_ENTITY, "id", new QFilter[]{parentdecompose, status});
                this.getModel().setValue("decompose_count", decomposeCount.size(), Integer.parseInt(split[1]));
            }
        }
        this.getModel().endInit();
        this.getView().updateView(TO_DEC_ENTRYENTITY);
    }

    /**
     * 获取当前体系id
     */
    @Override
    public Long getModelId() {
        // Returns 0 rather than null when no model is selected, so callers get a value to pass to
        // IDUtils.isNull.
        long modelId = 0;
        DynamicObject model = (DynamicObject) getModel().getValue("model");
        if (model != null) {
            modelId = model.getLong("id");
        }
        return modelId;
    }

    /**
     * 打开消息提醒界面
     *
     * @param executorid 序列化后的执行人id集合
     */
    private void openMessage(String executorid) {
        // Opens the reminder form modally; the serialized executor id set is its only parameter.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("eb_taskmessageremin");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setShowTitle(true);
        formShowParameter.setCustomParam("executorid", executorid);
        this.getView().showForm(formShowParameter);
    }

    /**
     * On "importPage", the returned text is compared with the localized success message: a match
     * shows success, any other non-null text a tip, and the lower grid is reloaded for the current
     * row. On "transfer_callback", only "success" triggers a refresh. On "orgSelect", null means
     * the picker was closed without a choice.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String backKey = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if ("importPage".equals(backKey)) {
            String msg = ResManager.loadKDString("导入成功。", "BgTaskDecomposePlugin_10", "epm-eb-formplugin", new Object[0]);
            if (StringUtils.equals(msg, String.valueOf(returnData))) {
                this.getView().showSuccessNotification(msg);
            } else if (returnData != null) {
                this.getView().showTipNotification(String.valueOf(returnData));
            }
            String currentRowIndex = this.getPageCache().get("currentRowIndex");
            if (StringUtils.isNotEmpty(currentRowIndex) && Integer.parseInt(currentRowIndex) != -1) {
                doEntryRowClick(Integer.parseInt(currentRowIndex));
            }
        } else if ("transfer_callback".equals(backKey)) {
            // 转交
            if (returnData != null) {
                if (Objects.equals("success", returnData)) {
                    transferDecompose();
                }
            }
        } else if ("orgSelect".equals(backKey)) {
            if (returnData == null) {
                return;
            }
            fillOrgData((ListSelectedRowCollection) returnData);
        }


    }

    /**
     * Turns an org F7 selection into lower-grid rows. Orgs already in the grid are dropped. The
     * first selected lower row is deleted, and one new row per remaining org is appended with a
     * new global id, the task, and the current user as manager and modifier. Example: the deleted
     * row had executors {u1} and orgs O1 and O2 were picked, so O1 keeps {u1} and O2 gets its own
     * org executor.
     */
    private void fillOrgData(ListSelectedRowCollection returnData) {
        Set<Long> selectOrgIds = getExistOrgIds();
        List<Long> needCreateRowOrgIds = new ArrayList<>(returnData.size());
        boolean contains = false;
        for (ListSelectedRow returnDatum : returnData) {
            Long primaryKeyValue = IDUtils.toLong(returnDatum.getPrimaryKeyValue());
            if (selectOrgIds.contains(primaryKeyValue)) {
                contains = true;
                continue;
            }
            needCreateRowOrgIds.add(primaryKeyValue);
        }
        if (CollectionUtils.isEmpty(needCreateRowOrgIds)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("所选组织在任务分解列表已存在。", "BgTaskDecomposePlugin_35", "epm-eb-formplugin", new Object[0]));
            return;
        }
        EntryGrid entryGrid = this.getControl(DEC_ENTRYENTITY);
        int[] selectRows = entryGrid.getSelectRows();
        //取第一条选中行的数据
        int selectRow = selectRows[0];
        Object executors = getModel().getValue("executors", selectRow);
        Object supervisors = getModel().getValue("supervisors", selectRow);
        this.getModel().deleteEntryRow(DEC_ENTRYENTITY, selectRow);
        this.getModel().beginInit();
        Long userId = UserUtils.getUserId();
        int[] rowIndexes = this.getModel().batchCreateNewEntryRow(DEC_ENTRYENTITY, needCreateRowOrgIds.size());
        this.getModel().endInit();

        DynamicObject[] orgObjects = BusinessDataServiceHelper.load(SysDimensionEnum.Entity.getMemberTreemodel(), "executor.id,owner.id", new QFilter("id", QCP.in, needCreateRowOrgIds).toArray());
        // The loaded orgs are sorted by their position in needCreateRowOrgIds, so orgObjects[i]
        // matches needCreateRowOrgIds.get(i) in the loop below.
        Arrays.sort(orgObjects, Comparator.comparingInt(orgObject -> needCreateRowOrgIds.indexOf(orgObject.getLong("id"))));
        for (int i = 0; i < rowIndexes.length; i++) {
            this.getModel().setValue("taskdecid", GlobalIdUtil.genGlobalLongId(), rowIndexes[i]);
            this.getModel().setValue("org", needCreateRowOrgIds.get(i), rowIndexes[i]);
            this.getModel().setValue("task", getToDecomposeValueFromPageCache("to_task"), rowIndexes[i]);
            this.getModel().setValue("manager", userId, rowIndexes[i]);
            // Only the first new row may keep the executors and supervisors read from the deleted
            // row, and only when they are non-empty. Every later row, or an empty first row,
            // defaults to that org's executor and owner.
            if (i != 0 || executors == null || CollectionUtils.isEmpty((MulBasedataDynamicObjectCollection) executors)) {
                executors = new Object[]{orgObjects[i].getLong("executor.id")};
            }
            if (i != 0 || supervisors == null || CollectionUtils.isEmpty((MulBasedataDynamicObjectCollection) supervisors)) {
                supervisors = new Object[]{orgObjects[i].getLong("owner.id")};
            }
            this.getModel().setValue("executors", executors, rowIndexes[i]);
            this.getModel().setValue("supervisors", supervisors, rowIndexes[i]);
            this.getModel().setValue("modifier", userId, rowIndexes[i]);
        }
        this.getPageCache().put("entryChange", "true");
        this.getView().updateView(DEC_ENTRYENTITY);
        setCellEnable();
        if (contains) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("已自动略过该任务分解列表存在的组织。", "BgTaskDecomposePlugin_36", "epm-eb-formplugin", new Object[0]));
        }
    }

    /**
     * Collects the org ids in the lower grid, skipping rows with no org. These are used to exclude
     * orgs already chosen.
     */
    private Set<Long> getExistOrgIds() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(DEC_ENTRYENTITY);
        Set<Long> selectOrgIds = new HashSet<>(entryEntity.size());
        for (DynamicObject dynamicObject : entryEntity) {
            if (dynamicObject.getDynamicObject("org") != null) {
                selectOrgIds.add(dynamicObject.getLong("org.id"));
            }
        }
        return selectOrgIds;
    }

    /**
     * 转交
     */
    private void transferDecompose() {
        //树节点不变，选中的行索引也不变，重新加载，实现刷新
        String currentRowIndex = this.getPageCache().get("currentRowIndex");
        // Replays the last tree node click to reload the upper grid, but only when an upper row
        // was selected and a node is known.
        if (StringUtils.isNotEmpty(currentRowIndex) && Integer.parseInt(currentRowIndex) != -1) {
            String currentClickNodeId = this.getPageCache().get("currentClickNodeId");
            if (StringUtils.isNotEmpty(currentClickNodeId)) {
                doTreeNodeClick(currentClickNodeId);
            }
        }
        this.getView().showSuccessNotification(
                ResManager.loadKDString("转交成功。", "BgTaskDecomposePlugin_34", "epm-eb-formplugin", new Object[0]));
        writeLog(ResManager.loadKDString("转交", "BgTaskDecomposePlugin_37", "epm-eb-formplugin", new Object[0]),
                ResManager.loadKDString("任务分解转交成功", "BgTaskDecomposePlugin_38", "epm-eb-formplugin", new Object[0]));
    }

    /**
     * 导入
     */
    private void fileImport() {
        //打开导入界面
        FormShowParameter showParameter = new FormShowParameter();
        // The import form gets the model id and the parent decomposition id, plus the
        // TaskDecomposeImport plugin, and reports back under "importPage".
        showParameter.setFormId("epm_import");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("model", this.getModelId());

        String currentRowIndex = this.getPageCache().get("currentRowIndex");
        if (StringUtils.isEmpty(currentRowIndex) || Integer.parseInt(currentRowIndex) == -1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择待分解任务再操作。", "BgTaskDecomposePlugin_30", "epm-eb-formplugin", new Object[0]));
            return;
        }
        // 先保存
        this.saveTaskDecompose(false, false);
        this.getPageCache().remove("entryChange");
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(TO_DEC_ENTRYENTITY, Integer.parseInt(currentRowIndex));
        long taskdecid = entryRowEntity.getLong("to_taskdecid");
        showParameter.setCustomParam("taskDecomposeId", taskdecid);
        showParameter.setCaption(ResManager.loadKDString("任务分解 - 引入", "BgTaskDecomposePlugin_11", "epm-eb-formplugin", new Object[0]));
        FormConfig formConfig = FormMetadataCache.getFormConfig("epm_import");
        showParameter.setFormConfig(formConfig);
        showParameter.addCustPlugin("kd.epm.eb.formplugin.task.importAndExport.TaskDecomposeImport");
        CloseCallBack callBack = new CloseCallBack(this, "importPage");
        showParameter.setCloseCallBack(callBack);
        this.getView().showForm(showParameter);
    }

    /**
     * Returns the lower-grid rows to export, or null after a tip when there is no model, no
     * selected upper row, or no rows.
     */
    private DynamicObjectCollection checkData() {
        Object model = this.getModel().getValue("model");
        if (model == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择体系。", "BgTaskDecomposePlugin_7", "epm-eb-formplugin", new Object[0]));
            return null;
        }
        String currentRowIndex = this.getPageCache().get("currentRowIndex");
        if (StringUtils.isEmpty(currentRowIndex) || Integer.parseInt(currentRowIndex) == -1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择待分解任务再操作。", "BgTaskDecomposePlugin_30", "epm-eb-formplugin", new Object[0]));
            return null;
        }
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(DEC_ENTRYENTITY);
        if (entryEntity.size() == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("无可引出数据。", "BgTaskDecomposePlugin_31", "epm-eb-formplugin", new Object[0]));
            return null;
        }
        return entryEntity;
    }

    /**
     * 引出
     */
    private void exportData() {
        // Writes one spreadsheet row per lower-grid entry from the template, starting at row 3,
        // column 0. The columns are org number, org name, then comma-joined executor numbers,
        // executor names, supervisor numbers and supervisor names. Example: executors "001"/N1 and
        // ""/N2 give numbers "001,工号为空" and names "N1,N2". The four lists are reused and cleared
        // per row.
        DynamicObjectCollection distsInfo = checkData();
        if (distsInfo == null) {
            return;
        }
        BgExcelWriter excelWriter = BgExcelWriter.getInstance().readTemplateByClasspath("datacollection/taskdecompose_export.xlsx");
        List<String> executorNumber = new LinkedList<>();
        List<String> executorName = new LinkedList<>();
        List<String> supervisorNumber = new LinkedList<>();
        List<String> supervisorName = new LinkedList<>();
        excelWriter.setStarPosition(3, 0);
        for (DynamicObject object : distsInfo) {
            DynamicObject orgObj = object.getDynamicObject("org");
            DynamicObjectCollection executor = object.getDynamicObjectCollection("executors");
            executorNumber.clear();
            executorName.clear();
            for (DynamicObject dynamicObject : executor) {
                String number = dynamicObject.getDynamicObject("fbasedataid").getString("number");
                executorNumber.add(StringUtils.isEmpty(number) ? ResManager.loadKDString("工号为空", "BgTaskDecomposePlugin_15", "epm-eb-formplugin", new Object[0]) : number);
                String name = dynamicObject.getDynamicObject("fbasedataid").getString("name");
                executorName.add(StringUtils.isEmpty(name) ? ResManager.loadKDString("名称为空", "BgTaskDecomposePlugin_16", "epm-eb-formplugin", new Object[0]) : name);
            }
            DynamicObjectCollection supervisor = object.getDynamicObjectCollection("supervisors");
            supervisorNumber.clear();
            supervisorName.clear();
            for (DynamicObject dynamicObject : supervisor) {
                String number = dynamicObject.getDynamicObject("fbasedataid").getString("number");
                supervisorNumber.add(StringUtils.isEmpty(number) ? ResManager.loadKDString("工号为空", "BgTaskDecomposePlugin_15", "epm-eb-formplugin", new Object[0]) : number);
                String name = dynamicObject.getDynamicObject("fbasedataid").getString("name");
                supervisorName.add(StringUtils.isEmpty(name) ? ResManager.loadKDString("名称为空", "BgTaskDecomposePlugin_16", "epm-eb-formplugin", new Object[0]) : name);
            }
            String orgNumber = orgObj == null ? "" : orgObj.getString("number");
            String orgName = orgObj == null ? "" : orgObj.getString("name");
            excelWriter.createRow(new Object[]{orgNumber, orgName, String.join(",", executorNumber), String.join(",", executorName), String.join(",", supervisorNumber),
                    String.join(",", supervisorName)});
        }
        String fileName = ResManager.loadResFormat("任务分解引出%1", "BgTaskDecomposePlugin_14_repair", "epm-eb-formplugin", new Object[]{".xlsx"});

        // 设置下载链接，并加入定时清理list
        String url = excelWriter.getDownloadUrl(fileName);
        // The download URL is registered for temporary-file checking before the client receives
        // the download action.
        ImportAndExportUtil.addTempFileCheck(url, "eb_executetask", ApplicationTypeEnum.BGM.getAppnum(), 10000);
        // 触发下载事件
        this.getView().getService(IClientViewProxy.class).addAction("download", url);
    }

    /**
     * 校验选择行
     *
     * @param selectRows 选中的行数组
     * @return false校验错误，true校验成功
     */
    private boolean selectRowCheck(int[] selectRows, String entryEntity) {
        // Returns false and shows a tip naming the grid when nothing is selected. Any non-empty
        // selection passes.
        if (selectRows.length == 0) {
            if (DEC_ENTRYENTITY.equals(entryEntity)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请先选择一条分解任务。", "BgTaskDecomposePlugin_43", "epm-eb-formplugin", new Object[0]));
            } else {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请先选择一条待分解任务。", "BgTaskDecomposePlugin_32", "epm-eb-formplugin", new Object[0]));
            }
            return false;
        }
        return true;
    }

}
