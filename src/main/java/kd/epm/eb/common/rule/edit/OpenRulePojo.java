/*
 * Serializable parameter bean for opening the rule edit page, holding the model id, the rule ids,
 * a read-only flag and a show type.
 */
package kd.epm.eb.common.rule.edit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开规则编辑页面的参数
 */
public class OpenRulePojo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed fields such as this one stay null until set, so readers must allow for null.
     */
    private Long modelIdLong;
    /**
     * The setter stores the caller's list as given, while singleRuleIdLong replaces it with a new
     * list.
     */
    private List<Long> ruleIdLongList;
    private Boolean readonlyBoolean;
    private String showTypeString;

    public Long getModelIdLong() {
        return modelIdLong;
    }

    public void setModelIdLong(Long modelIdLong) {
        this.modelIdLong = modelIdLong;
    }

    public List<Long> getRuleIdLongList() {
        return ruleIdLongList;
    }

    public void setRuleIdLongList(List<Long> ruleIdLongList) {
        this.ruleIdLongList = ruleIdLongList;
    }

    /**
     * 只打开一条规则
     */
    public void singleRuleIdLong(Long ruleIdLong) {
        // Replaces any list set before with a new mutable one-element list, so earlier ids are
        // dropped and later adds are possible.
        ruleIdLongList = new ArrayList<>(1);
        ruleIdLongList.add(ruleIdLong);
    }

    public Boolean getReadonlyBoolean() {
        return readonlyBoolean;
    }

    public void setReadonlyBoolean(Boolean readonlyBoolean) {
        this.readonlyBoolean = readonlyBoolean;
    }

    public String getShowTypeString() {
        return showTypeString;
    }

    public void setShowTypeString(String showTypeString) {
        this.showTypeString = showTypeString;
    }
}
