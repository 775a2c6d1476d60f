/*
 * Marks a tree node and all of its descendants as opened, recursing once per node.
 */
package kd.epm.eb.common.utils;

import kd.bos.entity.tree.TreeNode;

/**
 * 树工具类
 */
public class EpmTreeUtils {

    /**
     * 展开节点及其所有下级
     */
    public static void spreadAllNode(TreeNode node) {
        node.setIsOpened(true);
        // Leaves have null or empty child lists, and both end the recursion; recursion depth
        // equals tree depth.
        if (node.getChildren() != null) {
            node.getChildren().forEach(EpmTreeUtils::spreadAllNode);
        }
    }

}
