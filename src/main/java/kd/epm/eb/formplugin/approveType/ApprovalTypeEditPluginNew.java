/*
 * Drives the form for creating or editing an approval type: it loads an existing record or sets up
 * a new one, keeps the panels, trees and allocation grid in step with the chosen audit type and
 * business model, and saves the type with versioned allocation entries. Most type-specific work is
 * handed to an ApproveBaseType obtained from ApproveTypeUtils for the current audit type, so the
 * form keeps little logic of its own for trees and records. Page cache entries ("pkId", "viewId",
 * "hasChanged", label counts, cached tree roots and search cursors) carry state between the
 * separate UI events. Saving runs validation, then a conflict check against other enabled types,
 * then version bookkeeping, persistence, member-quote refresh and an operation log, in that order.
 */
package kd.epm.eb.formplugin.approveType;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.applybill.util.ApplyTemplateUtils;
import kd.epm.eb.business.approvetype.ApproveTypeUtils;
import kd.epm.eb.business.approvetype.aproveAuditType.ApproveBaseType;
import kd.epm.eb.business.executeanalyse.ExecuteAnalyseUtil;
import kd.epm.eb.business.memberf7.NewF7Utils;
import kd.epm.eb.common.Pair;
import kd.epm.eb.common.applytemplatecolumn.BaseColumn;
import kd.epm.eb.common.applytemplatecolumn.FieldTypeEnum;
import kd.epm.eb.common.applytemplatecolumn.MeasureColumn;
import kd.epm.eb.common.applytemplatecolumn.TextColumn;
import kd.epm.eb.common.approveBill.Entity.AllocateRecord;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.pojo.BasedataPojo;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.SaveCheck;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.templateperm.vo.SearchResult;

/**
 * 审批类型新增或者编辑界面插件
 */
