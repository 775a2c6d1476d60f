/*
 * Holds the nodes a tree search matched and a cursor over them, which moves through next(step) for
 * previous and next navigation.
 */
package kd.epm.eb.formplugin.templateperm.vo;

import java.io.Serializable;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * 树搜索结果：命中的节点及当前位置，供上一条、下一条切换
 */
public class SearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<TreeNode> nodes;
    /**
     * Starts before the first node, so the first next(1) returns nodes.get(0).
     */
    private int index = -1;

    public SearchResult(List<TreeNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * 位置移动 step（1 下一条，-1 上一条）后的节点；越过首尾时为空，位置不变
     */
    public TreeNode next(int step) {
        // Example with two nodes: from -1, next(1) gives index 0; next(-1) then targets -1 and
        // returns null while index stays at 0.
        int target = index + step;
        if (target < 0 || target >= nodes.size()) {
            return null;
        }
        index = target;
        return nodes.get(target);
    }
}
