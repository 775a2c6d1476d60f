/*
 * Workflow page plugin that only takes part when the page shows an approve bill, checked with
 * isApproveBill. For that bill it hides one panel, shows the parent's panel again on close, and
 * closes itself when the closeApproveBill callback arrives. Its main work is in customEvent.
 * Before an approve or reject is submitted, it asks the eb WorkFlowBizService for unfinished
 * rejected reports and cancels the submit if any are found. On reject it also saves the reject
 * opinions.
 */
package kd.epm.eb.formplugin.workflow;

import java.util.EventObject;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSubmitCustomEventArgs;

/**
 * 审批单的审批页面插件
 */
public class ApprovalPagePlugin extends AbstractWorkflowPlugin {
    private static final Log log = LogFactory.getLog(ApprovalPagePlugin.class);
    
	@Override
    public void initialize() {
        super.initialize();
        if(isApproveBill()){
            // Marks this page in the cache as the new approval page for the approve bill.
            getPageCache().put("isNewApprovePage", "true");
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        if(isApproveBill()){
            getView().setVisible(false,"flexpanelap6");
        }
    }

    /**
     * 回调动作为closeApproveBill时关闭当前页面
     * @param closedCallBackEvent ClosedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("closeApproveBill".equals(actionId)) {
            getView().close();
        }
    }

    private boolean isApproveBill(){
        // The page cache comes first. The "entityNumber" show parameter is only read when the
        // cache holds no value.
        String entityNumber = getPageCache().get("entitynumber");
        if (StringUtils.isEmpty(entityNumber)) {
            entityNumber = (String)getView().getFormShowParameter().getCustomParams().get("entityNumber");
        }
        return "eb_approvebill".equals(entityNumber);
    }

	@Override
	public void beforeClosed(BeforeClosedEvent e){
        super.beforeClosed(e);

        if(isApproveBill()){
            IFormView parentView = getView().getParentView();
            // The parent view's panel is shown again before the form action is sent to it, so the
            // change goes out with that action.
            parentView.setVisible(Boolean.TRUE, "flexpanelap1");
            getView().sendFormAction(parentView);
        }
    }

    /**
     *  审核前检查未处理完成的驳回报表，驳回时保存驳回意见
     */
	@Override
	public void customEvent(CustomEventArgs e) {
	    if (e == null) {
	        return;
        }
	    if (!isApproveBill()) {
	        // 只校验单据
            return;
        }

		if (e instanceof BeforeSubmitCustomEventArgs) {

		    String eventType = e.getKey();
            // Only the submit event with this key is checked; other custom events pass through.
            if (!"pagecacheKeyForSubmit".equals(eventType)) {
                return;
            }

		    String businessKey = getView().getPageCache().get("EPM_APPROVEBILL_KEY");
            // Without the bill id in the page cache, the check is skipped and the submit goes
            // ahead.
            if (StringUtils.isEmpty(businessKey)) {
                return;
            }
			BeforeSubmitCustomEventArgs beforeSubmitCustomEventArgs = (BeforeSubmitCustomEventArgs) e;
			Map<String, Object> submitParams = beforeSubmitCustomEventArgs.getSubmitParams();

            Object auditType = submitParams.get("auditType");
            if (auditType == null) {
                return;
            }

            long businessKeyId;
            try {
                // A bill id that is not numeric cancels the submit and shows the raw value in the
                // tip.
                businessKeyId = Long.parseLong(businessKey);
            }catch (Exception exception) {
                log.error(exception);
                beforeSubmitCustomEventArgs.setCancel(true);
                getView().showTipNotification(ResManager.loadKDString("获取单据id失败：%s，请联系管理员", "ApprovalPagePlugin_2", "bos-ext-fi", businessKey));
                return;
            }

		    // Audit types other than approve and reject are not checked.
		    if ("approve".equals(auditType.toString()) || "reject".equals(auditType.toString())) {
                try {
                    Set<String> notDealProcesses = (Set<String>) DispatchServiceHelper.invokeBizService("epm", "eb", "WorkFlowBizService", "getNotDealProcesses", new Object[]{businessKeyId, auditType.toString()});
                    // Any unfinished rejected report blocks the submit, and their names are listed
                    // one per line in the tip.
                    if (notDealProcesses.size() != 0) {
                        beforeSubmitCustomEventArgs.setCancel(true);
                        getView().showTipNotification(ResManager.loadKDString("审核失败，当前单据存在如下未处理完成的驳回报表: \r\n%s", "ApprovalPagePlugin_0", "bos-ext-fi", String.join("\r\n", notDealProcesses)));
                        return;
                    }
                } catch (Exception ex) {
                    log.error(ex);
                    beforeSubmitCustomEventArgs.setCancel(true);
                    getView().showTipNotification(ResManager.loadKDString("调用驳回校验服务失败，请联系管理员", "ApprovalPagePlugin_1", "bos-ext-fi"));
                    return;
                }

                if ("reject".equals(auditType.toString())) {
                    // The reject info is stored as a big object in the page cache, and the
                    // next-node text comes from the form field.
                    String saveRejectInfo = getView().getPageCache().getBigObject("saveRejectInfo");
                    String nodeValue = (String)getModel().getValue("textfield_nextnodevalue");
                    try {
                        DispatchServiceHelper.invokeBizService("epm", "eb", "WorkFlowBizService", "saveRejectOpinions", new Object[]{businessKeyId, saveRejectInfo, nodeValue});
                    }
                    catch (Exception ex) {
                        // A failure while saving the opinions is only logged and does not cancel
                        // the reject.
                        log.error(ex);
                    }
                }
            }
		}
	}
}
