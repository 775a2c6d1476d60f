/*
 * Opens the rule editing form and turns member conditions into formula segments for the rule
 * editor. openRule builds show parameters whose page id joins the caller's page id and the first
 * rule id, passes the whole pojo as JSON under its class name, and picks view or edit status. The
 * conversion walks the conditions in order, puts a comma text segment between each pair, and
 * resolves each member id through the model cache.
 */
package kd.epm.eb.formplugin.rulemanage.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.rule.edit.FormulaPojo;
import kd.epm.eb.common.rule.edit.OpenRulePojo;
import kd.epm.eb.common.utils.base.JsonUtils;

/**
 * 业务规则工具类
 */
public class RuleUtils {

    /**
     * Form id of the rule editor that openRule shows.
     */
    public static final String RULE_EDIT_FORM = "eb_rulemanage5";

    /**
     * 打开规则编辑页面：只读时为查看状态，按参数的显示方式打开（默认新页签）
     */
    public static void openRule(IFormView formView, OpenRulePojo openRulePojo) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(RULE_EDIT_FORM);
        showParameter.setParentPageId(formView.getPageId());
        // The page id is the caller's page id followed by the first rule id, so the same first
        // rule opened from the same page gets the same page id; the rule id list must not be
        // empty, or get(0) throws.
        showParameter.setPageId(formView.getPageId() + openRulePojo.getRuleIdLongList().get(0));
        showParameter.setCustomParam(OpenRulePojo.class.getName(), JsonUtils.getJsonString(openRulePojo));
        // Only an explicit TRUE gives view status; null or FALSE gives edit status.
        showParameter.setStatus(Boolean.TRUE.equals(openRulePojo.getReadonlyBoolean()) ? OperationStatus.VIEW : OperationStatus.EDIT);
        String showType = openRulePojo.getShowTypeString();
        // A null show type falls back to a new main tab; otherwise the string must be the exact
        // name of a ShowType constant, since valueOf throws on anything else.
        showParameter.getOpenStyle().setShowType(showType == null ? ShowType.MainNewTabPage : ShowType.valueOf(showType));
        showParameter.setCaption(ResManager.loadKDString("业务规则", "RuleUtils_0", "epm-eb-formplugin"));
        formView.showForm(showParameter);
    }

    /**
     * 成员条件转为成员公式段（编码为 成员编码.范围编码），以逗号分隔
     */
    public static List<FormulaPojo> convertMemberConditionListToFormulaPojoList(IModelCacheHelper modelCacheHelper, String dimNumber,
                                                                            List<MemberCondition> memberConditionList) {
        List<FormulaPojo> list = new ArrayList<>(16);
        for (MemberCondition condition : memberConditionList) {
            // The separator goes before every condition except the first, so conditions A and B
            // give A, comma, B.
            if (!list.isEmpty()) {
                list.addAll(kd.epm.eb.formplugin.rulemanage.RuleJsUtils.getTextFormulaPojoList(","));
            }
            String rangeNumber = null;
            // The condition stores its range as the enum index in string form, for example "1",
            // and the loop keeps the number of the last enum whose index matches.
            for (RangeEnum range : RangeEnum.values()) {
                if (String.valueOf(range.getIndex()).equals(condition.getRange())) {
                    rangeNumber = range.getNumber();
                }
            }
            Member member = modelCacheHelper.getMember(dimNumber, condition.getNumber());
            FormulaPojo pojo = new FormulaPojo();
            pojo.setTypeString("member");
            // The id stays null when the model cache has no such member; the number and name still
            // come from the condition.
            pojo.setIdString(member == null ? null : member.getId().toString());
            pojo.setNumberString(condition.getNumber() + "." + rangeNumber);
            pojo.setValueString(condition.getName());
            pojo.setRemoveBoolean(condition.getRemoveBoolean());
            list.add(pojo);
        }
        return list;
    }
}
