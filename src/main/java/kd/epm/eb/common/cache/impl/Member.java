/*
 * Node of one member tree: identity and flags are fixed at construction, while parent, children,
 * longNumber and level are package fields written by View.build and View.index. Each View holds
 * its own Member objects, so one member has a separate node per view.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * 维度成员缓存：所在树（维度或视图）中的上级、下级、长编码与级次
 */
public class Member extends BaseCache {
    private static final long serialVersionUID = 1L;

    /** 成员来源：分析视图 */
    private static final String SOURCE_ANALYZE_VIEW = "1";

    private final Dimension dimension;
    private final boolean disable;
    private final String memberSource;
    private final Long datasetId;
    /**
     * Null for roots; set only by View.build.
     */
    Member parent;
    final List<Member> children = new ArrayList<>();
    /**
     * Null until the owning view indexes this node.
     */
    String longNumber;
    int level;

    Member(Long id, String number, String name, Dimension dimension, boolean disable, String memberSource, Long datasetId) {
        super(id, number, name);
        this.dimension = dimension;
        this.disable = disable;
        this.memberSource = memberSource;
        this.datasetId = datasetId;
    }

    /**
     * 同一成员在视图树中的副本
     */
    Member copy() {
        // The copy starts with no parent, children, long number or level; the view's build fills
        // them.
        return new Member(getId(), getNumber(), getName(), dimension, disable, memberSource, datasetId);
    }

    public Dimension getDimension() {
        return dimension;
    }

    /**
     * 长编码：自根至本成员的编码，以 ! 连接
     */
    public String getLongNumber() {
        return longNumber;
    }

    /**
     * 级次：根为 1
     */
    public int getLevel() {
        return level;
    }

    /**
     * Also true before build has linked any children.
     */
    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isDisable() {
        return disable;
    }

    /**
     * 是否分析视图生成的成员
     */
    public boolean isAnalyzeMember() {
        return SOURCE_ANALYZE_VIEW.equals(memberSource);
    }

    /**
     * 直接下级
     */
    public List<Member> getChildren() {
        // The live list, so changes to it alter the tree.
        return children;
    }

    Long getDatasetId() {
        return datasetId;
    }
}
