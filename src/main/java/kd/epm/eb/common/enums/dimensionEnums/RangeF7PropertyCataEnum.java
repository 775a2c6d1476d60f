package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 范围选择的对象类别：成员（0）或属性值（1）
 */
public enum RangeF7PropertyCataEnum {
    Member("0"),
    Property("1");

    private final String index;

    RangeF7PropertyCataEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
