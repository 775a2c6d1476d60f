/*
 * Abstract base for task tree nodes, holding an id and a name, with subclasses deciding how
 * children are stored and reported.
 */
package kd.epm.eb.formplugin.task.process.pojo;

/**
 * 任务树节点：id 与名称；下级节点由子类维护
 */
public abstract class TreeNode {

    private Long id;
    private String name;

    public TreeNode() {
    }

    public TreeNode(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Each subclass defines where the child goes.
     */
    public abstract void addChildNode(TreeNode childNode);

    /**
     * Tells callers whether any child has been added.
     */
    public abstract boolean hasChild();
}
