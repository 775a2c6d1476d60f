/*
 * Lists the budget-control amounts, pairing the field code used on warning data with a localised
 * caption for each.
 */
package kd.epm.eb.control.calc.eums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 预算控制计算项：编码即预警数据的字段
 */
public enum CalculatorTypeEnum {
    /**
     * Captions are loaded once, when the enum is initialised, and are then returned by getAlias.
     */
    BUDGET("budget", ResManager.loadKDString("预算数", "CalculatorTypeEnum_0", "epm-eb-formplugin")),
    ACTUAL("actual", ResManager.loadKDString("实际数", "CalculatorTypeEnum_1", "epm-eb-formplugin")),
    OCCUPATION("occupation", ResManager.loadKDString("占用数", "CalculatorTypeEnum_2", "epm-eb-formplugin")),
    EXECUTE("execute", ResManager.loadKDString("执行数", "CalculatorTypeEnum_3", "epm-eb-formplugin")),
    BALANCE("balance", ResManager.loadKDString("余额", "CalculatorTypeEnum_4", "epm-eb-formplugin")),
    RATE("rate", ResManager.loadKDString("执行率", "CalculatorTypeEnum_5", "epm-eb-formplugin")),
    /**
     * Uses the same resource key as RATE, so both show the same caption; only their codes differ.
     */
    RATE_OLD("rate_old", ResManager.loadKDString("执行率", "CalculatorTypeEnum_5", "epm-eb-formplugin"));

    private final String number;
    private final String alias;

    CalculatorTypeEnum(String number, String alias) {
        this.number = number;
        this.alias = alias;
    }

    /**
     * For BUDGET through RATE, the code matches a field name in
     * ControlWarningDataSourceHelper.AMOUNTS.
     */
    public String getNumber() {
        return number;
    }

    public String getAlias() {
        return alias;
    }
}