public class ApprovalTypeEditPluginNew extends AbstractFormPlugin implements BeforeF7SelectListener,
        TreeNodeCheckListener, SearchEnterListener, SaveCheck {

    @Override
    public void registerListener(EventObject e) {
        // Wires the three tree views and their three search boxes to this plugin, so check and
        // search events from any tree arrive in treeNodeCheck and search, which then tell the
        // trees apart by control key.
        super.registerListener(e);
        addItemClickListeners("toolbarap");
        this.addF7SelectListener(this, "bizmodel");
        // 给树控件选择节点事件注册监听方法
        TreeView tempTree = this.getControl("temp_tree");
        tempTree.addTreeNodeCheckListener(this);

        TreeView memberTree = this.getControl("member_tree");
        memberTree.addTreeNodeCheckListener(this);

        TreeView customTree = this.getControl("custom_tree");
        customTree.addTreeNodeCheckListener(this);

        // 给Search控件注册search事件
        Search searchTemp = this.getControl("temp_search");
        searchTemp.addEnterListener(this);

        Search searchMember = this.getControl("member_search");
        searchMember.addEnterListener(this);

        Search searchCustom = this.getControl("custom_search");
        searchCustom.addEnterListener(this);

        // Every key here is routed by click, which maps it to a tree or entry through
        // getEntryOrTreeKey; a new button needs a key that both click and that mapping recognise.
        addClickListeners("select_all_temp", "select_all_member",
                "clear_all_temp", "clear_all_member", "expand_all_temp",
                "expand_all_member", "shrink_all_temp", "shrink_all_member",
                "select_entity", "delete_entity",
                "pre_temp", "next_temp",
                "pre_member", "next_member",
                "pre_custom", "next_custom",
                "btn_add", "btn_remove");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The "model" custom parameter is required: without it the form only shows a tip and
        // leaves every field and panel in its default state.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object model = formShowParameter.getCustomParam("model");

        if (model == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("体系为空，请联系管理员", "ApprovalTypeEditPluginNew_0", "epm-eb-formplugin"));
            return;
        }
        Long modelId = ConvertUtils.toLong(model);
        this.getModel().setValue("model", modelId);
        // A form counts as new-style if either the view or the model says so; new-style forms get
        // a default business model and hide the bizmodel field further down.
        boolean isNewEB = NewEbAppUtil.isNewEbForm(this.getView()) || NewEbAppUtil.isNewEbModel(modelId);

        Long pkId = this.getPkId();
        // A non-zero pkId (from cache or from the caller) means edit mode, so the stored record is
        // bound instead of filling defaults.
        if (pkId != 0) {
            // 编辑
            bindData(pkId);
        } else {
            if (isNewEB) {
                // 新案例设置默认的业务模型
                DynamicObject bizObj = NewEbAppUtil.getDefaultObj("eb_businessmodel", modelId);
                // Without a default business model the method returns early, so panel visibility
                // and tree loading below never run for this form.
                if (bizObj == null) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("业务模型为空，请联系管理员", "ApprovalTypeEditPluginNew_20", "epm-eb-formplugin"));
                    return;
                }
                getModel().setValue("bizmodel", bizObj);
            }
        }

        // Runs after bindData or the default assignment so that audittype and bizmodel already
        // hold their final values when panels and trees are set up.
        this.getView().setVisible(!isNewEB, "bizmodel");
        String auditType = (String) this.getValue("audittype", null);
        Long bizModelId = (Long) this.getValue("bizmodel", "id");
        this.setPanelVisible(auditType, bizModelId);
        this.updateAuditRangePanelShow(auditType, bizModelId);
        // 新增、编辑都不允许修改审批类型
        this.getView().setEnable(false, new String[]{"audittype"});
    }

    /**
     * A pkId cached after a successful save takes precedence over the one passed in, so a form
     * opened for a new record switches to edit behaviour after its first save. ConvertUtils.toLong
     * turns a missing id into 0, which callers test as "new".
     */
    public Long getPkId() {
        Object pkId = this.getCache("pkId", String.class);
        if (pkId == null) {
            pkId = this.getView().getFormShowParameter().getCustomParam("pkId");
        }
        return ConvertUtils.toLong(pkId);
    }

    /**
     * Entity name of the stored approval type, used for both loadSingle and newDynamicObject.
     */
    public String getEntityId() {
        return "eb_approvaltypeentity";
    }

    /**
     * 控制各个区域是否显示
     */
    private void setPanelVisible(String auditType, Long bizModelId) {
        // Empty or zero arguments fall back to the current model values; propertyChanged passes
        // null and 0L on purpose to force this re-read.
        if (StringUtils.isEmpty(auditType)) {
            auditType = (String) this.getValue("audittype", null);
        }
        if (bizModelId == null || bizModelId == 0) {
            bizModelId = (Long) this.getValue("bizmodel", "id");
        }
        // 特有的需要隐藏的panel
        List<String> unVisiblePanels = new ArrayList<>(Arrays.asList("temp_panel", "entity_panel1", "entity_panel2",
                "showwaypanel", "tempnumber", "tempname", "entity_number", "entity_name",
                "entityrange", "type", "allocatesign"));
        List<String> visiblePanels = new ArrayList<>(Collections.singletonList("auditrange"));
        ApproveBaseType approveType = this.getApproveType(auditType);
        approveType.setPanelVisible(unVisiblePanels, visiblePanels, bizModelId);
        // Visible keys are applied first and hidden keys last, so a key present in both lists ends
        // hidden.
        this.getView().setVisible(true, visiblePanels.toArray(new String[0]));
        this.getView().setVisible(false, unVisiblePanels.toArray(new String[0]));
    }

    private void updateAuditRangePanelShow(String auditType, Long bizModelId) {
        if (StringUtils.isEmpty(auditType)) {
            auditType = (String) this.getValue("audittype", null);
        }
        // Unlike setPanelVisible, tree loading is skipped entirely when no business model is
        // chosen, since loadTree needs a business model id.
        if (bizModelId == null || bizModelId == 0) {
            bizModelId = (Long) this.getValue("bizmodel", "id");
            if (bizModelId == null || bizModelId == 0) {
                return;
            }
        }
        ApproveBaseType approveType = this.getApproveType(auditType);
        approveType.loadTree(bizModelId);
    }

    /**
     * The count is both shown in the label and cached under the label key, so other code can read
     * the last shown value from the cache.
     */
    private void updateLabelValue(String labelKey, int count) {
        if (StringUtils.isEmpty(labelKey)) {
            return;
        }
        Label label = this.getControl(labelKey);
        label.setText(String.valueOf(count));
        this.putCache(labelKey, count);
    }

    private void bindData(Long typeId) {
        // A record that no longer exists leaves the form with only the model value set by
        // afterCreateNewData.
        DynamicObject type = BusinessDataServiceHelper.loadSingle(typeId, getEntityId());
        if (type == null) {
            return;
        }
        this.bindBaseData(type);
        // Only entries of the record's current data version are bound; older versions kept for
        // approval bills stay in storage but are not shown.
        this.bindAllocateData(filterCurVersionData(
                type.getDynamicObjectCollection("entryentity"),
                type.getLong("curdataversion"), type.getString("audit_type")));
    }

    private void bindBaseData(DynamicObject type) {
        this.getModel().setValue("model", type.getLong("model.id"));
        this.getModel().setValue("bizmodel", type.getLong("bizmodel.id"));
        this.getModel().setValue("name", type.getLocaleString("name"));
        this.getModel().setValue("number", type.getString("number"));
        this.getModel().setValue("desc", type.getString("desc"));
        // audittype must be set here before bindAllocateData, which reads it back to pick the
        // handler that fills the allocation grid.
        this.getModel().setValue("audittype", type.getString("audit_type"));
        this.getModel().setValue("status", type.getBoolean("status"));
        // 编辑时编码不允许修改
        this.getView().setEnable(false, "number");
    }

    private void bindAllocateData(List<DynamicObject> entryEntity) {
        // A type saved without allocation entries leaves the allocation grid as it is.
        if (entryEntity == null || entryEntity.size() == 0) {
            return;
        }
        ApproveBaseType auditType = getApproveType((String) this.getValue("audittype", null));
        auditType.bindAllocateRecord(entryEntity, this.getModelId());
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Save and close are toolbar items; other toolbar items only reach the base class handler.
        if ("btn_save".equals(itemKey)) {
            this.handleSave();
        } else if ("btn_close".equals(itemKey)) {
            // Closing with unsaved changes goes through a confirm box whose callback id "close" is
            // handled in confirmCallBack; otherwise the view closes at once.
            if (this.hasChanged()) {
                this.getView().showConfirm(
                        ResManager.loadKDString("存在未保存的数据，是否退出？", "ApprovalTypeEditPluginNew_1", "epm-eb-formplugin"),
                        MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("close", this));
            } else {
                this.getView().close();
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        MessageBoxResult result = event.getResult();
        // Only the OK result reaches the callback id check, so cancelling keeps the form open.
        if (MessageBoxResult.Cancel == result) {
            return;
        }
        String callBackId = event.getCallBackId();
        if ("close".equals(callBackId)) {
            this.getView().close();
        }
    }

    private void handleSave() {
        // Validation from SaveCheck runs first, including the "hasSelect" check below; any message
        // aborts the save before anything is queried.
        String checkMessage = this.saveValidate();
        if (StringUtils.isNotEmpty(checkMessage)) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("保存失败，%s", "ApprovalTypeEditPluginNew_2", "epm-eb-formplugin", checkMessage));
            return;
        }
        // Selects the other enabled approval types of the same model and business model; in edit
        // mode the record itself is excluded so it cannot conflict with its own stored entries.
        QFilter qFilter = new QFilter("model", "=", this.getModelId());
        qFilter.and("bizmodel", "=", this.getValue("bizmodel", "id"));
        qFilter.and("status", "=", "1");
        Long pkId = this.getPkId();
        if (pkId != 0) {
            qFilter.and("id", "!=", pkId);
        }
        // 编辑时，如果分配记录重复，则查找产生冲突的所有审批类型
        boolean isOn = (boolean) this.getValue("status", null);
        String type = (String) this.getValue("audittype", null);
        ApproveBaseType auditType = this.getApproveType(type);
        // allocateRecord is what the grid currently holds, allocatedRecordFromDB is what the other
        // enabled types hold; they are compared only when this type is enabled and has entries.
        AllocateRecord allocateRecord = auditType.buildHasAllocateRecords(qFilter);
        boolean isRecordEmpty = auditType.isRecordEmpty(allocateRecord);
        AllocateRecord allocatedRecordFromDB = ApproveTypeUtils.getInstance().buildAllocatedRecordFromDB(qFilter);
        // 查找冲突记录，如果是启用状态，则分配实体记录不能与数据库中已分配记录冲突，包括新增和编辑都需要
        Set<String> conflictTypeList = new HashSet<>(16);
        // A disabled type, or one with an empty allocation, is saved without the conflict check;
        // on conflict the names collected into conflictTypeList are joined with commas in the
        // error.
        if (isOn && !isRecordEmpty
                && ApproveTypeUtils.getInstance().checkRecordConflict(allocateRecord, allocatedRecordFromDB,
                conflictTypeList, this.getModelId(), this.getViewId())) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("保存失败，已分配的记录与审批类型【%s】中的已分配记录冲突，请检查。", "ApprovalTypeEditPluginNew_3", "epm-eb-formplugin",
                            String.join(",", conflictTypeList)));
            return;
        }
        // 数据校验完成
        Long userId = this.getUserId();
        Date time = TimeServiceHelper.now();
        // detailRecordChanged starts true so that a new record always gets its entries filled.
        boolean detailRecordChanged = true;
        boolean isNew = false;
        DynamicObject approveType;
        DynamicObjectCollection records;
        long curDataVersion;
        // Editing bumps the data version only when the current-version entries differ from the
        // grid. Example: stored curdataversion 2 with a changed grid gives version 3 and new
        // entries tagged 3; an unchanged grid keeps 2 and adds no entries.
        if (pkId != 0) {
            // 编辑时，分配明细中的数据是否发生变化，如果没有变化，则数据版本不变
            approveType = BusinessDataServiceHelper.loadSingle(pkId, getEntityId());
            records = approveType.getDynamicObjectCollection("entryentity");
            curDataVersion = approveType.getLong("curdataversion");
            if (auditType.checkDetailDataChanged(
                    filterCurVersionData(records, curDataVersion, type), allocateRecord)) {
                curDataVersion++;
            } else {
                detailRecordChanged = false;
            }

        } else {
            // 新增
            approveType = BusinessDataServiceHelper.newDynamicObject(getEntityId());
            records = approveType.getDynamicObjectCollection("entryentity");
            approveType.set("creater", userId);
            approveType.set("createdate", time);
            // The id is generated before saving so it can be used for quotes, the cache and the
            // log right after the save.
            pkId = DB.genGlobalLongId();
            approveType.set("id", pkId);
            // A new record starts at version 0, which also makes removeNotRelRecords skip its
            // work.
            curDataVersion = 0L;
            isNew = true;
        }
        approveType.set("name", this.getValue("name", "string"));
        approveType.set("number", this.getValue("number", null));
        approveType.set("bizmodel", this.getValue("bizmodel", "id"));
        Long modelId = (Long) this.getValue("model", "id");
        approveType.set("model", modelId);
        approveType.set("audit_type", type);
        approveType.set("status", isOn);
        approveType.set("desc", this.getValue("desc", null));
        approveType.set("modifier", userId);
        approveType.set("modifydate", time);
        approveType.set("curdataversion", curDataVersion);
        // 删除不再被引用的分配记录
        removeNotRelRecords(pkId, records, curDataVersion, detailRecordChanged);
        // 更新分配明细
        if (!isRecordEmpty && detailRecordChanged) {
            auditType.fillAllocateEntry(allocateRecord, records, curDataVersion, type);
        }

        SaveServiceHelper.save(new DynamicObject[]{approveType});
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "ApprovalTypeEditPluginNew_4", "epm-eb-formplugin"));
        // 更新引用关系
        this.updateQuote(auditType, records, pkId, modelId);

        // 新增操作不关闭界面，因此缓存保存成功后的pkId，之后按编辑模式处理
        this.putCache("pkId", String.valueOf(pkId));

        // 保存日志
        String number = approveType.getString("number");
        // The log text defaults to the add wording and is switched to the edit wording when an
        // existing record was updated.
        String opName = ResManager.loadKDString("新增", "ApprovalTypeEditPluginNew_21", "epm-eb-formplugin");
        String opDesc = ResManager.loadResFormat("编码%1，新增成功", "ApprovalTypeEditPluginNew_22", "epm-eb-formplugin", number);
        if (!isNew) {
            opName = ResManager.loadKDString("修改", "ApprovalTypeEditPluginNew_23", "epm-eb-formplugin");
            opDesc = ResManager.loadResFormat("编码%1，修改成功", "ApprovalTypeEditPluginNew_24", "epm-eb-formplugin", number);
        }
        writeLog(opName, opDesc);

        this.afterSave();
    }

    private void afterSave() {
        // Clears the unsaved flag so closing no longer asks for confirmation, and locks the number
        // as in edit mode.
        this.setChanged(false);
        this.getView().setEnable(false, "number");
    }

    private void updateQuote(ApproveBaseType auditType, DynamicObjectCollection records, Long pkId, Long modelId) {
        // All quotes of this approval type are deleted first and then rebuilt, so entries dropped
        // during the save lose their quotes; the save call is skipped when no quotes are produced.
        DispatchServiceHelper.invokeBizService("epm", "eb", "MemberQuoteService", "delete",
                new Object[]{MemberQuoteResourceEnum.APPROVE_TYPE.getType(), Sets.newHashSet(pkId)});
        List<MemberQuoteDao> quotes = auditType.getMemberQuotes(records, pkId, modelId);
        if (quotes.size() > 0) {
            DispatchServiceHelper.invokeBizService("epm", "eb", "MemberQuoteService", "save", new Object[]{quotes});
        }
    }

    private List<DynamicObject> filterCurVersionData(DynamicObjectCollection records, long curDataVersion, String type) {
        return ApproveTypeUtils.getInstance().filterCurVersionData(records, curDataVersion, type);
    }

    /**
     * 编辑时，删除数据版本未被审批单引用的分配记录
     */
    private void removeNotRelRecords(Long pkId, DynamicObjectCollection records, long curDataVersion,
                                     boolean detailRecordChanged) {
        // Nothing is pruned for version 0 or a missing id; a new record reaches here with a
        // generated id but version 0.
        if (curDataVersion == 0L || pkId == 0) {
            return;
        }
        // Versions still used by approval bills of this type must survive, because those bills
        // point at the allocation entries of their version.
        DynamicObjectCollection bills = QueryServiceHelper.query("eb_approvebill",
                "approvetypeversion", new QFilter[]{new QFilter("approvetype", "=", pkId)});
        Set<Long> versions = bills.stream().map((e) -> e.getLong("approvetypeversion")).collect(Collectors.toSet());
        // With unchanged details the current version keeps its entries even if no bill refers to
        // it yet.
        if (!detailRecordChanged) {
            // 编辑时，若分配记录没有变化，则可以将当前版本加入
            versions.add(curDataVersion);
        }
        List<DynamicObject> toRemoveRecords = new ArrayList<>(16);
        for (DynamicObject record : records) {
            long dataVersion = record.getLong("dataversion");
            if (versions.contains(dataVersion)) {
                continue;
            }
            toRemoveRecords.add(record);
        }
        // Removal happens on the collection that is saved afterwards, so dropped entries disappear
        // from storage with the save.
        records.removeAll(toRemoveRecords);
    }

    public QFilter getExtraFilter() {
        return null;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        IDataEntityProperty property = evt.getProperty();
        String name = property.getName();
        // Only the business model picker is narrowed; other F7 fields open unfiltered.
        if (!"bizmodel".equals(name)) {
            return;
        }

        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        // Existing filters of the bizmodel control are kept and the model filter is appended,
        // limiting the list to business models of the current model.
        List<QFilter> qFilterList = ((BasedataEdit) this.getControl("bizmodel")).getQFilters();
        if (qFilterList == null) {
            qFilterList = new ArrayList<>();
        }
        qFilterList.add(new QFilter("model", "=", this.getModelId()));
        showParameter.setListFilterParameter(new ListFilterParameter(qFilterList, null));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        // The first change set entry is read for every property; the showtype and showway branches
        // rely on its new value being non-null.
        Object newValue = e.getChangeSet()[0].getNewValue();
        if ("bizmodel".equals(name) || "audittype".equals(name)) {
            // bizmodel 属性变化或者审批类型变化，设置面板显隐显藏，控制需要隐藏的控件；
            // 树需要重新加载,分配明细需要移除所有记录，保存则以最新选择的审批类型为主，不考虑加载后的审批类型
            this.setPanelVisible(null, 0L);
            this.updateAuditRangePanelShow(null, 0L);
            if ("audittype".equals(name)) {
                // A new audit type resets the grid columns to showWay "0"; a business model change
                // drops the cached view id so getViewId reads the view field again.
                this.updateAllocateShowCols("0");
            } else {
                this.removeCache("viewId");
            }
            this.getModel().deleteEntryData("entryentity_allocate");
            this.setChanged(true);
        } else if ("showtype".equals(name)) {
            String showType = newValue.toString();
            ApproveBaseType approveType = this.getApproveType((String) this.getValue("audittype", null));
            approveType.updateTreeShowType(showType);
        } else if ("showway".equals(name)) {
            String showWay = newValue.toString();
            this.updateAllocateShowCols(showWay);
        } else if ("number".equals(name) || "name".equals(name) ||
                "status".equals(name) || "desc".equals(name)) {
            this.setChanged(true);
        }
    }

    /**
     * Stored in the page cache because each event runs on a fresh plugin instance.
     */
    private void setChanged(Boolean changed) {
        this.putCache("hasChanged", changed);
    }

    /**
     * 已编辑过的明细，返回true
     */
    private boolean hasChanged() {
        // Defaults to false when no change was ever recorded.
        return this.getCache("hasChanged", Boolean.class, () -> false);
    }

    public void updateAllocateShowCols(String showWay) {
        // Builds a fresh entry definition keyed to the allocation grid and replaces that grid's
        // columns with it.
        EntryAp entryAp = new EntryAp();
        entryAp.setKey("entryentity_allocate");
        ApplyTemplateUtils.addFieldAps(entryAp, null, getToShowCols(showWay), false, null);
        ExecuteAnalyseUtil.getInstance().updateGridColumns(entryAp, this.getView(), "entryentity_allocate");
    }

    private List<BaseColumn> getToShowCols(String showWay) {
        List<BaseColumn> cols = new ArrayList<>(16);
        List<String> colKeys = this.getColKeys(showWay);
        List<String> colNames = this.getColNames(showWay);
        Map<String, List<ComboItem>> enumMap = getEnumMap();
        // colKeys and colNames are parallel lists matched by index; both methods must list the
        // same columns in the same order.
        for (int i = 0; i < colKeys.size(); i++) {
            String colKey = colKeys.get(i);
            String colName = colNames.get(i);
            List<ComboItem> comboItems = enumMap.get(colKey);
            // A column becomes an enum column only when getEnumMap has items for its key, which is
            // true for entityrange and type; every other key becomes a read-only text column.
            if (comboItems != null) {
                // 枚举列
                MeasureColumn column = new MeasureColumn();
                column.setKey(colKey);
                column.setTitle(colName);
                column.setFieldtype(FieldTypeEnum.EnumField);
                // Columns are marked ignoreDB, so these grid values are not stored through this
                // grid.
                column.setIgnoreDB(true);
                column.setEnumdata(comboItems);
                // entityrange is the only column left enabled and marked as required input; type
                // is shown read-only.
                if ("entityrange".equals(colKey)) {
                    // 组织范围可编辑
                    column.setIsmustinput(true);
                } else {
                    // 类型和分配记录sign不可编辑
                    column.setIsmustinput(false);
                    column.setEnable(false);
                }
                cols.add(column);
            } else {
                // 文本列
                TextColumn column = new TextColumn();
                column.setKey(colKey);
                column.setTitle(colName);
                column.setFieldtype(FieldTypeEnum.TextField);
                column.setIsmustinput(false);
                column.setIgnoreDB(true);
                column.setEnable(false);
                cols.add(column);
            }
        }
        return cols;
    }

    private List<String> getColKeys(String showWay) {
        // Show way "0" puts template columns first; any other value, including null, puts the
        // entity name and range first.
        if ("0".equals(showWay)) {
            return Arrays.asList("allocatesign", "tempnumber", "tempname",
                    "entity_number", "entity_name", "entityrange", "type");
        }
        return Arrays.asList("allocatesign", "entity_name", "entityrange",
                "tempnumber", "tempname", "entity_number", "type");
    }

    private List<String> getColNames(String showWay) {
        if ("0".equals(showWay)) {
            return Arrays.asList(
                    ResManager.loadKDString("分配记录sign", "ApprovalTypeEditPluginNew_13", "epm-eb-formplugin"),
                    ResManager.loadKDString("模板编码", "ApprovalTypeEditPluginNew_14", "epm-eb-formplugin"),
                    ResManager.loadKDString("模板名称", "ApprovalTypeEditPluginNew_15", "epm-eb-formplugin"),
                    ResManager.loadKDString("组织编码", "ApprovalTypeEditPluginNew_16", "epm-eb-formplugin"),
                    ResManager.loadKDString("组织名称", "ApprovalTypeEditPluginNew_17", "epm-eb-formplugin"),
                    ResManager.loadKDString("组织范围", "ApprovalTypeEditPluginNew_18", "epm-eb-formplugin"),
                    ResManager.loadKDString("类型", "ApprovalTypeEditPluginNew_19", "epm-eb-formplugin")
            );
        }
        return Arrays.asList(
                ResManager.loadKDString("分配记录sign", "ApprovalTypeEditPluginNew_13", "epm-eb-formplugin"),
                ResManager.loadKDString("组织名称", "ApprovalTypeEditPluginNew_17", "epm-eb-formplugin"),
                ResManager.loadKDString("组织范围", "ApprovalTypeEditPluginNew_18", "epm-eb-formplugin"),
                ResManager.loadKDString("模板编码", "ApprovalTypeEditPluginNew_14", "epm-eb-formplugin"),
                ResManager.loadKDString("模板名称", "ApprovalTypeEditPluginNew_15", "epm-eb-formplugin"),
                ResManager.loadKDString("组织编码", "ApprovalTypeEditPluginNew_16", "epm-eb-formplugin"),
                ResManager.loadKDString("类型", "ApprovalTypeEditPluginNew_19", "epm-eb-formplugin")
        );
    }

    private Map<String, List<ComboItem>> getEnumMap() {
        Map<String, List<ComboItem>> map = new HashMap<>(16);
        List<ComboItem> items = new ArrayList<>(16);
        // Range combo values are the RangeEnum indexes as strings and captions are the enum names,
        // so stored range values must match those indexes.
        for (RangeEnum range : RangeEnum.values()) {
            items.add(new ComboItem(
                    new LocaleString(range.getName()),
                    String.valueOf(range.getIndex())));
        }
        map.put("entityrange", items);
        items = new ArrayList<>(16);
        // Type values "0" and "1" stand for member and property.
        items.add(new ComboItem(new LocaleString(ResManager.loadKDString("成员", "ApprovalTypeEditPluginNew_5", "epm-eb-formplugin")), "0"));
        items.add(new ComboItem(new LocaleString(ResManager.loadKDString("属性", "ApprovalTypeEditPluginNew_6", "epm-eb-formplugin")), "1"));
        map.put("type", items);
        return map;
    }

    /**
     * 树节点选中事件处理方法
     */
    @Override
    public void treeNodeCheck(TreeNodeCheckEvent treeNodeCheckEvent) {
        // Every check change recounts the tree that raised it and refreshes the matching focus
        // label.
        TreeView treeView = (TreeView) treeNodeCheckEvent.getSource();
        Pair<String, Integer> toUpdateLabelInfo = this.getToUpdateLabelInfo(treeView, false, false);
        this.updateLabelValue(toUpdateLabelInfo.p1, toUpdateLabelInfo.p2);
    }

    private Pair<String, Integer> getToUpdateLabelInfo(
            TreeView treeView, boolean isSelectAllOrClearAll, boolean selectAll) {
        // The same routine serves single checks and select-all or clear-all; for the latter it
        // uses cached totals instead of the checked nodes.
        List<Map<String, Object>> checkedNodes = treeView.getTreeState().getCheckedNodes();
        int count = 0;
        String labelKey = "";
        String key = treeView.getKey();
        if ("temp_tree".equals(key)) {
            labelKey = "label_temp_focus";
            if (!isSelectAllOrClearAll) {
                // Group nodes flagged isParent are not counted. Example: 2 group nodes and 5 leaf
                // templates checked gives a count of 5.
                for (Map<String, Object> checkedNode : checkedNodes) {
                    Object isParent = checkedNode.get("isParent");
                    if (Convert.toBool(isParent)) {
                        // 不计算分组节点
                        continue;
                    }
                    count++;
                }
            } else if (selectAll) {
                // 全选
                count = getAllSumLabelCache(key);
            }
        } else if ("member_tree".equals(key) || "custom_tree".equals(key)) {
            // Member and custom trees share one label, so each count adds the checked nodes of the
            // other tree.
            TreeView otherView;
            if ("member_tree".equals(key)) {
                otherView = this.getControl("custom_tree");
            } else {
                otherView = this.getControl("member_tree");
            }
            labelKey = "label_entity_focus";
            if (!isSelectAllOrClearAll) {
                if (checkedNodes.size() != 0) {
                    Map<String, Object> firstNode = checkedNodes.get(0);
                    // The root has id "0" and must not be checked: it is dropped from the count
                    // and unchecked in the view. Only the first checked node is tested for it.
                    if ("0".equals(firstNode.get("id"))) {
                        // 根节点不计算在内, 不能选中
                        checkedNodes.remove(0);
                        treeView.unCheckNodeWithoutChild("0");
                    }
                }
                List<Map<String, Object>> otherCheckedNodes = otherView.getTreeState().getCheckedNodes();
                count = checkedNodes.size() + otherCheckedNodes.size();
            } else {
                // 全选或者全部取消，实时更新数量，而根据不同类型/树的明细节点数是缓存住的
                count = otherView.getTreeState().getCheckedNodes().size();
                if (selectAll) {
                    count += this.getAllSumLabelCache(key);
                }
            }
        }
        // 构造 labelKey，计数value的pair
        return new Pair<>(labelKey, count);
    }

    private Integer getAllSumLabelCache(String treeViewKey) {
        // Totals are read from the cache and count as 0 when never stored.
        return this.getCache(getAllSumLabelCacheKey(treeViewKey), Integer.class, () -> 0);
    }

    private String getAllSumLabelCacheKey(String treeViewKey) {
        String cacheKey = "";
        // Unknown tree keys get an empty cache key, which then reads as a total of 0.
        switch (treeViewKey) {
            case "temp_tree":
                cacheKey = "label_temp_all";
                break;
            case "member_tree":
                cacheKey = "label_entity_all_member";
                break;
            case "custom_tree":
                cacheKey = "label_entity_all_custom";
                break;
            default:
                break;
        }
        return cacheKey;
    }

    /**
     * search控件回车事件处理方法
     */
    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        // The search box key is mapped to its tree, whose root TreeNode is cached under the tree
        // key.
        Control control = (Control) searchEnterEvent.getSource();
        String controlKey = control.getKey();
        String entryOrTreeKey = this.getEntryOrTreeKey(controlKey);
        TreeNode root = this.getCache(entryOrTreeKey, TreeNode.class);
        String searchText = searchEnterEvent.getText();
        List<TreeNode> result = new ArrayList<>(16);
        // 从树的根节点开始搜索
        root.getTreeNodeListByText(result, searchText, 15);
        removeEnableNodes(result, entryOrTreeKey);
        if (result.size() == 0) {
            // With no match nothing is focused and the previous search cursor stays cached.
            return;  // 没有找到，不显示
        }
        SearchResult searchResult = new SearchResult(result);
        // The cursor is moved one step to get the node to focus; the cursor itself is cached so
        // pre and next buttons continue from it.
        TreeNode next = searchResult.next(1);
        // 获取树控件
        TreeView treeView = this.getControl(entryOrTreeKey);
        // 展示当前查找节点
        treeView.focusNode(next);
        // 将searchResult存放进缓存中
        this.putBase64Cache(entryOrTreeKey + "_search", searchResult);
    }

    private void removeEnableNodes(List<TreeNode> nodes, String treeKey) {
        // The cache maps tree keys to lists of node ids; a tree without an entry keeps all nodes.
        Map<String, List<String>> disableNodes = this.getCache("disableNodes", HashMap.class, () -> new HashMap<>(16));
        List<String> nodeIds = disableNodes.get(treeKey);
        if (nodeIds == null || nodeIds.size() == 0) {
            return;
        }
        // Iterates over a copy so nodes can be removed from the original list during the loop.
        List<TreeNode> tmp = new ArrayList<>(nodes);
        for (TreeNode treeNode : tmp) {
            if (nodeIds.contains(treeNode.getId())) {
                nodes.remove(treeNode);
            }
        }
    }

    /**
     * 按钮点击事件处理方法
     */
    @Override
    public void click(EventObject evt) {
        // The tree or entry key is derived from the button key before dispatching, so a new button
        // needs a key both this method and getEntryOrTreeKey handle.
        super.click(evt);
        Control control = (Control) evt.getSource();
        String controlKey = control.getKey();
        String entryOrTreeKey = this.getEntryOrTreeKey(controlKey);
        if (controlKey.startsWith("select_all")) {
            this.selectOrClearAllNodes(entryOrTreeKey, true);
        } else if (controlKey.startsWith("clear_all")) {
            this.selectOrClearAllNodes(entryOrTreeKey, false);
        } else if (controlKey.startsWith("expand_all")) {
            this.expandOrShrinkAllNodes(entryOrTreeKey, true);
        } else if (controlKey.startsWith("shrink_all")) {
            this.expandOrShrinkAllNodes(entryOrTreeKey, false);
        } else if ("select_entity".equals(controlKey)) {
            this.openEntitySelectPage(entryOrTreeKey);
        } else if ("delete_entity".equals(controlKey)) {
            this.deleteSelectRows(entryOrTreeKey);
        } else if ("btn_add".equals(controlKey)) {
            this.buildAllocateRecord();
        } else if ("btn_remove".equals(controlKey)) {
            this.removeAllocateRecord();
        } else if (controlKey.startsWith("pre")) {
            this.moveSearchResult(entryOrTreeKey, -1);
        } else if (controlKey.startsWith("next")) {
            this.moveSearchResult(entryOrTreeKey, 1);
        }
    }

    /**
     * 上一条，下一条事件处理
     */
    private void moveSearchResult(String entryOrTreeKey, int moveStep) {
        // Without a previous search nothing happens.
        SearchResult result = this.getBase64Cache(entryOrTreeKey + "_search");
        if (result == null) {
            return;
        }
        TreeNode node = result.next(moveStep);
        // A null node means the cursor would go past the ends; the tip depends on the direction, 1
        // for the last entry and -1 for the first.
        if (node == null) {
            if (moveStep == 1) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("当前选中的是最后一条内容。", "ApprovalTypeEditPluginNew_7", "epm-eb-formplugin"));
            } else {
                this.getView().showTipNotification(
                        ResManager.loadKDString("当前选中的是第一条内容。", "ApprovalTypeEditPluginNew_8", "epm-eb-formplugin"));
            }
            return;
        }
        TreeView treeView = this.getControl(entryOrTreeKey);
        treeView.focusNode(node);
        // The moved cursor is written back so the next click continues from the new position.
        this.putBase64Cache(entryOrTreeKey + "_search", result);
    }

    private void buildAllocateRecord() {
        Long modelId = this.getModelId();
        // Uses the same filter as handleSave: other enabled types of this model and business
        // model, excluding the record being edited.
        QFilter qFilter = new QFilter("model", "=", modelId);
        qFilter.and("bizmodel", "=", this.getValue("bizmodel", "id"));
        qFilter.and("status", "=", "1");
        Long pkId = this.getPkId();
        if (pkId != 0) {
            qFilter.and("id", "!=", pkId);
        }
        Long viewId = this.getViewId();
        Map<Long, BasedataPojo> templateBaseInfo = new HashMap<>(16);
        ApproveBaseType auditType = this.getApproveType((String) this.getValue("audittype", null));
        // templateBaseInfo starts empty and is passed into the build call and on to the entry
        // update, which receives the same map.
        AllocateRecord toAllocateRecord = auditType.buildToAllocateRecordAndFilter(qFilter, templateBaseInfo);
        // The new record passes through removeHasAllocateRecords before
        // addToHasAllocateRecordEntry writes it into the grid with the template info and view id.
        auditType.removeHasAllocateRecords(toAllocateRecord);
        auditType.addToHasAllocateRecordEntry(toAllocateRecord, templateBaseInfo, viewId);
        // The form is marked changed only when something was left to add.
        if (!auditType.isRecordEmpty(toAllocateRecord)) {
            this.setChanged(true);
        }
    }

    private Long getViewId() {
        // The cached value 0 means "not read yet"; the view field is then read and cached, and an
        // empty view field yields 0 without caching, so it is read again next time.
        Long viewId = this.getCache("viewId", Long.class, () -> 0L);
        if (viewId == 0) {
            viewId = (Long) this.getValue("view", "id");
            if (viewId != null) {
                this.putCache("viewId", viewId);
            } else {
                viewId = 0L;
            }
        }
        return viewId;
    }

    private void removeAllocateRecord() {
        EntryGrid entryGrid = this.getControl("entryentity_allocate");
        // Rows selected in the allocation grid are deleted; the changed flag is set only when at
        // least one row was selected.
        int[] rows = entryGrid.getSelectRows();
        this.getModel().deleteEntryRows("entryentity_allocate", rows);
        if (rows.length != 0) {
            this.setChanged(true);
        }
    }

    private void selectOrClearAllNodes(String entryOrTreeKey, boolean isSelectAll) {
        TreeView treeView = this.getControl(entryOrTreeKey);
        if (isSelectAll) {
            // Select-all checks the cached root, which is expected to cover its subtree.
            TreeNode root = this.getCache(entryOrTreeKey, TreeNode.class);
            // 全选
            treeView.checkNode(root);
            if ("member_tree".equals(entryOrTreeKey) || "custom_tree".equals(entryOrTreeKey)) {
                // 成员树取消根节点
                treeView.unCheckNodeWithoutChild("0");
                // The custom tree also checks every grandchild of the root explicitly; children
                // without children are skipped.
                if ("custom_tree".equals(entryOrTreeKey)) {
                    List<TreeNode> children = root.getChildren();
                    List<TreeNode> nodes = new ArrayList<>(16);
                    if (children != null && children.size() != 0) {
                        for (TreeNode child : children) {
                            List<TreeNode> grandChildren = child.getChildren();
                            if (grandChildren == null) {
                                continue;
                            }
                            nodes.addAll(grandChildren);
                        }
                        treeView.checkNodes(nodes);
                    }
                }
            }
        } else {
            // Clear-all on the custom tree unchecks each checked id; other trees uncheck the root
            // "0", which also unchecks its children.
            if ("custom_tree".equals(entryOrTreeKey)) {
                List<String> checkedNodeIds = treeView.getTreeState().getCheckedNodeIds();
                treeView.uncheckNodes(checkedNodeIds);
            } else {
                treeView.uncheckNode("0");  // 取消根节点同时取消所有的子节点
            }
        }
        // Label counts after select-all or clear-all come from cached totals, see
        // getToUpdateLabelInfo.
        Pair<String, Integer> toUpdateLabelInfo = this.getToUpdateLabelInfo(treeView, true, isSelectAll);
        this.updateLabelValue(toUpdateLabelInfo.p1, toUpdateLabelInfo.p2);
    }

    private void expandOrShrinkAllNodes(String entryOrTreeKey, boolean isExpand) {
        // 获取树控件
        TreeView treeView = this.getControl(entryOrTreeKey);
        // 获取树控件模型
        TreeNode root = this.getCache(entryOrTreeKey, TreeNode.class);
        // In the custom tree the root is left as is and each child subtree is expanded or
        // collapsed; other trees start at the root.
        if ("custom_tree".equals(entryOrTreeKey)) {
            List<TreeNode> children = root.getChildren();
            children.forEach(e -> this.expandOrShrinkNodes(treeView, e, isExpand));
        } else {
            this.expandOrShrinkNodes(treeView, root, isExpand);
        }
    }

    private void expandOrShrinkNodes(TreeView treeView, TreeNode node, boolean isExpand) {
        List<TreeNode> children = node.getChildren();
        // Leaf nodes are neither expanded nor collapsed.
        if (children == null || children.size() == 0) {
            return;
        }
        // Expanding goes parent first and collapsing goes children first, so a parent is open
        // before its children are expanded and closed only after they are collapsed.
        if (isExpand) { // 展开用前序
            treeView.expand(node.getId());
        }
        for (TreeNode child : children) {
            this.expandOrShrinkNodes(treeView, child, isExpand);
        }
        if (!isExpand) { // 收起用后序
            treeView.collapse(node.getId());
        }
    }

    private void openEntitySelectPage(String entryOrTreeKey) {
        Long modelId = this.getModelId();
        // Opens a multiple-choice member picker on the Entity dimension of this model, with
        // permission checks, custom property columns and full row data returned.
        MemberF7Parameter f8Param = NewF7Utils.multipleF8(modelId,
                NewF7Utils.getDimension(modelId, SysDimensionEnum.Entity.getNumber()),
                DynamicObject.class.getName());
        f8Param.setVerifyPermission(true);
        f8Param.setShowCustomProperty(true); // 显示自定义属性列
        f8Param.setShowCustomPropertyColumn(true);
        f8Param.setReturnAllData(true);
        DynamicObjectCollection entity = this.getModel().getEntryEntity(entryOrTreeKey);
        // Rows already in the entry are passed as preselected ids with their range; each entity
        // may appear only once, since Collectors.toMap throws on a duplicate key, and entity_range
        // must parse as an integer.
        Map<Long, Integer> selectEntityIds = entity.stream().collect(
                Collectors.toMap(e -> e.getDynamicObject("entity").getLong("id"),
                        e -> Integer.parseInt(e.getString("entity_range"))));
        f8Param.setSelectIds(selectEntityIds);
        // The result comes back through closedCallBack under the action id "selectEntity".
        NewF7Utils.openF8(this.getView(), f8Param, new CloseCallBack(this, "selectEntity"));
    }

    private void deleteSelectRows(String entryOrTreeKey) {
        EntryGrid entryGrid = this.getControl(entryOrTreeKey);
        // Deletes the rows selected in the given entry grid.
        int[] rows = entryGrid.getSelectRows();
        this.getModel().deleteEntryRows(entryOrTreeKey, rows);
    }

    private String getEntryOrTreeKey(String signKey) {
        String relateKey = null;
        // Checks run in order, so the first match wins. Examples: select_all_temp, pre_temp and
        // temp_search map to temp_tree; member_search maps to member_tree; select_entity and
        // delete_entity map to entryentity.
        if (signKey.endsWith("temp") || signKey.startsWith("temp")) {
            relateKey = "temp_tree";
        } else if (signKey.startsWith("member")) {
            relateKey = "member_tree";
        } else if (signKey.endsWith("entity")) {
            relateKey = "entryentity";
        } else if (signKey.endsWith("member")) {
            Tab tab = this.getControl("tabap");
            String currentTab = tab.getCurrentTab();
            if ("member".equals(currentTab)) {
                relateKey = "member_tree";
            } else {
                relateKey = "custom_tree";
            }
        } else if (signKey.startsWith("custom") || signKey.endsWith("custom")) {
            relateKey = "custom_tree";
        }
        // Keys matching no rule, such as btn_add, give null, which only the tree and entry actions
        // would use.
        return relateKey;
    }

    @Override
    public Long getModelId() {
        // A form without a model reports 0 instead of null, so filters and lookups still get a
        // number.
        Long modelId = (Long) this.getValue("model", "id");
        // 如果获取出来的体系为NULL
        if (modelId == null) {
            modelId = 0L;
        }
        return modelId;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object backData = closedCallBackEvent.getReturnData();
        if ("selectEntity".equals(actionId)) {
            this.handleEntityClosedCallBack(backData);
        }
    }

    private void handleEntityClosedCallBack(Object backData) {
        // Closing the picker without choosing returns null and leaves the entry as it is.
        if (backData == null) {
            return; // 直接关闭返回null
        }
        DynamicObjectCollection selectedRows = (DynamicObjectCollection) backData;
        List<Object> selectIds = new ArrayList<>(16);
        selectedRows.forEach(e -> selectIds.add(e.getLong("mid")));

        IDataModel dataModel = this.getModel();
        // 根据已选中的数量插入行数，并设置
        dataModel.deleteEntryData("entryentity");
        dataModel.batchCreateNewEntryRow("entryentity", selectIds.size());
        for (int i = 0; i < selectIds.size(); i++) {
            DynamicObject selectedRow = selectedRows.get(i);
            this.getModel().setValue("entitytypeclass", this.getType(selectedRow), i);
            this.getModel().setValue("entity", selectIds.get(i), i);
            this.getModel().setValue("entity_range", selectedRow.getString("scope"), i);
        }


    }

    private String getType(DynamicObject selectedRow) {
        // 返回成员|属性对应的ENTITY_ID
        String type = selectedRow.getString("type");
        // A row of the property category maps to custom property values; any other type maps to
        // the entity member tree.
        if (RangeF7PropertyCataEnum.Property.getIndex().equals(type)) {
            return "eb_custompropertyvalue"; // 属性
        }
        return "epm_entitymembertree";//成员
    }

    private ApproveBaseType getApproveType(String auditType) {
        // A new handler is requested for each call, bound to this view and model; the audit type
        // string selects its kind.
        return ApproveTypeUtils.getInstance().getApproveType(auditType, this.getView(), this.getModel());
    }

    /**
     * 返回保存时需要执行的校验类型
     */
    public List<String> getAllCheckTypes() {
        // Adds "hasSelect" to the base check types so that validate runs for it during
        // saveValidate.
        List<String> baseCheckTypes = getBaseCheckTypes();
        baseCheckTypes.add("hasSelect");
        return baseCheckTypes;
    }

    /**
     * 校验已选择
     */
    public String validate(String checkType) {
        // Only the "hasSelect" check is handled here; other types return null.
        if (!"hasSelect".equals(checkType)) {
            return null;
        }
        Boolean enable = (Boolean) this.getValue("status", null);
        // A disabled type may be saved with no allocation at all.
        if (!enable) {
            // 未启用，不校验
            return null;
        }
        // 启用，则审批范围不允许为空
        String type = (String) this.getValue("audittype", null);
        ApproveBaseType auditType = this.getApproveType(type);
        // Passing null builds the record from the grid without filtering, so only emptiness is
        // tested here; conflicts with other types are checked later in handleSave.
        AllocateRecord allocateRecord = auditType.buildHasAllocateRecords(null);
        boolean isRecordEmpty = auditType.isRecordEmpty(allocateRecord);
        if (isRecordEmpty) {
            return ResManager.loadKDString("启用的审批类型中审批范围不允许为空。", "ApprovalTypeEditPluginNew_12", "epm-eb-formplugin");
        }
        return null;
    }

}
