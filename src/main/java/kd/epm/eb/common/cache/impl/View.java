/*
 * Indexed member tree for either a dimension's own members or one view. build links each row to
 * its parent by row id, then index walks each root depth-first to fill long number and level and
 * to register members by id, by number and in pre-order. Lookups only read these maps, so build
 * must run before any getMember.
 */
package kd.epm.eb.common.cache.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 成员树：维度自身的成员树，或一个维度视图（eb_dimensionview）的成员树
 */
public class View implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Long id;
    private final Long parentId;
    private final boolean sysView;
    /**
     * On a duplicate id or number the node visited later in pre-order replaces the earlier one
     * here, while members keeps both.
     */
    private final Map<Long, Member> byId = new HashMap<>(16);
    private final Map<String, Member> byNumber = new HashMap<>(16);
    private final List<Member> members = new ArrayList<>(16);

    View(Long id, Long parentId, boolean sysView) {
        this.id = id;
        this.parentId = parentId;
        this.sysView = sysView;
    }

    /**
     * 视图是否系统视图，即成员就是维度自身的成员树
     */
    public static boolean checkHasSysView(DynamicObject view) {
        // Reads the issysview field of a view data row.
        return view.getBoolean("issysview");
    }

    /**
     * 按行挂上级并编长编码、级次；rows、rowIds、parentRowIds 一一对应，已按 dseq 排序
     */
    void build(List<Member> rows, List<Long> rowIds, List<Long> parentRowIds) {
        // Row id to member, so a child finds its parent through the parent row id it carries; a
        // repeated row id keeps the last member.
        Map<Long, Member> byRow = new HashMap<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            byRow.put(rowIds.get(i), rows.get(i));
        }
        List<Member> roots = new ArrayList<>(4);
        for (int i = 0; i < rows.size(); i++) {
            Member member = rows.get(i);
            Member parent = byRow.get(parentRowIds.get(i));
            // A missing parent row or a self-reference makes the member a root.
            if (parent == null || parent == member) {
                roots.add(member);
            } else {
                member.parent = parent;
                // Children are appended in row order, which callers supply in dseq order.
                parent.children.add(member);
            }
        }
        for (Member root : roots) {
            index(root);
        }
    }

    private void index(Member member) {
        Member parent = member.parent;
        // The parent is indexed before its children, so its long number is ready; e.g. root A,
        // child B, grandchild C give A, A!B, A!B!C with levels 1, 2, 3.
        member.longNumber = parent == null ? member.getNumber() : parent.longNumber + "!" + member.getNumber();
        member.level = parent == null ? 1 : parent.level + 1;
        byId.put(member.getId(), member);
        byNumber.put(member.getNumber(), member);
        // Pre-order: parents precede their descendants.
        members.add(member);
        for (Member child : member.children) {
            index(child);
        }
    }

    Long getId() {
        return id;
    }

    Long getParentId() {
        return parentId;
    }

    boolean isSysView() {
        return sysView;
    }

    Member getMember(Long memberId) {
        return byId.get(memberId);
    }

    Member getMember(String number) {
        return byNumber.get(number);
    }

    /**
     * 全部成员，先上级后下级
     */
    List<Member> getMembers() {
        return members;
    }
}
