/*
 * Passes two workflow engine callbacks to the remote WorkFlowBizService of the epm/eb app: one
 * replaces each approval record's message with the service's text, the other has the service
 * record a rejection when a node notifies. Errors from either call are logged and not rethrown.
 */
package kd.epm.eb.formplugin.workflow;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * 工作流节点插件
 * 作用：格式化审批记录中显示的信息，节点通知时记录驳回
 */
public class ApproveNodeRecordPlugin implements IWorkflowPlugin {
    private static final Log log = LogFactory.getLog(ApproveNodeRecordPlugin.class);



    @Override
    public IApprovalRecordItem formatFlowRecord(IApprovalRecordItem approvalRecordItem) {

        String message = approvalRecordItem.getMessage();
        try {
            message = (String)DispatchServiceHelper.invokeBizService("epm","eb", "WorkFlowBizService","getApproveRecordMessage", new Object[]{approvalRecordItem});
        } catch (Exception e) {
            log.error(e);
        } finally {
            // This runs even when the call throws, so the record keeps the message read before the
            // call.
            approvalRecordItem.setMessage(message);
        }
        return approvalRecordItem;
    }

    @Override
    public void notify(AgentExecution agentExecution) {

        try {
            // The return value is ignored, and any exception is only logged, so notify returns
            // normally.
            DispatchServiceHelper.invokeBizService("epm","eb", "WorkFlowBizService", "rejectRecord", new Object[]{agentExecution});
        } catch (Exception e) {
            log.error(e);
        }
    }


}
