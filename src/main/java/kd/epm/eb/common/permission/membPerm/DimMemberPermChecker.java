/*
 * Checks a set of dimension members against the members allowed for each dimension.
 */
package kd.epm.eb.common.permission.membPerm;

import java.util.Map;
import java.util.Set;

/**
 * 维度成员权限校验：各维度有权限的成员，维度不受控制时为空
 */
public class DimMemberPermChecker {

    private final Map<String, Set<Long>> permMembIds;

    public DimMemberPermChecker(Map<String, Set<Long>> permMembIds) {
        this.permMembIds = permMembIds;
    }

    /**
     * 给出的各维度成员（维度编码 → 成员）是否都有权限；受控制的维度上属性值没有权限
     */
    public boolean check(Map<String, MemberItem> items) {
        for (Map.Entry<String, MemberItem> item : items.entrySet()) {
            Set<Long> ids = permMembIds.get(item.getKey());
            // A dimension that is missing from the map passes. On a dimension that is present, a
            // member outside the set fails. For example, with allowed {1, 2}, member 3 gives
            // false, and an empty item map gives true.
            if (ids != null && !(item.getValue().isMember() && ids.contains(item.getValue().getId()))) {
                return false;
            }
        }
        return true;
    }
}
