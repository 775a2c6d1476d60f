// Stands in for the platform's IApprovalRecordGroup: the decisions taken at one node, or the node still waiting.
package kd.bos.workflow.component.approvalrecord;

import java.util.List;

public interface IApprovalRecordGroup {
    String getGroupDecisionType();

    List<IApprovalRecordItem> getChildren();
}
