/*
 * Money units, each with its option value, a localized name and the divisor that converts amounts
 * into that unit.
 */
package kd.epm.eb.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 金额单位：编码为下拉项的值，值为换算的除数
 */
public enum DataUnitEnum {
    /**
     * Names are loaded once, when the enum class initializes, so they stay in whatever language is
     * active at that moment.
     */
    YUAN("1", ResManager.loadKDString("元", "DataUnitEnum_0", "epm-eb-formplugin"), 1L),
    THOUSAND("2", ResManager.loadKDString("千元", "DataUnitEnum_1", "epm-eb-formplugin"), 1000L),
    TENTHOUSAND("3", ResManager.loadKDString("万元", "DataUnitEnum_2", "epm-eb-formplugin"), 10000L),
    MILLIONS("4", ResManager.loadKDString("百万", "DataUnitEnum_3", "epm-eb-formplugin"), 1000000L),
    BILLIONS("5", ResManager.loadKDString("亿元", "DataUnitEnum_4", "epm-eb-formplugin"), 100000000L);

    private final String number;
    private final String name;
    private final long value;

    DataUnitEnum(String number, String name, long value) {
        this.number = number;
        this.name = name;
        this.value = value;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /**
     * The divisor for this unit; for example, 2,500,000 yuan divided by the MILLIONS value of
     * 1000000 gives 2.5.
     */
    public long getValue() {
        return value;
    }
}
