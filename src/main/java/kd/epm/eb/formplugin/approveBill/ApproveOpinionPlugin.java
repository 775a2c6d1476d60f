/*
 * Builds the approval history table for a form. When new data is created or the refresh button is
 * clicked, it takes the process id passed as a custom show parameter and gathers the matching
 * records. These come from three sources: workflow approval records, local operation records and,
 * in one case, a synthetic submission row. It then writes one entry row per record, sorted by
 * time. Workflow and local records are matched to reject opinions and submission descriptions by
 * user, node presence and closeness in time. The op type codes "-1", "0" and "1" stand for submit,
 * reject and approve, and they drive both the result text and which text fills the opinion column.
 */
package kd.epm.eb.formplugin.approveBill;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.common.approveBill.Entity.ApproveOpinion;
import kd.epm.eb.common.approveBill.Entity.LocalApproveRecord;
import kd.epm.eb.common.approveBill.Entity.RejectOpinionRecord;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;

public class ApproveOpinionPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the toolbar so that itemClick receives the refresh button's clicks.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Fills the history table as soon as the form's data is first created, so no user action
        // is needed for the first load.
        this.loadRecords();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        final String itemKey = evt.getItemKey();
        // Only the refresh item reloads the table; every other item key is left to the superclass.
        if ("btn_refresh".equals(itemKey)) {
            this.loadRecords();
        }
    }

    /**
     * Rebuilds the entry grid from getApproveOpinions, adding rows in the list's order, which is
     * already sorted by time.
     */
    private void loadRecords() {
        final List<ApproveOpinion> approveOpinions = this.getApproveOpinions();
        // Existing rows are cleared first so a repeated refresh does not append duplicates.
        this.getModel().deleteEntryData("entryentity");
        // Records whether any row has a node name, so the node column can be hidden when none
        // does, for example when only local records or the synthetic submission row exist.
        boolean existNode = false;
        for (ApproveOpinion approveOpinion : approveOpinions) {
            int newEntryRow = this.getModel().createNewEntryRow("entryentity");
            final String userName = approveOpinion.getUserName();
            final String nodeName = approveOpinion.getNodeName();
            if (StringUtils.isNotEmpty(nodeName)) {
                this.getModel().setValue("auditnode", nodeName, newEntryRow);
                existNode = true;
            }
            this.getModel().setValue("auditor", userName, newEntryRow);
            this.getModel().setValue("auditresult", this.getOpResult(approveOpinion), newEntryRow);
            // Submission rows (op type "-1") show their submit description in the opinion column;
            // every other row shows its approval opinion.
            this.getModel().setValue("auditopinion", "-1".equals(approveOpinion.getOpType()) ? approveOpinion.getSubmitDesc() : approveOpinion.getApproveOpinion(), newEntryRow);
            this.getModel().setValue("audittime", approveOpinion.getRecordTime(), newEntryRow);
            this.getModel().setValue("submitdesc", approveOpinion.getApproveDesc(), newEntryRow);
            this.getModel().setValue("rejectopinion", approveOpinion.getRejectOpinion(), newEntryRow);
        }
        this.getView().setVisible(existNode, "auditnode");
    }

    /**
     * Builds the result text from the op type and, when present, the inner op type. With an inner
     * type, the outer name uses the countersign wording and the inner name follows a dash. For
     * example, op type "1" with inner "0" gives getOpName("1", true, false) = 通过 and
     * getOpName("0", false, true) = 不同意, which yields 通过-不同意. Without an inner type, "1" alone
     * yields 同意.
     */
    private String getOpResult(ApproveOpinion approveOpinion) {
        String opType = approveOpinion.getOpType();
        String innerOpType = approveOpinion.getInnerOpType();
        String opResult = this.getOpName(opType, false, false);
        if (StringUtils.isNotEmpty(innerOpType)) {
            opResult = this.getOpName(opType, true, false);
            String innerOpResult = this.getOpName(innerOpType, false, true);
            opResult = opResult + "-" + innerOpResult;
        }
        return opResult;
    }

    /**
     * Translates an op code into display text. An empty or unknown code gives an empty string. For
     * "0", the inner wording overrides the countersign wording because it is checked last. For
     * "1", the inner flag has no effect.
     */
    private String getOpName(String opType, boolean isMulti, boolean inner) {
        String opName = "";
        if (StringUtils.isEmpty(opType)) {
            return opName;
        }
        switch (opType) {
            case "-1": {
                opName = ResManager.loadKDString("提交", "", "");
                break;
            }
            case "0": {
                opName = ResManager.loadKDString("驳回", "", "");
                if (isMulti) {
                    opName = ResManager.loadKDString("不通过", "", "");
                }
                if (inner) {
                    opName = ResManager.loadKDString("不同意", "", "");
                }
                break;
            }
            case "1": {
                opName = ResManager.loadKDString("同意", "", "");
                if (isMulti) {
                    opName = ResManager.loadKDString("通过", "", "");
                }
                break;
            }
            default: {
                break;
            }
        }
        return opName;
    }

    private List<ApproveOpinion> getApproveOpinions() {
        final Object processIdObj = this.getView().getFormShowParameter().getCustomParam("processId");
        final Long processId = ConvertUtils.toLong(processIdObj);
        List<ApproveOpinion> result;
        // A process id of 0 returns an empty list without any query.
        if (processId == 0L) {
            return new ArrayList<>(16);
        }
        //根据审批流ID获取审批单ID
        final HashSet<Long> processIds = Sets.newHashSet(processId);
        Map<Long, Long> refApproveBill = ApproveUtils.getInstance().getProcessRefApproveBillIdsByDim(processIds);
        // Falls back to bill id 0 when the process has no linked approval bill, so later lookups
        // by that id find nothing.
        final Long approveBill = refApproveBill.getOrDefault(processId, 0L);
        result = new ArrayList<>(16);
        //根据流程ID获取审批流状态
        final String curProcessStatus = ApproveUtils.getInstance().getCurProcessStatus(processId);
        //判断审批流是否尚未生成
        final boolean notInWorkFlow = ApproveUtils.getInstance().notInWorkFlow(approveBill, curProcessStatus);
        // The second argument is true only while the process is in the workflow, as judged from
        // the bill id and the current process status.
        final Map<Long, List<RejectOpinionRecord>> approveRejectOpinions = ApproveUtils.getInstance().getApproveRejectOpinions(processIds, !notInWorkFlow);
        final List<RejectOpinionRecord> rejectOpinions = approveRejectOpinions.getOrDefault(processId, new ArrayList<>(16));
        final Map<Long, String> approveDescMap = ApproveUtils.getInstance().getApproveDescMap(processIds);
        final String approveDesc = approveDescMap.getOrDefault(processId, "");
        // Maps each submit time to the approval info text saved at that moment. Records with the
        // same submit time overwrite one another, so only one survives per time.
        Map<Date, String> approveInfos = new HashMap<>(16);
        final QFilter qFilter = new QFilter("relateid", "=", processId);
        qFilter.and("type", "=", "1");
        final Map<Object, DynamicObject> approveInfoRecords = BusinessDataServiceHelper.loadFromCache("eb_approveinforecord", "submittime,approveinfo", new QFilter[]{qFilter});
        for (DynamicObject approveInfoRecord : approveInfoRecords.values()) {
            approveInfos.put(approveInfoRecord.getDate("submittime"), approveInfoRecord.getString("approveinfo"));
        }
        // The bill may be absent. In that case the submitter fields stay empty, createTime stays
        // null and the synthetic submission row below is not built.
        DynamicObject bill = QueryServiceHelper.queryOne("eb_approvebill", "id, approveinfo, createrid.id as creater, createrid.name as creatername, createdate, billstatus", new QFilter[]{new QFilter("id", "=", approveBill)});
        String submitDesc = "";
        String submitUserName = "";
        String submitOrg = "";
        Date createTime = null;
        long submitUser = 0;
        if (bill != null) {
            submitDesc = bill.getString("approveinfo");
            submitUserName = bill.getString("creatername");
            submitUser = bill.getLong("creater");
            submitOrg = UserServiceHelper.getUserMainJob(submitUser);
            createTime = bill.getDate("createdate");
        }
        // Holds the record time of the latest non-submit item seen so far, in workflow group and
        // item order. It lets an approval pick only report rejects made after the previous
        // approval.
        Date lastApproveTime = null;
        List<IApprovalRecordGroup> allApprovalRecord = WorkflowServiceHelper.getAllApprovalRecord(String.valueOf(approveBill));
        for (IApprovalRecordGroup approvalRecordGroup : allApprovalRecord) {
            final String groupDecisionType = approvalRecordGroup.getGroupDecisionType();
            List<IApprovalRecordItem> children = approvalRecordGroup.getChildren();
            // Groups whose decision type is "wait" are skipped, so their items never become rows.
            if ("wait".equals(groupDecisionType)) {
                continue;
            }
            //是否会签
            final boolean isMulti = "huiqian".equals(((ApprovalRecordGroup) approvalRecordGroup).getGroupType());
            for (IApprovalRecordItem approvalRecordItem : children) {
                ApproveOpinion approveOpinion = new ApproveOpinion();
                approveOpinion.setNodeId(approvalRecordItem.getActivityId());
                approveOpinion.setNodeName(approvalRecordItem.getActivityName());
                approveOpinion.setRecordTime(new Date(approvalRecordItem.getFormatTime()));
                approveOpinion.setUserId(approvalRecordItem.getUserId());
                approveOpinion.setUserName(((ApprovalRecordItem) approvalRecordItem).getUserNameFormat());
                //显示调节列
                approveOpinion.setShowAdjust(true);
                // Starts every item as approve. Submit and reject groups override this below; any
                // other group type keeps "1".
                approveOpinion.setOpType("1");
                if (isMulti) {
                    //从会签里获取到同意或者不同意
                    String decisionType = approvalRecordItem.getDecisionType();
                    // Converts the item's own decision string into an op code for the inner result
                    // text.
                    approveOpinion.setInnerOpType(this.getTypeIndex(decisionType));
                }
                if ("submit".equals(groupDecisionType)) {
                    approveOpinion.setShowAdjust(false);
                    approveOpinion.setOpType("-1");
                    //超过5s不显示
                    String suitApproveDesc = this.getSuitApproveDesc(approveOpinion, approveInfos);
                    approveOpinion.setApproveDesc(suitApproveDesc);
                    approveOpinion.setSubmitDesc(approvalRecordItem.getMessage());
                } else {
                    approveOpinion.setApproveOpinion(approvalRecordItem.getMessage());
                    //获取驳回意见，建立关联关系
                    if ("reject".equals(groupDecisionType)) {
                        approveOpinion.setOpType("0");
                        String suitRejectOpinion = this.getSuitRejectOpinion(approveOpinion, rejectOpinions);
                        approveOpinion.setRejectOpinion(suitRejectOpinion);
                    } else if ("approve".equals(groupDecisionType)) {
                        // An approval only gets a reject opinion when one qualifies, so an empty
                        // search result leaves the field untouched.
                        final String suitRejectOpinionOnReport = this.getSuitRejectOpinionOnReport(approveOpinion, lastApproveTime, rejectOpinions);
                        if (StringUtils.isNotEmpty(suitRejectOpinionOnReport)) {
                            approveOpinion.setRejectOpinion(suitRejectOpinionOnReport);
                        }
                    }
                    // Updated for every non-submit item, including rejects, so the next approval
                    // compares against this time.
                    lastApproveTime = approveOpinion.getRecordTime();
                }
                result.add(approveOpinion);
            }
        }
        //获取额外的操作记录信息
        final List<LocalApproveRecord> localApproveRecords = ApproveUtils.getInstance().getLocalApproveRecords(processIds);
        // Local records are added next. Types "2" and "3" are submission texts, shown as submit
        // rows: "2" fills the submit description and "3" fills the approval description. Other
        // types keep their own code as op type.
        if (localApproveRecords.size() != 0) {
            for (LocalApproveRecord localApproveRecord : localApproveRecords) {
                ApproveOpinion opinion = new ApproveOpinion();
                opinion.setRecordTime(localApproveRecord.getApproveTime());
                opinion.setUserId(localApproveRecord.getApproveUser());
                // The user column is formatted as name|main job, the same format as the synthetic
                // submission row.
                opinion.setUserName(localApproveRecord.getUserName() + "|" + localApproveRecord.getMainJob());
                opinion.setApproveOpinion(localApproveRecord.getOpinion());
                opinion.setShowAdjust(false);
                final String type = localApproveRecord.getType();
                opinion.setOpType(type);
                if ("2".equals(type) || "3".equals(type)) {
                    opinion.setOpType("-1");
                    //提交意见和审批说明
                    final ApproveOpinion filterOpinion = this.getFilterOpinion(opinion, result);
                    if (filterOpinion != null) {
                        if ("2".equals(type)) {
                            filterOpinion.setSubmitDesc(localApproveRecord.getOpinion());
                        } else {
                            filterOpinion.setApproveDesc(localApproveRecord.getOpinion());
                        }
                        // The text was merged into the existing row, so no separate row is added.
                        continue;
                    }
                    if ("2".equals(type)) {
                        opinion.setSubmitDesc(localApproveRecord.getOpinion());
                    } else {
                        opinion.setApproveDesc(localApproveRecord.getOpinion());
                    }
                    result.add(opinion);
                } else {
                    //获取关联的驳回意见
                    if ("0".equals(type)) {
                        // Local reject records get the closest matching non-report reject opinion,
                        // using the same one-second rule as workflow rejects.
                        final String suitRejectOpinion = this.getSuitRejectOpinion(opinion, rejectOpinions);
                        opinion.setRejectOpinion(suitRejectOpinion);
                    }
                    result.add(opinion);
                }
            }
        }
        //只有在结束流程以后才显示出来
        if (bill != null && notInWorkFlow && "B".equals(bill.getString("billstatus"))) {
            ApproveOpinion approveOpinion = new ApproveOpinion();
            approveOpinion.setRecordTime(createTime);
            approveOpinion.setUserId(submitUser);
            approveOpinion.setUserName(submitUserName + "|" + submitOrg);
            approveOpinion.setShowAdjust(false);
            approveOpinion.setOpType("-1");
            approveOpinion.setSubmitDesc(submitDesc);
            approveOpinion.setApproveDesc(approveDesc);
            result.add(approveOpinion);
        }
        // Rows without a record time are dropped, for example a synthetic row whose bill has no
        // create date. The rest are sorted by ascending time; rows with equal times keep their
        // insertion order.
        return result.stream().filter(e -> e.getRecordTime() != null).sorted(Comparator.comparing(ApproveOpinion::getRecordTime)).collect(Collectors.toList());
    }

    /**
     * Maps workflow decision strings to op codes: approve to "1", submit to "-1", reject to "0".
     * Anything else, or an empty value, gives "", which getOpResult treats as having no inner
     * type.
     */
    private String getTypeIndex(String type) {
        String typeIndex = "";
        if (StringUtils.isEmpty(type)) {
            return typeIndex;
        }
        switch (type) {
            case "approve": {
                typeIndex = "1";
                break;
            }
            case "submit": {
                typeIndex = "-1";
                break;
            }
            case "reject": {
                typeIndex = "0";
                break;
            }
            default: {
                break;
            }
        }
        return typeIndex;
    }

    /**
     * 获取提交申请参数最接近的内容
     */
    private String getSuitApproveDesc(ApproveOpinion approveOpinion, Map<Date, String> approveInfos) {
        // Returns the first entry, in the map's iteration order, whose submit time is within 5000
        // ms of the record time. For example, a record at 10:00:03 matches a submit at 10:00:00
        // (3000 ms), but one at 10:00:06 does not (6000 ms).
        Date recordTime = approveOpinion.getRecordTime();
        if (recordTime == null) {
            return "";
        }
        for (Map.Entry<Date, String> approveInfo : approveInfos.entrySet()) {
            Date subTime = approveInfo.getKey();
            final long abs = Math.abs(recordTime.getTime() - subTime.getTime());
            if (abs <= 5000) {
                return approveInfo.getValue();
            }
        }
        return "";
    }

    /**
     * Matches only on equal user id and exactly equal record time, and returns the first such row
     * in list order.
     */
    private ApproveOpinion getFilterOpinion(ApproveOpinion opinion, List<ApproveOpinion> opinions) {
        if (opinions.size() == 0) {
            return null;
        }
        for (ApproveOpinion approveOpinion : opinions) {
            //同个用户，同个时间
            if (approveOpinion.getUserId().equals(opinion.getUserId()) && approveOpinion.getRecordTime().equals(opinion.getRecordTime())) {
                return approveOpinion;
            }
        }
        return null;
    }

    /**
     * Finds the opinion for a rejection made on a report that belongs to this approval. A
     * candidate must be a report reject with a time and the same user. It must also have a node id
     * exactly when the approval has one, though only presence is compared. Its time must not be
     * after the approval. When lastApproveTime is set, the reject time must not be before it. The
     * latest qualifying reject wins.
     */
    private String getSuitRejectOpinionOnReport(ApproveOpinion approveOpinion, Date lastApproveTime, List<RejectOpinionRecord> rejectOpinions) {
        final Date recordTime = approveOpinion.getRecordTime();
        if (recordTime == null) {
            return "";
        }
        RejectOpinionRecord filterRejectOpinion = null;
        for (RejectOpinionRecord rejectOpinion : rejectOpinions) {
            if (!rejectOpinion.isRejectOnReport()) {
                continue;
            }
            final Date time = rejectOpinion.getTime();
            if (time == null) {
                continue;
            }
            final Long userId = rejectOpinion.getUserId();
            if (!approveOpinion.getUserId().equals(userId)) {
                continue;
            }
            //当节点都存在时，需要进行节点比对
            final String nodeId = rejectOpinion.getNodeId();
            final String approveNodeId = approveOpinion.getNodeId();
            //只有一方存在节点时跳过
            if ((StringUtils.isEmpty(nodeId) && StringUtils.isNotEmpty(approveNodeId)) || (StringUtils.isNotEmpty(nodeId) && StringUtils.isEmpty(approveNodeId))) {
                continue;
            }
            // A reject made after this approval cannot belong to it.
            if (recordTime.before(time)) {
                continue;
            }
            if (lastApproveTime == null) {
                if (filterRejectOpinion == null) {
                    filterRejectOpinion = rejectOpinion;
                    continue;
                }
                final Date filterTime = filterRejectOpinion.getTime();
                if (filterTime.before(time)) {
                    filterRejectOpinion = rejectOpinion;
                }
            } else {
                //上一次审批时间在本次驳回时间之后，则不动
                if (lastApproveTime.after(time)) {
                    continue;
                }
                if (filterRejectOpinion == null) {
                    filterRejectOpinion = rejectOpinion;
                    continue;
                }
                final Date filterTime = filterRejectOpinion.getTime();
                if (filterTime.before(time)) {
                    filterRejectOpinion = rejectOpinion;
                }
            }
        }
        if (filterRejectOpinion != null) {
            return filterRejectOpinion.getOpinion();
        }
        return "";
    }

    /**
     * Links a reject record to a non-report reject opinion by the same user, with node presence
     * matching on both sides. It picks the candidate whose time is closest to the record time and
     * accepts it only within 1000 ms. Among equal distances, the last one seen wins because of the
     * equality check after Math.min.
     */
    private String getSuitRejectOpinion(ApproveOpinion record, List<RejectOpinionRecord> rejectOpinions) {
        if (rejectOpinions.size() == 0) {
            return "";
        }
        Long minAbs = null;
        RejectOpinionRecord minRejectOpinion = null;
        for (RejectOpinionRecord rejectOpinion : rejectOpinions) {
            if (rejectOpinion.isRejectOnReport()) {
                continue;
            }
            final Date time = rejectOpinion.getTime();
            if (time == null) {
                continue;
            }
            final Long userId = rejectOpinion.getUserId();
            if (!record.getUserId().equals(userId)) {
                continue;
            }
            //当节点都存在时，需要进行节点比对
            final String nodeId = rejectOpinion.getNodeId();
            final String recordNodeId = record.getNodeId();
            if ((StringUtils.isEmpty(nodeId) && StringUtils.isNotEmpty(recordNodeId)) || (StringUtils.isNotEmpty(nodeId) && StringUtils.isEmpty(recordNodeId))) {
                continue;
            }
            final Date recordTime = record.getRecordTime();
            final long abs = Math.abs(time.getTime() - recordTime.getTime());
            if (minAbs == null) {
                minAbs = abs;
            } else {
                minAbs = Math.min(minAbs, abs);
            }
            if (minAbs == abs) {
                minRejectOpinion = rejectOpinion;
            }
        }
        //允许的最小误差1s
        if (minAbs != null && minAbs <= 1000 && minRejectOpinion != null) {
            return minRejectOpinion.getOpinion();
        }
        return "";
    }

    @Override
    public void click(EventObject evt) {
        // Adds nothing to the superclass's click handling.
        super.click(evt);
    }
}
