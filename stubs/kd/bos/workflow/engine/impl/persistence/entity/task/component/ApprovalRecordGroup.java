// Stands in for the platform's ApprovalRecordGroup: the decisions at one node; "huiqian" when the node is a countersign.
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public class ApprovalRecordGroup implements IApprovalRecordGroup {
    private final String decisionType;
    private final String groupType;
    private final List<IApprovalRecordItem> children = new ArrayList<>();

    public ApprovalRecordGroup(String decisionType, String groupType) {
        this.decisionType = decisionType;
        this.groupType = groupType;
    }

    public String getGroupDecisionType() {
        return decisionType;
    }

    public List<IApprovalRecordItem> getChildren() {
        return children;
    }

    public String getGroupType() {
        return groupType;
    }
}
