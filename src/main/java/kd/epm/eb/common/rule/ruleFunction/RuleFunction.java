/*
 * Holds a rule function whose name is fixed at construction and whose key, display text and
 * parameter map are set afterwards; each accessor returns the stored reference unchanged.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;

/**
 * 规则函数
 */
public class RuleFunction implements IRuleFunction {

    /**
     * Final, so the name can only be set by the constructor; the other fields stay null until
     * their setters are called.
     */
    private final String functionName;
    private String functionKey;
    private String functionShowStr;
    private Map<String, Object> allValues;

    public RuleFunction(String functionName) {
        this.functionName = functionName;
    }

    @Override
    public String getFunctionName() {
        return functionName;
    }

    @Override
    public String getFunctionKey() {
        return functionKey;
    }

    public void setFunctionKey(String functionKey) {
        this.functionKey = functionKey;
    }

    @Override
    public String getFunctionShowStr() {
        return functionShowStr;
    }

    public void setFunctionShowStr(String functionShowStr) {
        this.functionShowStr = functionShowStr;
    }

    @Override
    public Map<String, Object> getAllValues() {
        return allValues;
    }

    /**
     * Stores the given map itself, without a copy, so later changes to it show through
     * getAllValues.
     */
    public void setAllVals(Map<String, Object> allValues) {
        this.allValues = allValues;
    }
}
