/*
 * Member ranges, each with a stored index, a number used as a suffix on member numbers in
 * formulas, and a name localized when read.
 */
package kd.epm.eb.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 成员范围：序号（存入范围字段、供取成员时使用）、编码（公式中成员编码的后缀）及名称
 */
public enum RangeEnum {
    /**
     * The stored values are the indexes 10 and 90, not the ordinals, so changing an index changes
     * what is read back from storage.
     */
    ONLY(10, "Only", "仅成员", "RangeEnum_0"),
    ALL(90, "All", "成员及所有下级", "RangeEnum_1");

    private final int index;
    private final String number;
    private final String name;
    private final String resId;

    RangeEnum(int index, String number, String name, String resId) {
        this.index = index;
        this.number = number;
        this.name = name;
        this.resId = resId;
    }

    public int getIndex() {
        return index;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return ResManager.loadKDString(name, resId, "epm-eb-formplugin");
    }

    /**
     * 按编码取范围（不区分大小写）；不认识的编码为 null
     */
    public static RangeEnum getRangeByNumber(String number) {
        // Comparison ignores case, so both "all" and "ALL" give ALL (index 90); null never matches
        // and yields null.
        for (RangeEnum range : values()) {
            if (range.number.equalsIgnoreCase(number)) {
                return range;
            }
        }
        return null;
    }
}
