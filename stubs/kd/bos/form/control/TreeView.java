// Stands in for the platform's TreeView: a tree of nodes, the focused node, the ticked nodes.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.mvc.form.FormView;

/**
 * Keeps each node passed to it, with its descendants, in an id index, and a separate ordered map
 * of ticked nodes; ticking or clearing by id walks the indexed node's children recursively, while
 * unCheckNodeWithoutChild removes one entry only. A ticked id that was never indexed still gets an
 * entry, with empty parentid, null text and isParent false. Expand and collapse only print.
 * TreeState is an inner view over the live fields: its list getters return new lists, and the
 * selected ones equal the checked ones.
 */
public class TreeView extends Control {
    /** Every node the tree shows, by id. */
    private final Map<String, TreeNode> nodes = new HashMap<>();
    /** The ticked nodes, by id, as the platform hands them to plugins. */
    private final Map<String, Map<String, Object>> checked = new LinkedHashMap<>();
    private String focusNodeId;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        addListener(TreeNodeClickListener.class, listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        addListener(TreeNodeCheckListener.class, listener);
    }

    public void addNode(TreeNode node) {
        index(node);
        FormView.print("tree " + key + ": node " + node.getId() + " " + node.getText());
    }

    public void updateNode(TreeNode node) {
        index(node);
    }

    private void index(TreeNode node) {
        nodes.put(node.getId(), node);
        if (node.getChildren() != null) {
            node.getChildren().forEach(this::index);
        }
    }

    public void deleteAllNodes() {
        nodes.clear();
        checked.clear();
        focusNodeId = null;
        FormView.print("tree " + key + ": cleared");
    }

    public void focusNode(TreeNode node) {
        focusNodeId = node.getId();
        FormView.print("tree " + key + ": focus " + node.getId() + " " + node.getText());
    }

    public void expand(String nodeId) {
        FormView.print("tree " + key + ": expand " + nodeId);
    }

    public void collapse(String nodeId) {
        FormView.print("tree " + key + ": collapse " + nodeId);
    }

    /** Ticks the node and those below it. */
    public void checkNode(TreeNode node) {
        index(node);
        check(node.getId(), true);
        FormView.print("tree " + key + ": check " + node.getId());
    }

    public void checkNodes(List<TreeNode> list) {
        List<String> ids = new ArrayList<>();
        for (TreeNode node : list) {
            index(node);
            check(node.getId(), true);
            ids.add(node.getId());
        }
        FormView.print("tree " + key + ": check " + String.join(",", ids));
    }

    /** Clears the node's tick and those below it. */
    public void uncheckNode(String nodeId) {
        check(nodeId, false);
        FormView.print("tree " + key + ": uncheck " + nodeId);
    }

    public void uncheckNodes(List<String> ids) {
        ids.forEach(id -> check(id, false));
        FormView.print("tree " + key + ": uncheck " + String.join(",", ids));
    }

    public void unCheckNodeWithoutChild(String nodeId) {
        checked.remove(nodeId);
        FormView.print("tree " + key + ": uncheck " + nodeId + " only");
    }

    private void check(String nodeId, boolean tick) {
        TreeNode node = nodes.get(nodeId);
        if (tick) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", nodeId);
            map.put("parentid", node == null || node.getParentid() == null ? "" : node.getParentid());
            map.put("text", node == null ? null : node.getText());
            map.put("isParent", node != null && node.getChildren() != null && !node.getChildren().isEmpty());
            checked.put(nodeId, map);
        } else {
            checked.remove(nodeId);
        }
        if (node != null && node.getChildren() != null) {
            node.getChildren().forEach(child -> check(child.getId(), tick));
        }
    }

    public TreeState getTreeState() {
        return new TreeState();
    }

    /** A person clicks a node: it gets the focus. */
    public void fireNodeClick(String nodeId) {
        TreeNode node = nodes.get(nodeId);
        focusNodeId = nodeId;
        for (TreeNodeClickListener l : listeners(TreeNodeClickListener.class)) {
            l.treeNodeClick(new TreeNodeEvent(this, node == null ? null : node.getParentid(), nodeId));
        }
    }

    /** A person ticks (or clears) nodes, and those below them. */
    public void fireNodeCheck(boolean tick, String... nodeIds) {
        for (String id : nodeIds) {
            check(id, tick);
        }
        for (TreeNodeCheckListener l : listeners(TreeNodeCheckListener.class)) {
            l.treeNodeCheck(new TreeNodeCheckEvent(this));
        }
    }

    /** What the tree holds of a person's choice; in a tree with ticks the selected nodes are the ticked ones. */
    public class TreeState {
        public String getFocusNodeId() {
            return focusNodeId;
        }

        public List<Map<String, Object>> getCheckedNodes() {
            List<Map<String, Object>> list = new ArrayList<>();
            checked.values().forEach(m -> list.add(new HashMap<>(m)));
            return list;
        }

        public List<String> getCheckedNodeIds() {
            return new ArrayList<>(checked.keySet());
        }

        public List<Map<String, Object>> getSelectedNodes() {
            return getCheckedNodes();
        }

        public List<String> getSelectedNodeId() {
            return getCheckedNodeIds();
        }
    }
}
