/*
 * Keys under which a rule function stores its dimension list and its member-range parameter
 * values.
 */
package kd.epm.eb.common.enums.ruleFunctionEnums;

/**
 * 规则函数的参数项：键为参数值在函数中的键
 */
public enum FunctionItemEnum {
    DIMENSIONLIST("dimensionList"),
    DIMEMBERRANGE("dimemberRange");

    private final String key;

    FunctionItemEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
