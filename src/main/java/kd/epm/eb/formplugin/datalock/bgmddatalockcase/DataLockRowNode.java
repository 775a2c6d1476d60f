/*
 * Models one row of the lock grid as a tree node with an id, a parent id, a parent reference, a
 * display name and number, the locked period keys and the child nodes. LazyTreeHandler casts nodes
 * to this type to fill rows and follows getParent up to the root. The parent id, the parent
 * reference and the child list are set independently, so callers must keep them consistent.
 */
package kd.epm.eb.formplugin.datalock.bgmddatalockcase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.epm.eb.common.lazytree.ITreeNode;

public class DataLockRowNode implements ITreeNode<DataLockRowNode> {
    private Long id;
    private Integer rowIndex;
    /**
     * Defaults to 0, so a node never given a parent reports 0 from getParentId. After
     * setParentId(null), getParentId throws on unboxing.
     */
    private Long parentId = 0L;
    private DataLockRowNode parent;
    private String entityName;
    private String entityNumber;
    /**
     * A set, so a period added twice is stored once. Each entry is later looked up as a grid
     * column.
     */
    private Set<String> lockPeriods = new HashSet<>(16);
    private List<DataLockRowNode> children = new ArrayList<>(16);

    public Integer getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(Integer rowIndex) {
        this.rowIndex = rowIndex;
    }

    public DataLockRowNode getParent() {
        return parent;
    }

    public void setParent(DataLockRowNode parent) {
        this.parent = parent;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * Returns the live set, so changes made by the caller alter this node's locks directly.
     */
    public Set<String> getLockPeriods() {
        return lockPeriods;
    }

    public void setLockPeriods(Set<String> lockPeriods) {
        this.lockPeriods = lockPeriods;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    @Override
    public List<DataLockRowNode> getChildren() {
        return children;
    }

    /**
     * True when there are no children. After setChildren(null), this throws.
     */
    public boolean isLeaf(){
        return children.isEmpty();
    }

    public void setChildren(List<DataLockRowNode> children) {
        this.children = children;
    }

    /**
     * Only appends the child; it does not set the child's parent or parentId.
     */
    public void addChild(DataLockRowNode rowNode) {
        children.add(rowNode);
    }
}
