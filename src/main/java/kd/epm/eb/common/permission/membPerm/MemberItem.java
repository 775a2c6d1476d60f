/*
 * Holds one value to check, with its id: a dimension member, or a property value when member is
 * false.
 */
package kd.epm.eb.common.permission.membPerm;

/**
 * 权限校验的对象：维度成员，或属性值
 */
public class MemberItem {

    private final boolean member;
    private final Long id;

    public MemberItem(boolean isMember, Long id) {
        this.member = isMember;
        this.id = id;
    }

    public boolean isMember() {
        return member;
    }

    public Long getId() {
        return id;
    }
}
