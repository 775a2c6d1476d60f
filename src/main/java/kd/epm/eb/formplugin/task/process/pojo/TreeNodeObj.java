/*
 * Models a directory tree whose nodes carry per-status task counts, a date range, an extra id and
 * an arbitrary sort key. Nodes are linked both ways when added through addChildNode, which appends
 * the child and points the child's parent back at this node. By contrast, setChildNodes and
 * setParentNode replace one side of the link without updating the other. iterate walks the tree in
 * pre-order, and getAllCount totals the status counters of a single node.
 */
package kd.epm.eb.formplugin.task.process.pojo;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * @Description 树型目录
 */
public class TreeNodeObj extends TreeNode {
    private TreeNodeObj parentNode;

    private List<TreeNodeObj> childNodes;

    private int submitted;//已填报数

    private int notStart;//未启动数

    private int starting;//填报中

    private int audited;//审批完成

    private int overdue;//逾期

    private int readOnly;//只读

    private int inComplete;//未完成

    private Date beginDate;

    private Date endDate;

    private Long extraId;

    private Object sortObj;

    public Object getSortObj() {
        return sortObj;
    }

    public void setSortObj(Object sortObj) {
        this.sortObj = sortObj;
    }

    public TreeNodeObj() {
    }

    public TreeNodeObj(String name, Long id) {
        super(id, name);
    }

    @Override
    public void addChildNode(TreeNode childNode) {
        if (null != childNode) {
            TreeNodeObj child = (TreeNodeObj) childNode;
            if (this.childNodes == null) {
                this.childNodes = new LinkedList<>();
            }
            childNodes.add(child);
            child.parentNode = this;
        }
    }

    public TreeNodeObj getParentNode() {
        return parentNode;
    }

    public void setParentNode(TreeNodeObj parentNode) {
        this.parentNode = parentNode;
    }

    public List<TreeNodeObj> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<TreeNodeObj> childNodes) {
        this.childNodes = childNodes;
    }

    public int getSubmitted() {
        return submitted;
    }

    public void setSubmitted(int submitted) {
        this.submitted = submitted;
    }

    public int getNotStart() {
        return notStart;
    }

    public void setNotStart(int notStart) {
        this.notStart = notStart;
    }

    public int getStarting() {
        return starting;
    }

    public void setStarting(int starting) {
        this.starting = starting;
    }

    public int getAudited() {
        return audited;
    }

    public void setAudited(int audited) {
        this.audited = audited;
    }

    public int getOverdue() {
        return overdue;
    }

    public void setOverdue(int overdue) {
        this.overdue = overdue;
    }

    public int getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getExtraId() {
        return extraId;
    }

    public void setExtraId(Long extraId) {
        this.extraId = extraId;
    }

    public void iterate(Consumer<TreeNodeObj> callback) {
        // Pre-order: the callback runs on this node first, then recursively on each child in list
        // order.
        callback.accept(this);
        if (this.hasChild()) {
            for (TreeNodeObj child : getChildNodes()) {
                child.iterate(callback);
            }
        }
    }

    @Override
    public boolean hasChild() {
        // Also guards iterate against a null or empty child list.
        return childNodes != null && childNodes.size() > 0;
    }

    public int getInComplete() {
        return inComplete;
    }

    public void setInComplete(int inComplete) {
        this.inComplete = inComplete;
    }

    /**
     * Sums six counters and leaves out overdue. For example, notStart 2, starting 3, submitted 1
     * and the rest 0 give 6. The total covers this node only and does not add its children's
     * counts.
     */
    public int getAllCount() {
        return notStart+starting+submitted+inComplete+audited+readOnly;
    }
}
