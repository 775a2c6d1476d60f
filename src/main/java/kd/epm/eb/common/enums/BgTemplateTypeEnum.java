/*
 * Budget template types, each carrying the string number under which it is stored.
 */
package kd.epm.eb.common.enums;

/**
 * 预算模板类型
 */
public enum BgTemplateTypeEnum {
    EBFIX("1"),
    DYNAMIC("2");

    private final String number;

    BgTemplateTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
