/*
 * Member source values stored in a member's membersource field; only ANALYZE_VIEW, with "1", is
 * declared.
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 成员来源：序号为成员 membersource 字段的值
 */
public enum MemberSourceEnum {
    ANALYZE_VIEW("1");

    private final String index;

    MemberSourceEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
