/*
 * Carries the parameters that open a rule execution case: the model id and the ids of the rules to
 * run. Both are null until set.
 */
package kd.epm.eb.common.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 规则执行方案的打开参数：体系及要执行的规则
 */
public class ExecuteRuleCasePojo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long modelIdLong;
    private List<Long> ruleIdLongList;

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
}
