/*
 * Chooses how a tree node is labelled from a stored value, and builds the label text.
 */
package kd.epm.eb.common.enums;

/**
 * 树节点显示方式：编码、名称、名称及编码
 */
public enum ShowTypeEnum {
    NUMBER("1"),
    NAME("2"),
    NAME_NUMBER("3");

    private final String value;

    ShowTypeEnum(String value) {
        this.value = value;
    }

    /**
     * 按值取显示方式；不认识的值为名称
     */
    public static ShowTypeEnum getShowTypeByValue(String value) {
        for (ShowTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        // An unknown or null value falls back to NAME instead of returning null.
        return NAME;
    }

    /**
     * 节点文本
     */
    public String text(String number, String name) {
        if (this == NUMBER) {
            return number;
        }
        // For NAME_NUMBER, the number "A01" and the name "Cash" give "Cash(A01)".
        return this == NAME ? name : name + "(" + number + ")";
    }
}
