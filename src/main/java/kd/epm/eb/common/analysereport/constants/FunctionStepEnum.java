/*
 * Names the steps of the function wizard. Each constant's key is the string under which Function
 * stores that step's data.
 */
package kd.epm.eb.common.analysereport.constants;

/**
 * 分析报告函数向导的步骤：键为步骤数据在函数中的键
 */
public enum FunctionStepEnum {
    MEMBERFILTER("memberFilter");

    private final String key;

    FunctionStepEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
