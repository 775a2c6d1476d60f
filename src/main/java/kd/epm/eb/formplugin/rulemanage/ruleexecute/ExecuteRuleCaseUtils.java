/*
 * Opens the execute-rule-by-case form as a new main tab from a parent view. The case data is
 * passed as JSON under the ExecuteRuleCasePojo class name as custom parameter key, so the opened
 * form must read it back with that same key.
 */
package kd.epm.eb.formplugin.rulemanage.ruleexecute;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.epm.eb.common.pojo.ExecuteRuleCasePojo;
import kd.epm.eb.common.utils.base.JsonUtils;

public class ExecuteRuleCaseUtils {

    /**
     * Form identifiers; the first is the form id shown by open.
     */
    public static final String eb_executerulebycase = "eb_executerulebycase";
    public static final String eb_bizruledimfilter = "eb_bizruledimfilter";

    public static void open(IFormView formView, ExecuteRuleCasePojo executeRuleCasePojo, CloseCallBack closeCallBack) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(eb_executerulebycase);
        formShowParameter.setParentPageId(formView.getPageId());
        formShowParameter.setCustomParam(ExecuteRuleCasePojo.class.getName(),
                JsonUtils.getJsonString(executeRuleCasePojo));
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The caption is loaded by resource key, with the Chinese text as the default.
        formShowParameter.setCaption(ResManager.loadKDString("规则执行方案", "bizRuleGroupListPlugin_14", "epm-eb-formplugin"));
        // The page id is the form id plus the parent page id, so each parent view gets one fixed
        // page id for this form, while different parents get different ones.
        formShowParameter.setPageId(formShowParameter.getFormId() + formView.getPageId());
        // The caller's callback runs when the opened form closes, which lets the parent react to
        // its result.
        formShowParameter.setCloseCallBack(closeCallBack);
        formView.showForm(formShowParameter);
    }
}
