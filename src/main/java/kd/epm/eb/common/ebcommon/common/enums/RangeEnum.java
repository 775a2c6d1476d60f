/*
 * Member range options, each with an int code and a display name loaded from resources.
 */
package kd.epm.eb.common.ebcommon.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 成员范围：值与 kd.epm.eb.common.enums.RangeEnum 的序号、体系缓存取成员时的范围一致
 */
public enum RangeEnum {
    /**
     * Codes 20, 30, 40 and 60 equal ModelCacheHelper's range constants; declaration order differs
     * from code order, with VALUE_90 last.
     */
    VALUE_10(10, "仅成员", "RangeEnum_0"),
    VALUE_20(20, "子级", "RangeEnum_2"),
    VALUE_30(30, "子级（含本身）", "RangeEnum_3"),
    VALUE_40(40, "所有下级", "RangeEnum_4"),
    VALUE_60(60, "所有明细", "RangeEnum_5"),
    VALUE_90(90, "成员及所有下级", "RangeEnum_1");

    private final int value;
    private final String name;
    private final String resId;

    RangeEnum(int value, String name, String resId) {
        this.value = value;
        this.name = name;
        this.resId = resId;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        // The Chinese name is the fallback text; resId selects the localized string from the
        // epm-eb-formplugin resources.
        return ResManager.loadKDString(name, resId, "epm-eb-formplugin");
    }
}
