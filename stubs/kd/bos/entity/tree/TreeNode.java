// Stands in for the platform's TreeNode: a node of a tree control, with its children; a bean that JSON and Java serialization keep.
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeNode implements Serializable {
    private static final long serialVersionUID = 1L;
    private String parentid;
    private String id;
    private String text;
    private List<TreeNode> children;
    private Object data;
    private boolean isOpened;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public void addChildren(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            addChild(node);
        }
    }

    public TreeNode getTreeNode(String nodeId) {
        return getTreeNode(nodeId, Integer.MAX_VALUE);
    }

    /** This node or the one below it, at most maxLevel levels down, whose id is nodeId; else null. */
    public TreeNode getTreeNode(String nodeId, int maxLevel) {
        if (nodeId != null && nodeId.equals(id)) {
            return this;
        }
        if (children != null && maxLevel > 0) {
            for (TreeNode child : children) {
                TreeNode found = child.getTreeNode(nodeId, maxLevel - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds to result this node and those below it, at most maxLevel levels down, whose text holds the given text. */
    public void getTreeNodeListByText(List<TreeNode> result, String searchText, int maxLevel) {
        if (text != null && searchText != null && text.toLowerCase().contains(searchText.toLowerCase())) {
            result.add(this);
        }
        if (children != null && maxLevel > 0) {
            for (TreeNode child : children) {
                child.getTreeNodeListByText(result, searchText, maxLevel - 1);
            }
        }
    }
}
