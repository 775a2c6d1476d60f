/*
 * Helper for searching lazy-tree node hierarchies.
 */
package kd.epm.eb.common.lazytree;

/**
 * 懒加载树工具类
 */
public class LazyTreeUtils {

    /**
     * 在子树中按 id 找节点（含根），找不到返回 null
     */
    public static ITreeNode getChildNodeByNodeId(Long id, ITreeNode root) {
        // A null id or a null root yields null rather than an exception.
        if (root == null || id == null) {
            return null;
        }
        if (id.equals(root.getId())) {
            return root;
        }
        if (root.getChildren() != null) {
            // The search is depth-first and pre-order, so the first match down the earliest branch
            // wins; each child is cast to ITreeNode.
            for (Object child : root.getChildren()) {
                ITreeNode found = getChildNodeByNodeId(id, (ITreeNode) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
