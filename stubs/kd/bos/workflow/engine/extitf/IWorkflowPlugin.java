// Stands in for the platform's IWorkflowPlugin: a plugin the workflow engine calls at a node.
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public interface IWorkflowPlugin {
    default IApprovalRecordItem formatFlowRecord(IApprovalRecordItem item) {
        return item;
    }

    default void notify(AgentExecution execution) {
    }
}
