/*
 * Expands the root of a tree control.
 */
package kd.epm.eb.formplugin.utils;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;

/**
 * 树控件工具
 */
public class TreeUtils {

    /**
     * 展开根节点
     */
    public static void expandRoot(TreeView treeView, TreeNode root) {
        treeView.expand(root.getId());
    }
}
