/*
 * Handles hyperlink clicks in a dynamic entry grid of matched rules: a click in the "match_rule"
 * column maps the clicked row to a rule id and opens that rule read-only in a new window. Rule ids
 * come from a JSON array in the entry's parameter map, where position matches row index; clicks on
 * other columns, an empty map, or a null id do nothing.
 */
package kd.epm.eb.formplugin.rulemanage.reportshowbizrule;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.epm.eb.common.pojo.DynamicEntryEntityPojo;
import kd.epm.eb.common.rule.edit.OpenRulePojo;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.formplugin.rulemanage.dynamic.DynamicInterface;
import kd.epm.eb.formplugin.rulemanage.utils.RuleUtils;

import org.apache.commons.collections4.MapUtils;

public class ReportShowBizRuleDynamicInterfaceImpl implements DynamicInterface {

    @Override
    public void hyperLinkClick(DynamicEntryEntityPojo dynamicEntryEntityPojo, HyperLinkClickEvent hyperLinkClickEvent, IFormView formView) {
        String fieldNameString = hyperLinkClickEvent.getFieldName();
        if (!"match_rule".equals(fieldNameString)) {
            return;
        }
        Map<String, String> paramMap = dynamicEntryEntityPojo.getParamMap();
        if (MapUtils.isEmpty(paramMap)) {
            return;
        }
        // The id list must line up with the grid rows; a row index past the end of the list throws
        // IndexOutOfBoundsException.
        List<Long> ruleIdLongList = JsonUtils.readValue(paramMap.get("ruleIdLongListJsonString"), new TypeReference<List<Long>>() {
        });
        int rowIndexInt = hyperLinkClickEvent.getRowIndex();
        Long ruleIdLong = ruleIdLongList.get(rowIndexInt);
        if (ruleIdLong == null) {
            return;
        }
        OpenRulePojo openRulePojo = new OpenRulePojo();
        openRulePojo.singleRuleIdLong(ruleIdLong);
        // The rule is opened read-only, so the rule cannot be edited from this view.
        openRulePojo.setReadonlyBoolean(true);
        openRulePojo.setShowTypeString(ShowType.NewWindow.name());
        RuleUtils.openRule(formView, openRulePojo);
    }
}
