// Stands in for the platform's workflow approval page submitting a person's decision: its plugins may stop it, then the task is done.
package kd.bos.workflow.taskcenter.plugin;

import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFRejectNodesModel;
import kd.bos.workflow.service.impl.WorkflowServiceImpl;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSubmitCustomEventArgs;

public class ApprovalPageSubmit {
    /** The key of the custom event raised before a submit. */
    public static final String SUBMIT_KEY = "pagecacheKeyForSubmit";

    /**
     * A person submits the page's decision (auditType approve or reject) on the task of the page's custom param businessKey,
     * which the page keeps in its cache under the key its form metadata names (businesskeycache). The opinion is field
     * msg_approval; a reject goes to the node after "_and_" in textfield_nextnodevalue, else to the first it may go back to.
     */
    public static void submit(FormView page, String auditType) {
        String businessKey = String.valueOf(page.getFormShowParameter().getCustomParams().get("businessKey"));
        if (page.getMeta().get("businesskeycache") != null) {
            page.getPageCache().put(page.getMeta().get("businesskeycache"), businessKey);
        }
        BeforeSubmitCustomEventArgs e = new BeforeSubmitCustomEventArgs(page, SUBMIT_KEY, Collections.singletonMap("auditType", auditType));
        page.fire(p -> p.customEvent(e));
        if (e.isCancel()) {
            FormView.print("submit " + auditType + " cancelled");
            return;
        }
        Long userId = RequestContext.get().getCurrUserId();
        Long taskId = WorkflowServiceHelper.getTaskIdByBusinessKeyAndUserId(businessKey, userId);
        if (taskId == null) {
            throw new IllegalStateException("no task of user " + userId + " on " + businessKey);
        }
        Object message = page.getModel().getValue("msg_approval");
        String opinion = message == null ? null : message.toString();
        if ("reject".equals(auditType)) {
            Object node = page.getModel().getValue("textfield_nextnodevalue");
            String target = node == null || !node.toString().contains("_and_") ? null : node.toString().split("_and_")[1];
            List<WFRejectNodesModel> nodes = new WorkflowServiceImpl().getRejectNodes(taskId, null);
            WorkflowServiceImpl.reject(taskId, userId, opinion, target != null ? target : nodes.get(0).getItemId());
        } else {
            WorkflowServiceImpl.agree(taskId, userId, opinion);
        }
        FormView.print("submitted " + auditType + ": " + businessKey);
    }
}
