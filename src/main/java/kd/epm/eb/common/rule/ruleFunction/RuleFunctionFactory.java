/*
 * Builds RuleFunction objects, either empty apart from the name or filled from a JSON object;
 * fromJsonString creates the function through getFunction first and then sets each of the other
 * fields.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 规则函数的创建：按函数名新建，或由 JSON（functionName、functionKey、functionShowStr、allValues）还原
 */
public class RuleFunctionFactory {

    public static RuleFunction getFunction(String functionName) {
        return new RuleFunction(functionName);
    }

    public static RuleFunction fromJsonString(String json) {
        // Fails on text that is not a JSON object; a missing key leaves the matching field null.
        JSONObject obj = JSON.parseObject(json);
        RuleFunction function = getFunction(obj.getString("functionName"));
        function.setFunctionKey(obj.getString("functionKey"));
        function.setFunctionShowStr(obj.getString("functionShowStr"));
        // fastjson's JSONObject implements Map<String, Object>, so the nested object can be stored
        // directly as the value map.
        function.setAllVals(obj.getJSONObject("allValues"));
        return function;
    }
}
