/*
 * Drives a confirm dialog that approves or rejects budget approval bills and their report
 * processes, either through the workflow engine or by writing local approval records. Form custom
 * parameters supply the model id, the related bill ids and several flags; each is read once and
 * kept in a nullable field. On creation the plugin picks a decision value ("alternative"), fills
 * the reject entry grid and reject-node combo, and restores values saved by an earlier batch
 * reject. A button click runs three validators, which also collect reject-state bills and process
 * ids, then dispatches to local approval, a plain pass, a whole-bill reject or a per-report
 * reject, and closes on success.
 */
package kd.epm.eb.formplugin.approveBill;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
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
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.dynprocess.freeflow.WFDecisionOption;
import kd.bos.workflow.engine.dynprocess.freeflow.WFRejectNodesModel;
import kd.bos.workflow.service.impl.WorkflowServiceImpl;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.business.ebupgrades.utils.UpgradesTaskUtil;
import kd.epm.eb.common.Pair;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.message.MessageUtils;
import kd.epm.eb.common.pojo.BasedataPojo;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.base.LanguageUtils;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.formplugin.AbstractFormPlugin;

/**
 * 审批单审核确认插件
 */
public class ApproveOperationConfirmPlugin extends AbstractFormPlugin {

    /**
     * Used only by dealAuditPass, to log bills with no task for the current user and the
     * batch-agree result message.
     */
    private static final Log log = LogFactory.getLog(ApproveOperationConfirmPlugin.class);

    /**
     * Each Boolean field below is null until first read, after which its getter returns the cached
     * value for the life of this plugin instance.
     */
    private Boolean isLocalApprove;

    private Boolean isRejectOpinion;

    private Boolean isRejectOnReport;

    /**
     * Parsed from the "relateApproveBills" JSON parameter; stays null when that parameter is
     * absent, and only the first element is used by the workflow reject paths.
     */
    private List<Long> relateApproveBills;

    private List<String> invisibleObjects;

    private Long modelId;

    private Boolean isFromAuditPage;

