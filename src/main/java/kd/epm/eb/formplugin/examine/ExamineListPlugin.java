/*
 * Filters a bill list by the node picked in a left-hand category tree. The tree root is kept as
 * JSON in the page cache under LEFT_TREE, and the clicked node id under CLICK_NODE_ID. Subclasses
 * build the tree, supply the root and rebuild the page. examineGroupTabFilter reads both cached
 * values and adds one QFilter to the list's filter event, so the clicked node must be cached
 * before the list reloads.
 */
package kd.epm.eb.formplugin.examine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.utils.EpmTreeUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.formplugin.AbstractListPlugin;
import kd.epm.eb.formplugin.sonmodel.helper.MainSubModelCacheHelper;

/**
 * 勾稽关系（检查规则）列表基类：左树为检查分类（根分类 → 业务模型 → 分类），按所点节点过滤列表
 */
public abstract class ExamineListPlugin extends AbstractListPlugin implements CreateListDataProviderListener, TreeNodeClickListener {

    protected static final String BILL_LIST = "billlistap";
    /**
     * Page-cache key for the root node's JSON, written by putLeftRootToCache.
     */
    protected static final String LEFT_TREE = "lefttree";
    /**
     * Page-cache key for the id of the last clicked node; with no entry, the list is not filtered.
     */
    protected static final String CLICK_NODE_ID = "clickNodeId";

    protected abstract TreeView getLeftTreeView();

    /**
     * 左树根节点（页面缓存）
     */
    protected abstract TreeNode getLeftTreeViewRootNode();

    /**
     * 打开页面时所用的体系，空为无
     */
    protected abstract Long getModelIdAfterCreateNewData();

    /**
     * 重建左树并刷新列表
     */
    protected abstract void pageRefresh();

    @Override
    public void initialize() {
        super.initialize();
        // Registers this plugin with the list so it receives the callback when the list's data
        // provider is created.
        getBillList().addCreateListDataProviderListener(this);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener, String treeKey) {
        TreeView treeView = getControl(treeKey);
        treeView.addTreeNodeClickListener(listener);
    }

    public BillList getBillList() {
        return getControl(BILL_LIST);
    }

    public void initBillList() {
        getBillList().refresh();
    }

    /**
     * 表头所选体系，未选时为当前体系
     */
    public Long getCurModelId() {
        Long modelId = IDUtils.toLong(getModel().getValue("model"));
        // Falls back to getModelId() when IDUtils.isNull treats the header value as empty.
        return IDUtils.isNull(modelId) ? getModelId() : modelId;
    }

    public IModelCacheHelper getIModelCacheHelper() {
        // Keyed by getModelId(), not getCurModelId(), so a model chosen in the header does not
        // change which cache is returned.
        return ModelCacheContext.getOrCreate(getModelId());
    }

    /**
     * 列表选择缓存：存于主子模型页面（父页面）的缓存，按本列表页面区分
     */
    public MainSubModelCacheHelper getMainSubModelCacheHelper() {
        IFormView parent = getView().getParentView();
        // Without a parent view, the plugin's own page cache is used. The form id keeps entries of
        // different list pages apart when they share one parent cache.
        return new MainSubModelCacheHelper(parent == null ? getPageCache() : parent.getPageCache(),
                getView().getFormShowParameter().getFormId());
    }

    public void spreadAllNode(TreeNode node) {
        EpmTreeUtils.spreadAllNode(node);
    }

    /**
     * 左树根节点以 JSON 存入页面缓存；refresh 时同时重画左树
     */
    public void putLeftRootToCache(TreeNode root, boolean refresh) {
        // Written even when refresh is false, so a later filter sees the new root.
        getPageCache().put(LEFT_TREE, SerializationUtils.toJsonString(root));
        if (refresh) {
            TreeView treeView = getLeftTreeView();
            // Old nodes are removed first so the redrawn tree holds only the new root.
            treeView.deleteAllNodes();
            treeView.addNode(root);
        }
    }

    /**
     * 所点节点存入页面缓存；refresh 时同时刷新列表
     */
    public void putClickNodeToCache(String nodeId, boolean refresh) {
        // Stored even without refresh; it takes effect on the list's next load.
        getPageCache().put(CLICK_NODE_ID, nodeId);
        if (refresh) {
            initBillList();
        }
    }

    /**
     * 按所点节点过滤：根节点不过滤，业务模型节点按业务模型，分类节点按该分类及其下级分类
     */
    protected void examineGroupTabFilter(SetFilterEvent e) {
        String nodeId = getPageCache().get(CLICK_NODE_ID);
        TreeNode root = getLeftTreeViewRootNode();
        // No filter is added when nothing was clicked, no root exists, or the root itself was
        // clicked, so all rows are listed.
        if (nodeId == null || root == null || nodeId.equals(root.getId())) {
            return;
        }
        TreeNode node = root.getTreeNode(nodeId, 20);
        // An id that is not in the current tree, for example after a rebuild, leaves the list
        // unfiltered.
        if (node == null) {
            return;
        }
        Map<?, ?> data = (Map<?, ?>) node.getData();
        // String.valueOf lets both an Integer 2 and a String "2" match a business-model node.
        if ("2".equals(String.valueOf(data.get("level")))) {
            e.getQFilters().add(new QFilter("businessmodel", "=", IDUtils.toLong(data.get("businessModelId"))));
            return;
        }
        // Example: clicking category 100, with children 101 and 102 and with 103 under 102, gives
        // category in (100, 101, 102, 103).
        List<Long> categoryIds = new ArrayList<>(16);
        collectIds(node, categoryIds);
        e.getQFilters().add(new QFilter("category", "in", categoryIds));
    }

    /**
     * Depth-first, adding each node before its children; a null children list ends that branch.
     */
    private void collectIds(TreeNode node, List<Long> ids) {
        ids.add(IDUtils.toLong(node.getId()));
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> collectIds(child, ids));
        }
    }
}
