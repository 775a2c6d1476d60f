/*
 * Read-only view of a rule function: its name, key, display text and map of parameter values.
 */
package kd.epm.eb.common.rule.ruleFunction;

import java.util.Map;

/**
 * 规则函数：函数名、函数在规则中的键、显示文本及各参数值
 */
public interface IRuleFunction {
    String getFunctionName();

    String getFunctionKey();

    String getFunctionShowStr();

    Map<String, Object> getAllValues();
}
