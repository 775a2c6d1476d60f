/*
 * Holds one node of a reminder tree built from organization categories and organizations, with a
 * task count, executor entries and child nodes. Children are attached through addChildNode, and
 * the tree is read back by a depth-first search on id or by a pre-order walk with a callback. The
 * single-letter accessors define the JSON keys. The long-named accessors share the same fields but
 * are excluded from fastjson in both directions, so each value is written once, under a short key.
 */
package kd.epm.eb.formplugin.task.process.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * @Description 催办提醒：组织分类+组织树 节点
 */
public class TaskRemindTreeNode extends TreeNode {
    private int taskCount;

    private List<TaskRemindTreeNode> children;

    private List<Integer> executorList;

    // 任务组织执行人id
    private List<Long> executorIds;

    public TaskRemindTreeNode() {
    }

    public TaskRemindTreeNode(Long id, String nodeName) {
        super(id, nodeName);
    }

    // 短属性名的访问器用于精简序列化后的JSON
    public Long getI() {
        return super.getId();
    }

    public void setI(Long i) {
        super.setId(i);
    }

    public int getD() {
        return taskCount;
    }

    public void setD(int d) {
        this.taskCount = d;
    }

    public List<TaskRemindTreeNode> getC() {
        return children;
    }

    public void setC(List<TaskRemindTreeNode> c) {
        this.children = c;
    }

    public List<Integer> getE() {
        return executorList;
    }

    public void setE(List<Integer> e) {
        this.executorList = e;
    }

    /**
     * Excluded so the count is not serialized a second time next to the d key.
     */
    @JSONField(serialize = false, deserialize = false)
    public int getTaskCount() {
        return getD();
    }

    @JSONField(serialize = false, deserialize = false)
    public void setTaskCount(int taskCount) {
        setD(taskCount);
    }

    @JSONField(serialize = false, deserialize = false)
    public List<TaskRemindTreeNode> getChildren() {
        return getC();
    }

    @JSONField(serialize = false, deserialize = false)
    public void setChildren(List<TaskRemindTreeNode> children) {
        setC(children);
    }

    @JSONField(serialize = false, deserialize = false)
    public List<Integer> getExecutor() {
        return getE();
    }

    @JSONField(serialize = false, deserialize = false)
    public void setExecutor(List<Integer> executor) {
        setE(executor);
    }

    /**
     * executorIds has no short-named accessor and both of its accessors are excluded, so it does
     * not travel through fastjson and must be set again after parsing.
     */
    @JSONField(serialize = false, deserialize = false)
    public void setExecutorIds(List<Long> executorIds) {
        this.executorIds = executorIds;
    }

    @JSONField(serialize = false, deserialize = false)
    public List<Long> getExecutorIds() {
        return executorIds;
    }

    @Override
    public void addChildNode(TreeNode childNode) {
        if (null != childNode) {
            TaskRemindTreeNode child = (TaskRemindTreeNode) childNode;
            if (this.children == null) {
                this.children = new LinkedList<>();
            }
            children.add(child);
        }
    }

    @Override
    public boolean hasChild() {
        return children != null && children.size() > 0;
    }

    public TaskRemindTreeNode getChildNode(Long nodeId) {
        // Searches only descendants, depth-first in pre-order, so this node's own id never
        // matches; the first hit in child order wins.
        if (!hasChild()) return null;

        for (TaskRemindTreeNode child : children) {
            // A child with a null id throws a NullPointerException here, while a null nodeId
            // simply never matches.
            if (child.getId().equals(nodeId)) {
                return child;
            }
            TaskRemindTreeNode result = child.getChildNode(nodeId);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public void iterate(Consumer<TaskRemindTreeNode> callback) {
        // The callback sees each parent before any of its descendants.
        callback.accept(this);
        if (this.hasChild()) {
            for (TaskRemindTreeNode child : getChildren()) {
                child.iterate(callback);
            }
        }
    }
}
