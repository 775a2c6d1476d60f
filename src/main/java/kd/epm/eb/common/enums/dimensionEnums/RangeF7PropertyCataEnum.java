/*
 * Tells a range selection whether its items are members or property values, carried as the string
 * index "1" or "2".
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 范围选择的对象类别：成员（1）或属性值（2）
 */
public enum RangeF7PropertyCataEnum {
    Member("1"),
    Property("2");

    private final String index;

    RangeF7PropertyCataEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
