/*
 * Resource kinds that reference members, each with the type code written on reference records and
 * used to remove one kind's references.
 */
package kd.epm.eb.common.enums.memberQuote;

/**
 * 引用成员的资源类型：类型编码记在成员引用记录上，按它删除某类资源的引用
 */
public enum MemberQuoteResourceEnum {
    APPROVE_TYPE("approvetype"),
    DataLock("datalock");

    private final String type;

    MemberQuoteResourceEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
