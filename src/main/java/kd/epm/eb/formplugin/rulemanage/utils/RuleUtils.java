package kd.epm.eb.formplugin.rulemanage.utils;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.epm.eb.common.rule.edit.OpenRulePojo;
import kd.epm.eb.common.utils.base.JsonUtils;

/**
 * 业务规则工具类
 */
public class RuleUtils {

    public static final String RULE_EDIT_FORM = "eb_rulemanage5";

    /**
     * 打开规则编辑页面：只读时为查看状态，按参数的显示方式打开（默认新页签）
     */
    public static void openRule(IFormView formView, OpenRulePojo openRulePojo) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(RULE_EDIT_FORM);
        showParameter.setParentPageId(formView.getPageId());
        showParameter.setPageId(formView.getPageId() + openRulePojo.getRuleIdLongList().get(0));
        showParameter.setCustomParam(OpenRulePojo.class.getName(), JsonUtils.getJsonString(openRulePojo));
        showParameter.setStatus(Boolean.TRUE.equals(openRulePojo.getReadonlyBoolean()) ? OperationStatus.VIEW : OperationStatus.EDIT);
        String showType = openRulePojo.getShowTypeString();
        showParameter.getOpenStyle().setShowType(showType == null ? ShowType.MainNewTabPage : ShowType.valueOf(showType));
        showParameter.setCaption(ResManager.loadKDString("业务规则", "RuleUtils_0", "epm-eb-formplugin"));
        formView.showForm(showParameter);
    }
}