    /**
     * Maps a decision value to the control keys hidden for that decision; parsed from the
     * "alterRelateInvisible" parameter.
     */
    private Map<String, List<String>> alterRelateInvisibleMap;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // btn_batchset opens the batch-set page directly, while the other two buttons go through
        // validation in click.
        this.addClickListeners("btn_confirm", "btn_reject", "btn_batchset");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // getDefaultAlternative also writes the value into the model, so it runs before anything
        // reads "alternative".
        String defaultAlternative = getDefaultAlternative();
        setItemsVisible();
        setDefaultOpinion("1".equals(defaultAlternative));
        // alternativeChange creates the entry rows, so setSavedData must run after it or there
        // would be no rows to restore values into.
        alternativeChange(defaultAlternative);
        setSavedData();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Row selection needs the bound grid, so it happens here rather than in
        // afterCreateNewData.
        setDefaultSelected();
    }

    /**
     * Selects every entry row whose report process id is in the "selectProcessIds" JSON list; e.g.
     * ids [5, 9] against rows holding 9, 7, 5 selects rows 0 and 2 and focuses row 0.
     */
    public void setDefaultSelected() {
        String selectProcessIdsJson = (String) getCustomFormParam("selectProcessIds");
        if (StringUtils.isEmpty(selectProcessIdsJson)) {
            return;
        }
        List<Long> selectProcessIds = SerializationUtils.fromJsonString(selectProcessIdsJson, ArrayList.class);
        if (selectProcessIds.size() == 0) {
            return;
        }
        DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
        List<Integer> toSelectRows = new ArrayList<>(16);
        for (int i = 0; i < entity.size(); i++) {
            DynamicObject dynamicObject = entity.get(i);
            long reportProcess = dynamicObject.getLong("reportprocess");
            if (selectProcessIds.contains(reportProcess)) {
                toSelectRows.add(i);
            }
        }
        if (toSelectRows.size() == 0) {
            return;
        }
        EntryGrid entryGrid = this.getControl("entryentity");
        int[] selectRows = new int[toSelectRows.size()];
        for (int i = 0; i < toSelectRows.size(); i++) {
            selectRows[i] = toSelectRows.get(i);
        }
        // The first matching row becomes the focused row.
        entryGrid.selectRows(selectRows, toSelectRows.get(0));
    }

    /**
     * Hides the reject-opinion and reject-on-report fields when the model's approval parameters
     * turn those features off.
     */
    private void setItemsVisible() {
        if (!isRejectOpinion()) {
            this.getView().setVisible(false, "rejectopinion");
        }
        if (!isRejectOnReport()) {
            this.getView().setVisible(false, "rejectonreport");
        }
    }

    public String getDefaultAlternative() {
        Object defaultAlternative = this.getView().getFormShowParameter().getCustomParam("defaultAlternative");
        // Falls back to "1", the approve choice, when the parameter is absent.
        String defaultAlternativeValue = Convert.toStr(defaultAlternative, "1");
        // "3" marks single reports for rejection and needs the reject-on-report parameter; without
        // it the choice drops to "0", so "3" with the feature off yields "0".
        if ("3".equals(defaultAlternativeValue) && !isRejectOnReport()) {
            defaultAlternativeValue = "0";
        }
        this.getModel().setValue("alternative", defaultAlternativeValue);
        return defaultAlternativeValue;
    }

    /**
     * Keys hidden under every decision; an absent parameter gives an empty list, so callers never
     * see null.
     */
    public List<String> getInvisibleObjects() {
        if (invisibleObjects == null) {
            Object invisibleObjectsJson = this.getView().getFormShowParameter().getCustomParam("invisible_object");
            if (invisibleObjectsJson == null) {
                invisibleObjects = new ArrayList<>(16);
            } else {
                invisibleObjects = SerializationUtils.fromJsonString(invisibleObjectsJson.toString(), ArrayList.class);
            }
        }
        return invisibleObjects;
    }

    public Map<String, List<String>> getAlterRelateInvisibleMap() {
        if (alterRelateInvisibleMap == null) {
            Object alterRelateInvisibleMapJson = this.getView().getFormShowParameter().getCustomParam("alterRelateInvisible");
            if (alterRelateInvisibleMapJson == null) {
                alterRelateInvisibleMap = new HashMap<>(16);
            } else {
                alterRelateInvisibleMap = SerializationUtils.fromJsonString(alterRelateInvisibleMapJson.toString(), HashMap.class);
            }
        }
        return alterRelateInvisibleMap;
    }

    /**
     * Returns the keys hidden for other decisions minus those hidden for the selected one, so
     * switching decision shows them again; e.g. {"0":[a,b], "1":[b,c]} with select "1" gives [a].
     */
    public List<String> getRefVisibleObjects(String select) {
        Map<String, List<String>> alterRelateInvisibleMap = getAlterRelateInvisibleMap();
        // An empty map means no decision has its own hidden keys, so nothing needs re-showing.
        if (alterRelateInvisibleMap.size() == 0) {
            return new ArrayList<>(16);
        }
        List<String> invisible = alterRelateInvisibleMap.get(select);
        if (invisible == null) {
            invisible = new ArrayList<>(16);
        }

        Set<String> visible = new HashSet<>(16);
        for (Map.Entry<String, List<String>> entry : alterRelateInvisibleMap.entrySet()) {
            String selectKey = entry.getKey();
            if (select.equals(selectKey)) {
                continue;
            }
            List<String> visibleKeys = entry.getValue();
            visibleKeys.removeAll(invisible);

            visible.addAll(visibleKeys);
        }
        return new ArrayList<>(visible);
    }

    /**
     * Returns the keys hidden for the selected decision, or an empty list when the map has no
     * entry for it.
     */
    public List<String> getRefInvisibleObjects(String select) {
        Map<String, List<String>> alterRelateInvisibleMap = getAlterRelateInvisibleMap();
        if (alterRelateInvisibleMap.size() == 0) {
            return new ArrayList<>(16);
        }
        List<String> invisible = alterRelateInvisibleMap.get(select);
        if (invisible == null) {
            invisible = new ArrayList<>(16);
        }
        return invisible;
    }

    /**
     * 批量设置保存内容
     */
    private void setSavedData() {
        // Saved values exist only for the batch audit flow, where click stores them in the
        // grandparent view's page cache under "saveRejectInfo".
        if (!isFromAuditPage()) {
            return;
        }
        String saveRejectInfo = getView().getParentView().getParentView().getPageCache().getBigObject("saveRejectInfo");
        if (StringUtils.isEmpty(saveRejectInfo)) {
            return;
        }
        Map<String, String> savedInfos = SerializationUtils.fromJsonString(saveRejectInfo, HashMap.class);
        for (Map.Entry<String, String> entry : savedInfos.entrySet()) {
            String fieldKey = entry.getKey();
            // "relateBills" holds a plain id list rather than a per-process map, so it cannot be
            // fed to setEntryFieldValues.
            if ("relateBills".equals(fieldKey)) {
                continue;
            }
            setEntryFieldValues(fieldKey, entry.getValue());
        }
    }

    /**
     * 设置字段值（mustreject和rejectopinion）
     */
    private void setEntryFieldValues(String fieldKey, String fieldValue) {
        // fieldValue is a JSON map from report process id (as a string) to value; an empty value
        // leaves every row untouched.
        if (StringUtils.isEmpty(fieldValue)) {
            return;
        }
        boolean isMustRejectField = "mustreject".equals(fieldKey);

        Map<String, String> fieldValueMap = SerializationUtils.fromJsonString(fieldValue, HashMap.class);
        DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entity.size(); i++) {
            DynamicObject dynamicObject = entity.get(i);
            long reportProcess = dynamicObject.getLong("reportprocess");

            // Keys are looked up as strings because collectRejectEntityData wrote them from Long
            // keys into JSON, where object keys are strings.
            String curFieldValue = fieldValueMap.get(String.valueOf(reportProcess));
            if (StringUtils.isNotEmpty(curFieldValue)) {
                // mustreject values become booleans, defaulting to false; rejectopinion values are
                // written as text. Rows with no entry keep their current value.
                this.getModel().setValue(fieldKey, isMustRejectField
                        ? Convert.toBool(curFieldValue, false)
                        : curFieldValue, i);
            }
        }
    }

    /**
     * 是否是后台批量审批
     */
    private boolean isFromAuditPage() {
        if (isFromAuditPage == null) {
            Object isFromAuditPageStr = this.getView().getFormShowParameter().getCustomParam("isFromAuditPage");
            // Missing or unparsable parameter counts as false.
            isFromAuditPage = Convert.toBool(isFromAuditPageStr, false);
        }
        return isFromAuditPage;
    }

    /**
     * 显示审核内页
     */
    private void showApproveInnerPage() {
        // The first call records the load flag and shows the form; later switches back to "1"
        // reuse the already embedded page.
        if (isNotFirstLoad("auditpasspanel")) {
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("eb_batchcancelconfirm");
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.InContainer);
        openStyle.setTargetKey("auditpasspanel");

        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("450");
        styleCss.setWidth("600px");
        openStyle.setInlineStyleCss(styleCss);

        //传入参数
        formShowParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
        formShowParameter.setCustomParam("hideButtons", "true");
        formShowParameter.setCustomParam("definedLabelText", ResManager.loadKDString("本次操作会审核通过的报表如下：", "", "", new Object[0]));
        // closedCallBack returns early for any action id other than "batchSet", so this callback
        // is not processed there.
        formShowParameter.setCloseCallBack(new CloseCallBack(this.getPluginName(), "showInnerPage"));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 是否启用驳回意见参数
     */
    private boolean isRejectOpinion() {
        if (isRejectOpinion == null) {
            // Read once per model via getModelId and cached.
            isRejectOpinion = ApproveUtils.getInstance().getApproveParam(getModelId(), "rejectopinion");
        }
        return isRejectOpinion;
    }

    /**
     * 是否启用按报表驳回参数
     */
    private boolean isRejectOnReport() {
        if (isRejectOnReport == null) {
            isRejectOnReport = ApproveUtils.getInstance().getApproveParam(getModelId(), "rejectonreport");
        }
        return isRejectOnReport;
    }

    private boolean isLocalApprove() {
        if (isLocalApprove == null) {
            Object containLocalApprove = this.getView().getFormShowParameter().getCustomParam("containLocalApprove");
            // Absent or unparsable parameter means workflow approval, not local approval.
            isLocalApprove = Convert.toBool(containLocalApprove, false);
        }
        return isLocalApprove;
    }

    /**
     * 设置默认审批意见
     *
     * @param isApprove true-同意，false-驳回
     */
    private void setDefaultOpinion(boolean isApprove) {
        // Starts with the reject text and switches to the agree text only when approving.
        String opinion = ResManager.loadKDString("驳回", "", "", new Object[0]);
        if (isApprove) {
            opinion = ResManager.loadKDString("同意", "", "", new Object[0]);
        }
        this.getModel().setValue("opinion", opinion);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();

        // closedCallBack sets this flag while filling rows in bulk, so the mustreject
        // default-opinion logic below does not run over the batch values.
        if (getCache("ignorePropertyChange", Boolean.class, () -> false)) {
            return;
        }
        if ("alternative".equals(name)) {
            ChangeData changeSet = e.getChangeSet()[0];
            Object newValue = changeSet.getNewValue();

            // An invalid switch puts the old value back and shows the message instead of
            // rebuilding the page.
            String errMessage = validateSwitchItem(newValue);
            if (StringUtils.isNotEmpty(errMessage)) {
                this.getModel().setValue("alternative", changeSet.getOldValue());
                this.getView().showTipNotification(errMessage);
            } else {
                alternativeChange(newValue);
            }
        } else if ("mustreject".equals(name)) {
            // 必定驳回默认填写一个驳回意见
            ChangeData changeSet = e.getChangeSet()[0];
            Object newValue = changeSet.getNewValue();

            // The row index of the change is where the default opinion is written.
            int focusRow = changeSet.getRowIndex();
            // Only ticking fills text, and only into an empty opinion; unticking leaves the text
            // as it is.
            if (Convert.toBool(newValue, false)) {
                String rejectOpinion = (String) this.getModel().getValue("rejectopinion", focusRow);
                if (StringUtils.isEmpty(rejectOpinion)) {
                    this.getModel().setValue("rejectopinion",
                            ResManager.loadKDString("驳回", "", "", new Object[0]), focusRow);
                }
            }
        }
    }

    /**
     * Returns an error text, or null when the switch is allowed: values outside "0"–"3" are
     * refused, "1" is always allowed, and other values outside local approval need the related ids
     * to match exactly one eb_approvebill row.
     */
    private String validateSwitchItem(Object selected) {
        if (selected == null ||
                !("0".equals(selected) || "1".equals(selected) || "3".equals(selected) || "2".equals(selected))) {
            return ResManager.loadKDString("选择了错误的决策项类型，请检查。", "", "", new Object[0]);
        }
        if ("1".equals(selected)) {
            return null;
        } else if (!isLocalApprove()) {
            DynamicObjectCollection approveBills = QueryServiceHelper.query("eb_approvebill", "id",
                    new QFilter[]{new QFilter("id", "in", getRelateApproveBills())});
            // With two related bill ids the query returns two rows and the switch is refused.
            if (approveBills.size() != 1) {
                return ResManager.loadKDString("不支持多张单据驳回", "", "", new Object[0]);
            }
        }
        return null;
    }

    /**
     * Parsed on first use from the custom parameters; remains null if "relateApproveBills" is
     * missing.
     */
    private List<Long> getRelateApproveBills() {
        if (relateApproveBills == null) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

            Object relateApproveBillsJson = customParams.get("relateApproveBills");
            if (relateApproveBillsJson != null) {
                relateApproveBills = SerializationUtils.fromJsonString(relateApproveBillsJson.toString(), ArrayList.class);
            }
        }
        return relateApproveBills;
    }

    /**
     * "1" embeds the approve page; any other value fills the reject grid, reject-node combo and
     * label, and shows batch set for "3" or when reject opinions are enabled.
     */
    private void alternativeChange(Object selected) {
        String select = selected.toString();
        if ("1".equals(select)) {
            showApproveInnerPage();
        } else {
            loadRejectEntity();
            loadRejectNodes();
            setLabelView(select);
            this.getView().setVisible("3".equals(select) || isRejectOpinion(), "btn_batchset");
        }

        // Visibility is applied in this order: global hides, re-shows for this decision, hides for
        // this decision, then mustreject; later calls win when a key appears in more than one
        // step.
        List<String> invisibleObjects = getInvisibleObjects();
        if (invisibleObjects.size() != 0) {
            this.getView().setVisible(false, invisibleObjects.toArray(new String[0]));
        }

        List<String> refVisibleObjects = getRefVisibleObjects(select);
        if (refVisibleObjects.size() != 0) {
            this.getView().setVisible(true, refVisibleObjects.toArray(new String[0]));
        }
        List<String> refInvisibleObjects = getRefInvisibleObjects(select);
        if (refInvisibleObjects.size() != 0) {
            this.getView().setVisible(false, refInvisibleObjects.toArray(new String[0]));
        }
        if (!isRejectOpinion()) {
            this.getView().setVisible(false, "mustreject");
        }

        // Resets the opinion on every switch, overwriting whatever the user typed for the previous
        // decision.
        setDefaultOpinion("1".equals(select));
    }

    private void setLabelView(String select) {
        Label label = this.getControl("labelap");

        String labelValue = ResManager.loadKDString("本次操作会驳回的报表如下：", "", "", new Object[0]);
        // "3" asks the user to mark reports, while other reject choices list the reports that will
        // be rejected.
        if ("3".equals(select)) {
            labelValue = ResManager.loadKDString("请标记需要驳回的报表：", "", "", new Object[0]);
        }
        label.setText(labelValue);
    }

    /**
     * 加载驳回分录信息
     */
    public void loadRejectEntity() {
        if (isNotFirstLoad("entryentity")) {
            clearRejectEntity();
            return;
        }
        List<Long> relateApproveBills = getRelateApproveBills();

        Map<Long, String> rejectStatusMap = new HashMap<>(16);
        Map<Long, Long> processInfo;
        // Local approval maps process ids to templates; workflow approval maps bills to report
        // processes and also fetches each process's reject status.
        if (isLocalApprove()) {
            processInfo = ApproveUtils.getInstance().getProcessRefTemplateInfo(relateApproveBills);
        } else {
            processInfo = ApproveUtils.getInstance().getApproveRefReportProcessInfo(relateApproveBills);
            rejectStatusMap = ApproveUtils.getInstance().getProcessRejectStatusByApprove(relateApproveBills);
        }

        for (Map.Entry<Long, Long> entry : processInfo.entrySet()) {
            // One row per map entry: key into reportprocess, value into reportnumber, and status
            // empty when no reject status was found.
            int newEntryRow = this.getModel().createNewEntryRow("entryentity");
            this.getModel().setValue("reportprocess", entry.getKey(), newEntryRow);
            this.getModel().setValue("reportnumber", entry.getValue(), newEntryRow);
            this.getModel().setValue("status", rejectStatusMap.getOrDefault(entry.getKey(), ""), newEntryRow);
        }
    }

    /**
     * 清空页面显示，但是保留页面缓存
     */
    public void clearRejectEntity() {
        DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entity.size(); i++) {
            DynamicObject dynamicObject = entity.get(i);
            boolean mustReject = dynamicObject.getBoolean("mustreject");
            if (mustReject) {
                this.getModel().setValue("mustreject", false, i);
            }
            String rejectOpinion = dynamicObject.getString("rejectopinion");
            if (StringUtils.isNotEmpty(rejectOpinion)) {
                this.getModel().setValue("rejectopinion", "", i);
            }
        }
    }

    /**
     * 加载驳回节点信息
     */
    public void loadRejectNodes() {
        if (isNotFirstLoad("rejectnode")) {
            return;
        }
        Long relateApproveBill = getRelateApproveBills().get(0);
        String businessKey = String.valueOf(relateApproveBill);
        Long taskId = WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(businessKey, UserUtils.getUserId());
        // No task for this user means nothing to reject to, so the combo stays empty.
        if (taskId == null || taskId == 0) {
            return;
        }
        String rejectOptionNumber = getRejectOptionNumber(taskId);
        if (StringUtils.isEmpty(rejectOptionNumber)) {
            return;
        }
        List<WFRejectNodesModel> rejectNodes = new WorkflowServiceImpl().getRejectNodes(taskId, rejectOptionNumber);
        if (rejectNodes.size() == 0) {
            return;
        }
        List<String> nodeIds = rejectNodes.stream().map(WFRejectNodesModel::getItemId).collect(Collectors.toList());
        List<IApprovalRecordGroup> allApprovalRecord = WorkflowServiceHelper.getAllApprovalRecord(businessKey);

        // 返回结果顺序按照nodeIds中顺序返回
        Map<String, List<BasedataPojo>> nodeDetailInfo = new HashMap<>(16);
        for (IApprovalRecordGroup approvalRecordGroup : allApprovalRecord) {
            String groupDecisionType = approvalRecordGroup.getGroupDecisionType();
            // Groups still waiting for a decision are skipped, so only nodes already processed can
            // be offered.
            if ("wait".equals(groupDecisionType)) {
                continue;
            }
            List<IApprovalRecordItem> children = approvalRecordGroup.getChildren();
            for (IApprovalRecordItem child : children) {
                String activityId = child.getActivityId();
                if (nodeIds.contains(activityId)) {
                    String activityName = child.getActivityName();
                    // Users are grouped per activity id, and isNotContain drops repeats of the
                    // same user.
                    List<BasedataPojo> baseDataPojos = nodeDetailInfo.computeIfAbsent(activityId, k -> new ArrayList<>(16));
                    if (isNotContain(baseDataPojos, child.getUserId())) {
                        baseDataPojos.add(new BasedataPojo(child.getUserId(),
                                activityName.substring(0, activityName.length() - 1),
                                child.getAssignee()));
                    }
                }
            }
        }
        if (nodeDetailInfo.size() == 0) {
            return;
        }
        String firstNodeId = "";

        List<ComboItem> comboItems = new ArrayList<>(16);
        // Iterating nodeIds, not the map, keeps the combo in the order the workflow returned the
        // reject nodes.
        for (String nodeId : nodeIds) {
            ComboItem item = new ComboItem();
            List<BasedataPojo> baseDataPojos = nodeDetailInfo.get(nodeId);
            if (baseDataPojos == null || baseDataPojos.size() == 0) {
                continue;
            }
            String nodeName = "";
            List<String> showNames = new ArrayList<>(16);
            List<String> userIds = new ArrayList<>(16);
            for (BasedataPojo baseDataPojo : baseDataPojos) {
                showNames.add(baseDataPojo.getNumber());
                userIds.add(String.valueOf(baseDataPojo.getId()));
                // All pojos of one node share an activity id, so taking the last one's name gives
                // the node name.
                nodeName = baseDataPojo.getName();
            }
            // Caption format is "name-assignee1、assignee2".
            item.setCaption(new LocaleString(nodeName + "-" + String.join("、", showNames)));
            String nodeUserId = String.join("_", userIds);
            // Value format is "nodeId#userId_userId"; e.g. node "n1" with users 10 and 12 gives
            // "n1#10_12", which dealReject and dealSingleReject split on "#" and "_".
            item.setValue(nodeId + "#" + nodeUserId);

            comboItems.add(item);
            if (StringUtils.isEmpty(firstNodeId)) {
                firstNodeId = item.getValue();
            }
        }
        ComboEdit nodeCombo = this.getControl("rejectnode");
        nodeCombo.setComboItems(comboItems);
        // Selects the first built item, or an empty value if none was built.
        this.getModel().setValue("rejectnode", firstNodeId);
    }

    /**
     * A null user id is reported as already present, so no pojo is created without an id.
     */
    private boolean isNotContain(List<BasedataPojo> baseDataPojos, Long userId) {
        if (userId == null) {
            return false;
        }
        for (BasedataPojo baseDataPojo : baseDataPojos) {
            if (userId.equals(baseDataPojo.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty option list yields the literal "Reject"; otherwise the number of the first option
     * whose audit type is "reject", or null when none matches.
     */
    private String getRejectOptionNumber(Long taskId) {
        List<WFDecisionOption> options = new WorkflowServiceImpl().getApprovalDecisionOptions(taskId);
        if (options.size() == 0) {
            return "Reject";
        }
        for (WFDecisionOption option : options) {
            String auditType = option.getAuditType();
            if ("reject".equals(auditType)) {
                return option.getNumber();
            }
        }
        return null;
    }

    @Override
    public Long getModelId() {
        // Read from the "modelId" parameter once and cached.
        if (modelId == null) {
            Object modelIdStr = this.getView().getFormShowParameter().getCustomParam("modelId");
            modelId = ConvertUtils.toLong(modelIdStr);
        }
        return modelId;
    }

    /**
     * The flag lives in the page cache under "firstLoad_" plus the key; the first call sets it and
     * returns false, every later call returns true.
     */
    private boolean isNotFirstLoad(String fieldKey) {
        String loadKey = this.getPageCache().get("firstLoad_" + fieldKey);
        if (StringUtils.isEmpty(loadKey)) {
            cacheFirstLoad(fieldKey);
            return false;
        }
        return true;
    }

    private void cacheFirstLoad(String fieldKey) {
        this.getPageCache().put("firstLoad_" + fieldKey, "true");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Batch set skips validation because it only edits grid values.
        if ("btn_batchset".equals(key)) {
            openBatchSetPage();
        } else {
            List<Long> inRejectApproveBills = new ArrayList<>(16);
            List<Long> processIds = new ArrayList<>(16);
            // The checks short-circuit in order; approveNotValidate also fills
            // inRejectApproveBills and processIds, which dealReject later uses.
            if (approveInfoNotValidate() ||
                    rejectInfoNotValidate(key) ||
                    approveNotValidate(key, inRejectApproveBills, processIds)) {
                return;
            }
            boolean needClose = false;
            if ("btn_confirm".equals(key)) {
                //确认
                String alternative = (String) this.getValue("alternative", null);
                // Batch audit with "0" calls no workflow: it stores the grid's reject data in the
                // grandparent page cache, where setSavedData restores it on the next open, and
                // closes without returning data.
                if (isFromAuditPage() && "0".equals(alternative)) {// 批量审批-驳回
                    Map<String, String> retData = new HashMap<>(16);
                    collectRejectEntityData(retData);
                    getView().getParentView()
                            .getParentView()
                            .getPageCache()
                            .putBigObject("saveRejectInfo", SerializationUtils.toJsonString(retData));
                    needClose = true;
                } else {
                    boolean success;
                    // Local approval wins over the chosen decision; its handler reads the decision
                    // itself.
                    if (isLocalApprove()) {
                        success = dealLocalApprove();
                    } else if ("1".equals(alternative)) {// 直接审核通过
                        // dealAuditPass does not report failures, so this branch always counts as
                        // success.
                        dealAuditPass();
                        batchUpdateStatus();
                        success = true;
                    } else {
                        success = dealReject(inRejectApproveBills, processIds);
                    }
                    // On failure the handlers have already shown a tip, and the dialog stays open.
                    if (success) {
                        this.getView().returnDataToParent("success");
                        needClose = true;
                    }
                }
            } else if ("btn_reject".equals(key)) {
                //驳回指定节点
                if (dealReject(inRejectApproveBills, processIds)) {
                    this.getView().returnDataToParent("rejectAndClosePage");
                    needClose = true;
                }
            }
            if (needClose) {
                this.getView().close();
            }
        }
    }

    /**
     * 直接审核通过走这里更新
     */
    private void batchUpdateStatus() {
        List<Long> relateApproveBills = getRelateApproveBills();
        List<Long> toUpdateBills = new ArrayList<>(16);
        for (Long relateApproveBill : relateApproveBills) {
            boolean joinAuditNode = ApproveUtils.getInstance().isJoinAuditNode(relateApproveBill);
            if (joinAuditNode) {
                continue;
            }
            toUpdateBills.add(relateApproveBill);
        }
        List<Long> processIds = new ArrayList<>(16);
        // processIds goes in empty; whatever the helper adds to it is kept, then the report
        // processes of the reject-state bills are appended.
        List<Long> inRejectApproveBills = ApproveUtils.getInstance().getInRejectApproveBills(toUpdateBills, processIds);
        if (inRejectApproveBills.size() != 0) {
            processIds.addAll(ApproveUtils.getInstance().getApproveRefReportProcessIds(inRejectApproveBills));
        }
        ApproveUtils.getInstance().updateRejectBillStatus(inRejectApproveBills, processIds);
        if (toUpdateBills.size() != 0) {
            ApproveUtils.getInstance().deleteApproveBillReadRecord(toUpdateBills);
        }
    }

    /**
     * 校验
     *
     * @return true 不通过, false 通过
     */
    private boolean approveInfoNotValidate() {
        String alternative = (String) this.getValue("alternative", null);
        List<String> refInvisibleObjects = getRefInvisibleObjects(alternative);
        if (refInvisibleObjects.contains("opinionpanel")) {
            return false;
        }
        Object opinion = this.getValue("opinion", null);
        if (opinion == null || StringUtils.isEmpty(opinion.toString())) {
            getView().showTipNotification(ResManager.loadKDString("审批失败，审批意见不能为空", "", "", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * 打开批量设置页面
     */
    private void openBatchSetPage() {
        // The entry key tells the batch page which grid it edits; its result arrives in
        // closedCallBack under action "batchSet".
        ApproveOptimization.getInstance().openBatchSetPage(this.getView(), this.getPluginName(),
                getInvisibleKeys(), getModelId(), "entryentity");
    }

    /**
     * 获取批量设置页面不显示字段
     */
    private String getInvisibleKeys() {
        List<String> invisibleKeys = new ArrayList<>(16);

        String alternative = (String) this.getValue("alternative", null);
        // "2" and "3" both hide mustreject, and submitdesc is hidden for every decision; e.g. "3"
        // gives ["mustreject","submitdesc"] and "0" gives ["submitdesc"].
        if ("2".equals(alternative)) {
            // 隐藏必定驳回字段
            invisibleKeys.add("mustreject");
        } else if ("3".equals(alternative)) {
            invisibleKeys.add("mustreject");
        }

        invisibleKeys.add("submitdesc");
        return SerializationUtils.toJsonString(invisibleKeys);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (!"batchSet".equals(actionId)) {
            return;
        }
        // A null result, e.g. the page closed without confirming, changes nothing.
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        Map<String, String> retData = SerializationUtils.fromJsonString(returnData.toString(), HashMap.class);

        EntryGrid entryGrid = this.getControl("entryentity");
        // Values apply only to selected rows; with none selected nothing is written.
        int[] rows = entryGrid.getSelectRows();
        if (rows.length == 0) {
            return;
        }

        // The flag stops propertyChanged from filling default opinions while batch values are
        // applied.
        putCache("ignorePropertyChange", true);
        for (int row : rows) {
            retData.forEach((key, value) -> {
                // The batch page's "opinion" key goes to each row's rejectopinion, and every other
                // key is written as a boolean field of the same name.
                if ("opinion".equals(key)) {
                    getModel().setValue("rejectopinion", value, row);
                } else {
                    getModel().setValue(key, Convert.toBool(value, false), row);
                }
            });
        }
        removeCache("ignorePropertyChange");
    }

    /**
     * Returns true to block; a pass via confirm skips the check, otherwise every ticked mustreject
     * row needs an opinion.
     */
    private boolean rejectInfoNotValidate(String key) {
        String alternative = (String) this.getValue("alternative", null);
        if ("btn_confirm".equals(key) && "1".equals(alternative)) {
            // 审核通过时无需校验驳回意见
            return false;
        }
        List<String> errRows = new ArrayList<>(16);

        DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entity.size(); i++) {
            DynamicObject dynamicObject = entity.get(i);
            boolean mustReject = dynamicObject.getBoolean("mustreject");
            if (mustReject) {
                String rejectOpinion = dynamicObject.getString("rejectopinion");
                if (StringUtils.isEmpty(rejectOpinion)) {
                    // Row numbers are shown 1-based; rows 0 and 2 missing opinions produce "1、3".
                    errRows.add(String.valueOf(i + 1));
                }
            }
        }
        if (errRows.size() != 0) {
            getView().showTipNotification(ResManager.loadKDString("驳回失败，第【%s】行需要填入驳回意见",
                    "", "", new Object[]{String.join("、", errRows)}));
            return true;
        }
        return false;
    }

    /**
     * Returns true to block. It collects reject-state bills into inRejectApproveBills and
     * processIds for the caller; confirm from the audit page returns before anything is collected.
     */
    private boolean approveNotValidate(String clickKey, List<Long> inRejectApproveBills, List<Long> processIds) {
        if ("btn_confirm".equals(clickKey) && isFromAuditPage()) {
            // 来自审批页面的确认不在此校验
            return false;
        }
        String alternative = (String) getValue("alternative", null);
        ApproveUtils instance = ApproveUtils.getInstance();
        inRejectApproveBills.addAll(instance.getInRejectApproveBills(getRelateApproveBills(), processIds));
        // Copied before the bills' report processes are appended, so "0" checks only the processes
        // the helper returned.
        List<Long> toCheckProcessIds = new ArrayList<>(processIds);
        if (inRejectApproveBills.size() != 0) {
            processIds.addAll(instance.getApproveRefReportProcessIds(inRejectApproveBills));
        }
        // Only "0" and "1" are checked for unfinished reject reports; other decisions pass but
        // still have their lists filled.
        if ("0".equals(alternative) || "1".equals(alternative)) {
            if ("1".equals(alternative)) {
                // 审核通过时校验所有关联报表
                toCheckProcessIds = processIds;
            }
            Set<String> notAllDealProcesses = instance.getNotAllDealProcesses(toCheckProcessIds);
            if (notAllDealProcesses.size() != 0) {
                getView().showTipNotification(
                        ResManager.loadKDString("审核失败，当前单据存在如下未处理完成的驳回报表：\r\n%s", "",
                                "", new Object[]{String.join("\r\n", notAllDealProcesses)}));
                return true;
            }
        }
        return false;
    }

    /**
     * 收集驳回意见
     */
    private void collectRejectEntityData(Map<String, String> retData) {
        DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
        Map<Long, String> mustRejectMap = new HashMap<>(16);
        Map<Long, String> opinion = new HashMap<>(16);
        List<Long> relateProcessIds = new ArrayList<>(16);
        for (DynamicObject dynamicObject : entity) {
            long reportProcess = dynamicObject.getLong("reportprocess");
            boolean mustReject = dynamicObject.getBoolean("mustreject");
            if (mustReject) {
                mustRejectMap.put(reportProcess, "true");
            }
            String rejectOpinion = dynamicObject.getString("rejectopinion");
            if (StringUtils.isNotEmpty(rejectOpinion)) {
                opinion.put(reportProcess, rejectOpinion);
            }
            relateProcessIds.add(reportProcess);
        }
        if (mustRejectMap.size() != 0) {
            retData.put("mustreject", SerializationUtils.toJsonString(mustRejectMap));
        }
        if (opinion.size() != 0) {
            retData.put("rejectopinion", SerializationUtils.toJsonString(opinion));
        }
        retData.put("relateBills", SerializationUtils.toJsonString(relateProcessIds));
    }

    /**
     * 本地审核、驳回
     *
     * @return 是否处理成功
     */
    public boolean dealLocalApprove() {
        String fields = "id, template.id as tempId, approvebill";
        DynamicObjectCollection processes = QueryServiceHelper.query("eb_reportprocess", fields,
                new QFilter[]{new QFilter("id", "in", getRelateApproveBills())});

        List<Long> processIds = new ArrayList<>(16);
        List<Long> tempIds = new ArrayList<>(16);
        List<Long> approveBillIds = new ArrayList<>(16);
        List<Object[]> params = new ArrayList<>(16);

        // One id per process, indexed by params.size(), which equals the count of processes seen
        // so far because params holds only these rows at that point.
        long[] pkIds = DB.genGlobalLongIds(processes.size());
        String opinion = (String) this.getValue("opinion", null);
        String alternative = (String) this.getValue("alternative", null);

        boolean isReject = "2".equals(alternative);
        String type = isReject ? "0" : "1";
        Timestamp timeStamp = new Timestamp(TimeServiceHelper.getTimeStamp());
        Long userId = UserUtils.getUserId();
        String userMainJob = UserServiceHelper.getUserMainJob(userId);

        Map<Long, Long> approveProcessMap = new HashMap<>(16);
        processes.forEach(e -> {
            long id = e.getLong("id");
            processIds.add(id);
            tempIds.add(e.getLong("tempId"));
            long approvebill = e.getLong("approvebill");
            approveBillIds.add(approvebill);

            params.add(new Object[]{pkIds[params.size()], id, type, opinion, timeStamp, userId, userMainJob});
            approveProcessMap.put(id, approvebill);
        });
        // Text used for each process's type "3" row.
        Map<Long, String> approveDescMap = ApproveUtils.getInstance().getApproveDescMap(approveProcessMap.keySet());

        String billFields = "id, approveinfo, createrid.id as creater, createdate";
        DynamicObjectCollection bills = QueryServiceHelper.query("eb_approvebill", billFields,
                new QFilter[]{new QFilter("id", "in", approveProcessMap.values())});

        Map<Long, String> approveInfoMap = new HashMap<>(16);
        Map<Long, Pair<Long, Date>> approveUserMap = new HashMap<>(16);
        List<Long> userIds = new ArrayList<>(16);
        bills.forEach(e -> {
            long id = e.getLong("id");
            approveInfoMap.put(id, e.getString("approveinfo"));
            approveUserMap.put(id, new Pair<>(e.getLong("creater"), e.getDate("createdate")));
            userIds.add(e.getLong("creater"));
        });
        Map<Long, String> userMainJobs = UserServiceHelper.getUserMainJob(userIds);
        // Two ids per process; index starts at -1 and is pre-incremented, so process k uses ids 2k
        // and 2k+1.
        long[] descPkIds = DB.genGlobalLongIds(approveProcessMap.size() * 2);
        int index = -1;
        for (Map.Entry<Long, Long> entry : approveProcessMap.entrySet()) {
            Long processId = entry.getKey();
            Long approveBillId = entry.getValue();

            // A process whose bill was not found falls back to creator 0 and the current date.
            Pair<Long, Date> pair = approveUserMap.getOrDefault(approveBillId, new Pair<>(0L, new Date()));
            String mainJob = userMainJobs.getOrDefault(pair.p1, "");
            String approveDesc = approveDescMap.getOrDefault(processId, "");
            params.add(new Object[]{descPkIds[++index], processId, "3", approveDesc, new Timestamp(pair.p2.getTime()),
                    pair.p1, mainJob});

            String submitDesc = approveInfoMap.getOrDefault(approveBillId, "");
            params.add(new Object[]{descPkIds[++index], processId, "2", submitDesc, new Timestamp(pair.p2.getTime()),
                    pair.p1, mainJob});
        }

        String reportStatus = BgTaskStateEnum.COMPLETED.getNumber();

        // Reject sets the processes to incomplete and stores one reject-opinion row per grid row,
        // with empty text when no opinion was given; otherwise they become completed.
        if (isReject) {
            reportStatus = BgTaskStateEnum.INCOMPLETE.getNumber();
            List<Object[]> rejectOpinionParams = new ArrayList<>(16);
            DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
            long[] rejectOpinionPkIds = DB.genGlobalLongIds(entity.size());
            for (DynamicObject dynamicObject : entity) {
                String rejectOpinion = dynamicObject.getString("rejectopinion");
                if (StringUtils.isEmpty(rejectOpinion)) {
                    rejectOpinion = "";
                }
                rejectOpinionParams.add(new Object[]{rejectOpinionPkIds[rejectOpinionParams.size()],
                        dynamicObject.getLong("reportprocess"),
                        "0", rejectOpinion, "", "", "0", userId, timeStamp, "0", "1"});
            }
            if (rejectOpinionParams.size() != 0) {
                ApproveUtils.getInstance().saveRejectOpinion(rejectOpinionParams);
            }
        }

        SqlBuilder sqlBuilder = new SqlBuilder();
        // Applies the chosen status to all queried process ids in one statement.
        sqlBuilder.append("update t_eb_reportprocess set fstatus = ? ", new Object[]{reportStatus});
        sqlBuilder.append(" where ", new Object[0]);
        sqlBuilder.appendIn("fid", processIds.toArray());
        DB.execute(DBRoute.of("epm"), sqlBuilder);

        ApproveUtils.getInstance().saveLocalApproveOpinion(params);

        // Removes the processed templates from their bills.
        ApproveOptimization.getInstance().deleteTemplateInApproveBill(approveBillIds, tempIds);

        // The entity cache is cleared so later reads see the direct SQL status change.
        UpgradesTaskUtil.getInstance().clearDataEntityCache("eb_reportprocess");
        return true;
    }

    /**
     * 驳回
     *
     * @return 是否驳回成功
     */
    public boolean dealReject(Collection<Long> inRejectApproveBills, Collection<Long> processIds) {
        List<Long> relateApproveBills = getRelateApproveBills();
        Long relateApproveBill = relateApproveBills.get(0);

        Long userId = getUserId();
        Timestamp timeStamp = new Timestamp(TimeServiceHelper.getTimeStamp());
        String businessKey = String.valueOf(relateApproveBill);
        Long taskId = WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(businessKey, userId);

        String alternative = (String) this.getValue("alternative", null);
        if ("3".equals(alternative)) {
            return dealSingleReject(taskId, relateApproveBill);
        }
        String nodeId;
        String opinion;
        // In the batch audit flow the node and opinion come from custom parameters and each
        // missing piece stops with a tip; otherwise they come from the form, and an empty node
        // throws instead.
        if (isFromAuditPage()) {
            // 批量审核设置过来的驳回，校验决策项类型，获取驳回节点及意见
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            Object decision = customParams.get("decision");
            if (decision == null || StringUtils.isEmpty(decision.toString())) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("获取审批决策失败，请返回审批页面驳回。", "", "", new Object[0]));
                return false;
            }
            // The last "_and_"-separated part of the decision is the audit type; "approve" is
            // refused here.
            String[] split = decision.toString().split("_and_");
            String auditType = split[split.length - 1];
            if ("approve".equals(auditType)) {
                // 审批通过，不在此处处理
                this.getView().showTipNotification(
                        ResManager.loadKDString("当前审批决策非驳回，请调整后重试。", "", "", new Object[0]));
                return false;
            }
            Object rejectNode = customParams.get("rejectNode");
            if (rejectNode == null || StringUtils.isEmpty(rejectNode.toString())) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("获取驳回节点失败，请返回审批页面驳回。", "", "", new Object[0]));
                return false;
            }
            nodeId = rejectNode.toString();
            Object approveMessage = customParams.get("approveMessage");
            opinion = "";
            if (approveMessage != null) {
                Map<String, String> messageValue =
                        SerializationUtils.fromJsonString(approveMessage.toString(), HashMap.class);
                // The opinion is the approveMessage entry for the zh_CN language name, or null if
                // that key is missing.
                opinion = messageValue.get(LanguageUtils.getLang(Lang.zh_CN).name());
            }
        } else {
            opinion = (String) this.getValue("opinion", null);
            nodeId = (String) this.getValue("rejectnode", null);
            if (StringUtils.isEmpty(nodeId)) {
                throw new KDBizException(ResManager.loadKDString("驳回节点不允许为空", "", "", new Object[0]));
            }
        }

        // Keeps the part before "#": "n1#10_12" gives "n1"; a value without "#" is used whole.
        String rejectToNode = nodeId.split("#")[0];
        // Read before the reject calls and reused both for completeTask and in every stored
        // opinion row.
        String curNodeId = ApproveUtils.getInstance().getCurNodeId(taskId);
        Map<String, Object> variables = new HashMap<>(16);
        variables.put("nextNodeId", rejectToNode);
        // Rejects to the target node, then completes the current node with nextNodeId set; both
        // use the reject option number looked up again for the task.
        WorkflowServiceHelper.rejectToInnerNode(taskId, userId, getRejectOptionNumber(taskId),
                opinion, Collections.singletonList(rejectToNode), false, new HashMap<>(16));
        new WorkflowServiceImpl().completeTask(String.valueOf(relateApproveBill), curNodeId, userId,
                getRejectOptionNumber(taskId), opinion, false, variables);

        // For a joint review node the opinions are only stored as temporary rows of eight fields;
        // otherwise full eleven-field rows are saved with bill status updates.
        boolean joinAuditNode = ApproveUtils.getInstance().isJoinAuditNode(relateApproveBill, curNodeId);
        List<Object[]> params = new ArrayList<>(16);
        DynamicObjectCollection rejectEntity = this.getModel().getEntryEntity("entryentity");
        // One id per grid row, consumed in row order.
        long[] pkIds = DB.genGlobalLongIds(rejectEntity.size());
        int index = 0;
        for (DynamicObject dynamicObject : rejectEntity) {
            boolean mustReject = dynamicObject.getBoolean("mustreject");
            String rejectOpinion = dynamicObject.getString("rejectopinion");
            if (StringUtils.isEmpty(rejectOpinion)) {
                rejectOpinion = "";
            }
            if (joinAuditNode) {
                // 会审节点，驳回信息暂存
                params.add(new Object[]{
                        pkIds[index++],
                        dynamicObject.getLong("reportprocess"),
                        mustReject ? "1" : "0",
                        rejectOpinion,
                        curNodeId,
                        nodeId,
                        userId,
                        timeStamp
                });
            } else {
                params.add(new Object[]{
                        pkIds[index++],
                        dynamicObject.getLong("reportprocess"),
                        mustReject ? "1" : "0",
                        rejectOpinion,
                        curNodeId,
                        nodeId,
                        "0",
                        userId,
                        timeStamp,
                        "0",
                        "1"
                });
            }
        }
        if (joinAuditNode) {
            if (params.size() != 0) {
                ApproveUtils.getInstance().saveTmpRejectOpinion(params);
            }
        } else {
            // 更新驳回单据状态
            ApproveUtils.getInstance().updateRejectBillStatus(inRejectApproveBills, processIds);
            if (params.size() != 0) {
                ApproveUtils.getInstance().saveRejectOpinion(params);
            }
            ApproveUtils.getInstance().deleteApproveBillReadRecord(getRelateApproveBills());
            // Records a bill-level reject with 0 in the process position, unlike dealSingleReject,
            // which stores one row per process.
            ApproveUtils.getInstance().saveApproveBillRejectStatus(Collections.singletonList(new Object[]{
                    DB.genGlobalLongId(),
                    relateApproveBill,
                    "1",
                    0L,
                    userId,
                    timeStamp
            }));
        }

        return true;
    }

    /**
     * 驳回指定分录行至部分节点
     */
    public boolean dealSingleReject(Long taskId, Long relateApproveBill) {
        Long userId = getUserId();
        Timestamp timeStamp = new Timestamp(TimeServiceHelper.getTimeStamp());
        String businessKey = String.valueOf(relateApproveBill);
        String nodeId = (String) this.getValue("rejectnode", null);
        if (StringUtils.isEmpty(nodeId)) {
            getView().showTipNotification(ResManager.loadKDString("驳回节点不允许为空", "", "", new Object[0]));
            return false;
        }
        List<Object[]> opinionParams = new ArrayList<>(16);
        List<Object[]> statusParams = new ArrayList<>(16);
        Map<String, String> templateOpinions = new HashMap<>(16);
        EntryGrid entryGrid = this.getControl("entryentity");
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        if (selectedRows.length == 0) {
            getView().showTipNotification(
                    ResManager.loadKDString("请选择需要驳回的报表", "", "", new Object[0]));
            return false;
        }

        String curNodeId = ApproveUtils.getInstance().getCurNodeId(taskId);
        // Two ids per selected row: index 2k for its opinion row and 2k+1 for its status row.
        long[] pkIds = DB.genGlobalLongIds(selectedRows.length * 2);
        int index = -1;
        Set<Long> reportProcessIds = new HashSet<>(16);
        for (int selectedRow : selectedRows) {
            DynamicObject dynamicObject = this.getModel().getEntryRowEntity("entryentity", selectedRow);
            String rejectOpinion = dynamicObject.getString("rejectopinion");
            long reportProcess = dynamicObject.getLong("reportprocess");
            reportProcessIds.add(reportProcess);
            opinionParams.add(new Object[]{
                    pkIds[++index],
                    reportProcess,
                    "0",
                    rejectOpinion,
                    curNodeId,
                    nodeId,
                    "0",
                    userId,
                    timeStamp,
                    "0",
                    "1"
            });
            statusParams.add(new Object[]{pkIds[++index], relateApproveBill, "1", reportProcess, userId, timeStamp});
            // Keyed by template name, so two rows with the same name keep only the later opinion
            // in the message.
            templateOpinions.put(dynamicObject.getString("reportnumber.name"), rejectOpinion);
        }

        List<IApprovalRecordGroup> allApprovalRecord = WorkflowServiceHelper.getAllApprovalRecord(businessKey);
        // Needed to tell whether the target node is the submit node.
        String submitNodeId = ApproveUtils.getInstance().getSubmitNodeId(allApprovalRecord);
        if (StringUtils.isEmpty(submitNodeId)) {
            getView().showTipNotification(
                    ResManager.loadKDString("获取提交节点信息失败", "", "", new Object[0]));
            return false;
        }
        QFilter qFilter = new QFilter("id", "=", relateApproveBill);
        String field = "eborgid.name as entity, dim_period.name as period," +
                " dim_version.name as version, dim_datatype.name as datatype";
        DynamicObject approveBill = QueryServiceHelper.queryOne("eb_approvebill", field, new QFilter[]{qFilter});
        if (approveBill == null) {
            getView().showTipNotification(ResManager.loadKDString("获取单据信息失败，请检查", "", "", new Object[0]));
            return false;
        }
        String[] split = nodeId.split("#");
        // The node value must carry users after "#", since they receive the message.
        if (split.length < 2) {
            getView().showTipNotification(ResManager.loadKDString("获取驳回人信息失败，请检查", "", "", new Object[0]));
            return false;
        }

        String rejectToNode = split[0];
        // Rejecting back to the submit node also sets the selected processes to incomplete and
        // clears the entity cache; rejecting to other nodes leaves statuses alone.
        if (submitNodeId.equals(rejectToNode)) {
            // 驳回到发起，更新驳回报表为未开始
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("update t_eb_reportprocess set fstatus = ? ",
                    new Object[]{BgTaskStateEnum.INCOMPLETE.getNumber()});
            sqlBuilder.append(" where ", new Object[0]);
            sqlBuilder.appendIn("fid", reportProcessIds.toArray());
            DB.execute(DBRoute.of("epm"), sqlBuilder);

            UpgradesTaskUtil.getInstance().clearDataEntityCache("eb_reportprocess");
        }
        ApproveUtils.getInstance().saveRejectOpinion(opinionParams);
        ApproveUtils.getInstance().saveApproveBillRejectStatus(statusParams);
        StringBuilder message = new StringBuilder();
        message.append(ResManager.loadKDString("预算审核任务被%s驳回，请处理！\n\r", "", "",
                new Object[]{UserUtils.getUserName()}));

        message.append(ResManager.loadKDString("预算审核任务范围：", "", "", new Object[0]));
        // Scope line is "entity-period-version-datatype;", followed by one "template: opinion"
        // line per rejected report.
        message.append(approveBill.getString("entity")).append("-")
                .append(approveBill.getString("period")).append("-");
        message.append(approveBill.getString("version")).append("-")
                .append(approveBill.getString("datatype")).append(";").append("\n\r");
        List<String> templateNotifies = templateOpinions.entrySet()
                .stream()
                .map(e -> e.getKey() + ": " + e.getValue())
                .collect(Collectors.toList());

        message.append(String.join("\n\r", templateNotifies));
        String userStr = split[1];
        // "10_12" gives recipients [10, 12].
        String[] userSplit = userStr.split("_");
        List<Long> senders = new ArrayList<>(16);
        for (String user : userSplit) {
            senders.add(ConvertUtils.toLong(user));
        }

        // Sent with the current user as sender.
        MessageUtils.get().sendMessageWithSender("eb_approvebill",
                ResManager.loadKDString("预算审批驳回", "", "", new Object[0]),
                message.toString(), senders, MessageUtils.MessageType.YUNZHIJIA,
                userId, ResManager.loadKDString("预算审核", "", "", new Object[0]));

        return true;
    }

    /**
     * 审核通过
     */
    private void dealAuditPass() {
        List<Long> relateApproveBills = getRelateApproveBills();
        String opinion = (String) this.getValue("opinion", null);
        List<String> taskIds = new ArrayList<>(16);
        for (Long relateApproveBill : relateApproveBills) {
            Long taskId = WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(
                    String.valueOf(relateApproveBill), getUserId());
            if (taskId == null) {
                log.info("ApproveOperationConfirmPlugin_cannot_find_task: " + relateApproveBill);
                continue;
            }
            taskIds.add(String.valueOf(taskId));
        }
        String operateMessage = new WorkflowServiceImpl()
                .batchAgreeTaskWithUserId(String.join(",", taskIds), new LocaleString(opinion),
                        getUserId());
        // The result message is only logged; nothing here checks it, and click treats the pass as
        // successful.
        log.info("ApproveOperationConfirmPlugin_audit_pass_message: " + operateMessage);
    }
}
