/*
 * Drives a list page of business rule sets for a main or sub model: a left tree of template
 * catalogs and templates narrows the bill list, and a click on a rule's number opens that rule in
 * a new tab. The tree is stored as JSON in the page cache, and the clicked node is cached
 * separately so that setFilter can rebuild the id filter on every list load. setFilter limits rows
 * to the source model, then either to rule sets linked to the templates under the clicked node or
 * to rule sets of the datasets of the passed business models. A custom list data provider reads
 * all matching rows, saves the total in the page cache for getRealCount, and cuts the list down to
 * the requested page itself.
 */
package kd.epm.eb.formplugin.sonmodel;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.orm.EbBizruleset;
import kd.epm.eb.common.permission.EBPermission;
import kd.epm.eb.common.rule.edit.OpenRulePojo;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.base.DbUtils;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.common.utils.base.OrmBuilder;
import kd.epm.eb.common.utils.base.StrUtils;
import kd.epm.eb.formplugin.dataModelTrans.part.DataModelThread;
import kd.epm.eb.formplugin.sonmodel.service.MainSubModelService;
import kd.epm.eb.formplugin.sonmodel.sync.service.BgmdMainSubModelSyncService;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Registered as tree click listener, list hyperlink listener and list data provider factory, so
 * one instance handles the tree, the list and the rule links.
 */
public class MainSubModelBizrulePlugin extends MainSubAbstractListPlugin
        implements TreeNodeClickListener, EBPermission, CreateListDataProviderListener {

    private static final Log log = LogFactory.getLog(MainSubModelBizrulePlugin.class);

    /**
     * Control key of the bill list, used to attach both the provider listener in initialize and
     * the hyperlink listener in registerListener.
     */
    private static final String BILLLISTKEY = "billlistap";

    private static final String TREE_VIEW_AP = "treeviewap";

    protected static final String MODEL_KEY = "model";

    /**
     * Page cache key holding the whole left tree as JSON; treeNodeClick and
     * getLeftTreeViewRootNode read it back.
     */
    private static final String LEFT_TREE = "lefttree";


    @Override
    public void initialize() {
        super.initialize();
        // Attaching the provider listener lets createListDataProvider replace the default list
        // data provider with the paging provider below.
        BillList billList = this.getControl(BILLLISTKEY);
        billList.addCreateListDataProviderListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView leftTree = this.getControl(TREE_VIEW_AP);
        leftTree.addTreeNodeClickListener(this);

        BillList billList = this.getControl(BILLLISTKEY);
        billList.addHyperClickListener(this);
    }

    @Override
    protected TreeView getLeftTreeView() {
        return this.getControl(TREE_VIEW_AP);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Every list load is first restricted to the source model returned by getModelId.
        e.getQFilters().add(new QFilter(MODEL_KEY, QCP.equals,this.getModelId()));

        // With no cached node, only the model filter is added here, and the rulebatch filter
        // further down is skipped as well.
        TreeNode currentNode = getClickNodeFromCache();
        if(currentNode != null){
            log.info("currentNode:" + SerializationUtils.toJsonString(currentNode));
            String id = currentNode.getParentid();
            // A node whose parent id is not "0" goes down the template branch: the ids of nodes
            // with data type "1" in its subtree, itself included, are mapped to rule set ids.
            if(!"0".equals(id)){
                List<Long> bizrulesetIds = new ArrayList<>(16);
                Set<String> templateIds = new LinkedHashSet<>();
                getAllChildrenIds(templateIds, currentNode);
                // Template ids are parsed as longs, so every collected id must be numeric or
                // parseLong throws.
                Set<Long> collect = templateIds.stream().mapToLong(Long::parseLong).boxed().collect(Collectors.toSet());
                ConcurrentHashMap<Long, List<Long>> tempRules = DataModelThread.getInstance().getBizByTemplate(collect);
                for (Map.Entry<Long, List<Long>> entry : tempRules.entrySet()) {
                    bizrulesetIds.addAll(entry.getValue());
                }
                // When no template lies under the node, bizrulesetIds stays empty and the in
                // filter is still added with that empty list.
                e.getQFilters().add(new QFilter("id", "in", bizrulesetIds));
            }else {
                // For a node with parent id "0", the rule set ids found from the datasets are kept
                // in the page cache, so later loads reuse them without querying again.
                String cacheBizRuleSetIdsStr = getPageCache().get("datasetFilterBizRuleSetIds");
                if (StringUtils.isNotEmpty(cacheBizRuleSetIdsStr)) {
                    e.getQFilters().add(new QFilter("id", "in", SerializationUtils.fromJsonString(cacheBizRuleSetIdsStr, Set.class)));
                }else {
                    // Otherwise the datasets of the business models in the bizmodel custom
                    // parameter are looked up.
                    List<Long> bizModels = getBizModels();
                    QFilter qFilter = new QFilter("businessmodel", "in", bizModels);
                    DynamicObjectCollection query = QueryServiceHelper.query("eb_dataset", "id", qFilter.toArray());
                    Set<String> datasetIds = new HashSet<>(16);
                    // When no dataset matches, no id filter is added and nothing is cached, so the
                    // next load runs these queries again.
                    if (CollectionUtils.isNotEmpty(query)) {
                        for (DynamicObject dynamicObject : query) {
                            datasetIds.add(dynamicObject.getString("id"));
                        }
                        SqlBuilder sqlBuilder = new SqlBuilder();
                        // Builds one where clause with an or per dataset id; for ids 10 and 11 it
                        // reads fbizmodels = '10' or fbizmodels = '11', so each id must equal the
                        // whole column value.
                        sqlBuilder.append("select fid from t_eb_bizruleset where fbizmodels = '"+String.join("' or fbizmodels = '", datasetIds)+"'");
                        Set<Long> bizrulesetIds = new HashSet<>(16);
                        // try-with-resources closes the DataSet even when reading a row throws.
                        try (DataSet dataSet = DB.queryDataSet("", DBRoute.of("epm"), sqlBuilder)) {
                            while (dataSet != null && dataSet.hasNext()) {
                                Row next = dataSet.next();
                                bizrulesetIds.add(next.getLong("fid"));
                            }
                        }
                        getPageCache().put("datasetFilterBizRuleSetIds",SerializationUtils.toJsonString(bizrulesetIds));
                        e.getQFilters().add(new QFilter("id","in",bizrulesetIds));
                    }
                }
            }
            // In the main model view only rule sets whose rulebatch is 0 are listed.
            if (MainSubModelService.getInstance().isMainModel(this.getView())){
                e.getQFilters().add(new QFilter("rulebatch","=",0L));
            }
        }
    }


    /**
     * Adds the ids of the direct children when the node's parent id is "0", otherwise the node's
     * own id; a "0" node without children adds nothing.
     */
    private void getChildrenNodeIds(Set<String> ids, TreeNode curNode){
        String parentid = curNode.getParentid();
        if(StringUtils.equals("0", parentid)){
            List<TreeNode> nodeChildren = curNode.getChildren();
            if(nodeChildren == null){
                return;
            }
            nodeChildren.forEach(p -> ids.add(p.getId()));
        }else{
            ids.add(curNode.getId());
        }
    }

    /**
     * Walks the subtree depth first and adds every node whose data map has type "1", curNode
     * included. Each child is checked in the loop and again as curNode in the recursive call, and
     * the Set absorbs that repeat. Node data is cast to a string map, so any other data type fails
     * here.
     */
    private void getAllChildrenIds(Set<String> ids, TreeNode curNode) {
        if (curNode == null) {
            return;
        }
        if (curNode.getData() != null) {
            Map<String, String> data = (Map<String, String>) curNode.getData();
            String type = data.get("type");
            if ("1".equals(type)) {
                ids.add(curNode.getId());
            }
        }
        List<TreeNode> children = curNode.getChildren();
        if (CollectionUtils.isEmpty(children)) {
            return;
        }
        for (TreeNode child : children) {
            if (child.getData() != null) {
                Map<String, String> data = (Map<String, String>) child.getData();
                String type = data.get("type");
                if ("1".equals(type)) {
                    ids.add(child.getId());
                }
            }
            getAllChildrenIds(ids, child);
        }
    }

    /**
     * Returns null when nothing is cached, for example after the tree builders remove the key for
     * an empty model field.
     */
    private TreeNode getClickNodeFromCache(){
        String treeNode = getPageCache().get("clickNodeCache");
        return org.apache.commons.lang.StringUtils.isBlank(treeNode) ? null : SerializationUtils.fromJsonString(treeNode, TreeNode.class);
    }

    private void putClickNodeToCache(TreeNode clickNode){
        getPageCache().put("clickNodeCache", SerializationUtils.toJsonString(clickNode));
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // The id is looked up in the cached root, so the cached node keeps the children and data
        // map that setFilter walks.
        final String id = evt.getNodeId().toString();
        TreeNode root = getLeftRootFromCache();
        if(root != null){
            putClickNodeToCache(root.getTreeNode(id, 20));
        }
        // The node is cached before the list is reinitialised, because setFilter reads the clicked
        // node from the cache.
        this.initBillList();
    }

    private TreeNode getLeftRootFromCache() {
        // Reads back the tree written by putLeftRootToCache.
        return SerializationUtils.fromJsonString(this.getPageCache().get(LEFT_TREE), TreeNode.class);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // With no source model and outside sync mode, only a tip is shown and the tree and list
        // are left unfilled.
        if (!IDUtils.isNotNull(getModelId()) && !isSubModelSync()) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("不存在任何体系，请先新增体系。", "MainSubModelBizrulePlugin_0", "epm-eb-formplugin"));
            return;
        }
        // The model field is set before pageRefresh because initLeftTemplateTree reads it through
        // getCurModelId and clears the tree when it yields 0.
        this.getModel().setValue(MODEL_KEY, this.getModelId());

        this.getPageCache().put("KEY_MODEL_ID", this.getModelId().toString());
        this.pageRefresh();
        // The syncdate and syncstatus columns are shown only when the form was opened with isSync
        // set to true.
        this.setMainSubModelSyncVisible();
    }

    private void setMainSubModelSyncVisible() {
        // 读取客户参数
        this.getView().setVisible(this.isSubModelSync(), "syncdate", "syncstatus");
    }

    private boolean isSubModelSync() {
        // Any value that is not a Boolean, a missing one included, counts as not in sync mode.
        Object isSync = this.getView().getFormShowParameter().getCustomParam("isSync");
        if (isSync instanceof Boolean) {
            return (boolean) isSync;
        }
        return false;
    }

    /**
     * The tree is built first because it caches its first catalog as the clicked node, and the
     * list reload that follows filters by it.
     */
    private void pageRefresh() {
        // 刷新树
        // 刷新列表
        this.initLeftTemplateTree();
        this.initBillList();
    }

    @Override
    public Long getModelId() {
        // Resolved from the view through MainSubModelService on every call instead of being held
        // in a field.
        return MainSubModelService.getInstance().getSourceModelId(this.getView());
    }

    /**
     * Builds the catalog tree of the model with templates as leaves and caches it as the left
     * tree. Catalog nodes are created only while reading template rows, so a catalog with no
     * template in the given business models does not appear.
     */
    private void initLeftTemplateTree(){
        QFilter qFilter = new QFilter(MODEL_KEY, QCP.equals, this.getModelId());
        Set<Long> catalogIds = new HashSet<>(16);
        // The model's catalog ids, used below to skip templates whose catalog is not in this
        // model.
        DynamicObjectCollection templateCatalogCollection = QueryServiceHelper.query("eb_templatecatalog", "id", qFilter.toArray());
        for (DynamicObject dynamicObject : templateCatalogCollection) {
            catalogIds.add(dynamicObject.getLong("id"));
        }

        // The same filter object is reused after the catalog query, now also limiting templates to
        // datasets of the passed business models.
        qFilter.and("dataset.businessmodel", QCP.in, this.getBizModels());

        DynamicObjectCollection query = QueryServiceHelper.query("eb_templateentity",
                "templatecatalog, templatecatalog.number, templatecatalog.name, templatecatalog.parent, id, number, name",
                qFilter.toArray());
        Map<Long, TreeNode> catalogMap = new HashMap<>(16);
        Map<Long, List<TreeNode>> templateMap = new HashMap<>(16);
        for (DynamicObject dynamicObject : query) {
            Map<String, String> nodeData = new LinkedHashMap<>(16);
            long templatecatalog = dynamicObject.getLong("templatecatalog");
            if (!catalogIds.contains(templatecatalog)) {
                continue;
            }
            // Each template row rewrites the fields of the same catalog node, so several rows give
            // one node per catalog id; type "0" marks catalogs and "1" templates, and
            // getAllChildrenIds relies on that.
            TreeNode catalogTreeNode = catalogMap.computeIfAbsent(templatecatalog, t -> new TreeNode());
            catalogTreeNode.setId(dynamicObject.getString("templatecatalog"));
            catalogTreeNode.setText(dynamicObject.getString("templatecatalog.name"));
            catalogTreeNode.setParentid(dynamicObject.getString("templatecatalog.parent"));
            nodeData.put("type", "0");
            catalogTreeNode.setData(nodeData);

            List<TreeNode> templateNodes = templateMap.computeIfAbsent(dynamicObject.getLong("templatecatalog"), t -> new ArrayList<>(16));
            TreeNode template = new TreeNode();
            template.setId(dynamicObject.getString("id"));
            template.setText(dynamicObject.getString("name"));
            nodeData = new LinkedHashMap<>(16);
            nodeData.put("type", "1");
            template.setData(nodeData);
            templateNodes.add(template);
        }

        TreeNode rootNode = new TreeNode();
        rootNode.setText(ResManager.loadKDString("模板分类", "MainSubModelBizRulePlugin_1", "epm-eb-formplugin"));
        // The root keeps a null parent id, so a click on it takes the template branch of setFilter
        // and collects the templates of the whole tree.
        rootNode.setId("-1");
        for (Map.Entry<Long, TreeNode> entry : catalogMap.entrySet()) {
            Long key = entry.getKey();
            TreeNode value = entry.getValue();
            String parentid = value.getParentid();
            // A catalog whose parent is not among the collected catalogs hangs under the root, for
            // example one with parent 0, or one whose parent catalog has no templates of its own.
            TreeNode treeNode = catalogMap.get(IDUtils.toLong(parentid));
            if (treeNode == null) {
                rootNode.addChild(value);
            }else{
                treeNode.addChild(value);
            }

            List<TreeNode> treeNodes = templateMap.get(key);
            if(CollectionUtils.isNotEmpty(treeNodes)){
                value.addChildren(treeNodes);
            }
        }

        TreeView treeLeft = this.getView().getControl(TREE_VIEW_AP);

        // 如果体系未改或者改为未选中，则情况树、获取当前树、
        if (Objects.equal(0L, this.getCurModelId())) {
            // With an empty model field the tree is cleared and the cached click dropped, so
            // setFilter then adds only the model filter.
            treeLeft.deleteAllNodes();
            this.getPageCache().remove("clickNodeCache");
            return;
        }
        treeLeft.deleteAllNodes();
        treeLeft.addNode(rootNode);
        treeLeft.updateNode(rootNode);

        // Every node is marked open before caching, so the cached copy also holds the expanded
        // state.
        spreadAllNode(rootNode);
        putLeftRootToCache(rootNode);
        // The first child of the root is focused and cached as the clicked node, so the first list
        // load is already filtered by one catalog.
        if (CollectionUtils.isNotEmpty(rootNode.getChildren())){
            treeLeft.focusNode(rootNode.getChildren().get(0));
            putClickNodeToCache(rootNode.getChildren().get(0));
        }
    }

    /**
     * Shows a tree of business models and their datasets built by generateTree, and restores the
     * previously clicked node by id if one is cached; otherwise it selects the first business
     * model, or the root when there is none.
     */
    private void initLeftTree(){
        final TreeView treeLeft = this.getView().getControl(TREE_VIEW_AP);
        // 如果体系未改或者改为未选中，则情况树、获取当前树、
        if(Objects.equal(0L, this.getCurModelId())){
            treeLeft.deleteAllNodes();
            this.getPageCache().remove("clickNodeCache");
            return;
        }

        TreeNode leftNode = this.generateTree();
        treeLeft.deleteAllNodes();
        treeLeft.updateNode(leftNode);
        treeLeft.addNode(leftNode);

        spreadAllNode(leftNode);
        putLeftRootToCache(leftNode);

        // 默认选中
        TreeNode lastNode = this.getClickNodeFromCache();
        if(lastNode != null){
            // The lookup takes the node from the newly built tree, so its children match the
            // current data rather than the cached copy.
            lastNode = leftNode.getTreeNode(lastNode.getId(),20);
        }else if(leftNode.getChildren() != null && !leftNode.getChildren().isEmpty()){
            lastNode = leftNode.getChildren().get(0);
        }else{
            lastNode = leftNode;
        }

        if(lastNode != null) {
            treeLeft.focusNode(lastNode);
            putClickNodeToCache(lastNode);
        }else{
            // Reached when the cached id is not found in the new tree, so no stale click stays
            // cached.
            this.getPageCache().remove("clickNodeCache");
        }
    }

    /**
     * Returns 0 when the model field is empty, which both tree builders treat as no model
     * selected.
     */
    private Long getCurModelId() {
        DynamicObject curModel = (DynamicObject) this.getModel().getValue(MODEL_KEY);
        if(curModel == null){
            return 0L;
        }
        return curModel.getLong("id");
    }


    /**
     * 展开所有节点
     *
     * @param treenode
     */
    private void spreadAllNode(TreeNode treenode) {
        if (treenode == null) {
            return;
        }
        // Recursion covers the whole subtree, one call per node.
        treenode.setIsOpened(true);
        if (null != treenode.getChildren()) {
            List<TreeNode> nodes = treenode.getChildren();
            for (TreeNode t : nodes) {
                spreadAllNode(t);
            }

        }
    }

    private void putLeftRootToCache(TreeNode rootleft) {
        this.getPageCache().put(LEFT_TREE, SerializationUtils.toJsonString(rootleft));
    }

    private List<Long> getBizModels(){
        // The bizmodel custom parameter is cast unchecked to a list of longs and is null when the
        // parameter was not passed.
        return (List<Long>)this.getView().getFormShowParameter().getCustomParam("bizmodel");
    }

    // 1 组装树
    private TreeNode generateTree() {
        // 体系
        QFilter businessModelFilter = new QFilter(MODEL_KEY, QCP.equals, this.getModelId());

        // Without a bizmodel list every business model of the model is shown; with one, only those
        // ids appear.
        List<Long> bizmodel = (List<Long>)this.getView().getFormShowParameter().getCustomParam("bizmodel");
        if (CollectionUtils.isNotEmpty(bizmodel)) {
            businessModelFilter.and(new QFilter("id", QCP.in, bizmodel));
        }
        DynamicObjectCollection businessModels = QueryServiceHelper.query("eb_businessmodel", "id,name",
                businessModelFilter.toArray(), "number,createdate");

        TreeNode root = new TreeNode();
        // Business model nodes below carry parent id "0", which is what sends setFilter into its
        // dataset branch when one is clicked.
        root.setId("0");
        root.setParentid("");
        List<TreeNode> level2Nodes = new ArrayList<>(16);
        List<Long> businessId = new ArrayList<>(businessModels.size());
        for (DynamicObject businessModel : businessModels) {
            businessId.add(businessModel.getLong("id"));
            TreeNode node = new TreeNode();
            String nodeText = businessModel.getString("name");
            node.setId(businessModel.getString("id"));
            node.setText(nodeText);
            node.setParentid("0");
            level2Nodes.add(node);
        }
        root.setChildren(level2Nodes);
        Map<String, List<DynamicObject>> levelNode3 = new HashMap<>(16);
        QFilter qFilter = new QFilter(MODEL_KEY, QCP.equals, this.getModelId());
        qFilter.and(new QFilter("businessmodel", "in", businessId));
        DynamicObjectCollection dataSet = QueryServiceHelper.query("eb_dataset", "id,name,businessmodel",
                qFilter.toArray());
        // Groups datasets by business model id as a string, matching the string ids of the
        // business model nodes.
        for (DynamicObject dynamicObject : dataSet) {
            String businessmodel = String.valueOf(dynamicObject.getLong("businessmodel"));
            List<DynamicObject> buss = levelNode3.get(businessmodel);
            if(buss == null) {
                buss = new ArrayList<>(16);
                buss.add(dynamicObject);
                levelNode3.put(businessmodel,buss);
            }else {
                buss.add(dynamicObject);
                levelNode3.put(businessmodel,buss);
            }
        }
        for (TreeNode nonRootNode : level2Nodes) {
            TreeNode node = null;
            String id = nonRootNode.getId();
            List<DynamicObject> objectList = levelNode3.get(id);
            // A business model without datasets stays a leaf.
            if(objectList == null) continue;
            List<TreeNode> nodes = new ArrayList<>(16);
            for (DynamicObject object : objectList) {
                node = new TreeNode();
                node.setId(String.valueOf(object.getLong("id")));
                node.setText(object.getString("name"));
                node.setParentid(id);
                nodes.add(node);
            }
            nonRootNode.setChildren(nodes);
        }
        return root;
    }

    /**
     * Yields an empty string when the parameter is absent, which the provider treats as no sync
     * number.
     */
    private String getSubModelNumber() {
        Object subModelNumber = this.getView().getFormShowParameter().getCustomParam("subModelNumber");
        if (subModelNumber == null) {
            return "";
        }
        return subModelNumber.toString();
    }

    @Override
    public void createListDataProvider(BeforeCreateListDataProviderArgs args) {
        // In sync mode the provider carries the sub model number, which turns on sync rendering
        // and keeps only base filters on the provider.
        if (this.isSubModelSync()) {
            args.setListDataProvider(new MainSubModelBizRuleCreateListDataProvider(this.getSubModelNumber()));
        } else {
            args.setListDataProvider(new MainSubModelBizRuleCreateListDataProvider());
        }
    }

    /**
     * Reads all matching rows at once rather than one page, applies sync info and the user
     * selection to them, stores the total in the page cache and trims the list to the requested
     * page.
     */
    class MainSubModelBizRuleCreateListDataProvider extends ListDataProvider {

        private String subModelNumber;

        public MainSubModelBizRuleCreateListDataProvider(String subModelNumber) {
            this.subModelNumber = subModelNumber;
        }

        public MainSubModelBizRuleCreateListDataProvider() {
        }

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            List<QFilter> qFilters = getQFilters();
            // Filters on template properties named in MainSubListDataFilterUtil become user
            // filters; all others are base filters.
            List<QFilter> baseFilter = new ArrayList<>(qFilters.size());
            List<QFilter> userFilter = new ArrayList<>(10);
            for (QFilter qFilter : qFilters) {
                String property = qFilter.getProperty();
                if (MainSubListDataFilterUtil.templateProperties.contains(property)) {
                    userFilter.add(qFilter);
                } else {
                    baseFilter.add(qFilter);
                }
            }

            // A first read of up to 10000 rows uses the filters in place on entry; it becomes the
            // result when there are no user filters.
            DynamicObjectCollection allRows = super.getData(0,10000);
            // With a sync number only base filters stay on the provider; otherwise all filters are
            // kept.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(subModelNumber)) {
                this.setQFilters(baseFilter);
            } else {
                this.setQFilters(qFilters);
            }

            QueryBuilder queryBuilder = this.getQueryBuilder();
            // The query builder itself always receives only the base filters.
            queryBuilder.setFilters(baseFilter.toArray(new QFilter[0]));
            this.setQueryBuilder(queryBuilder);

            if (CollectionUtils.isNotEmpty(userFilter)) {
                // With user filters present the rows are read again, this time with the parent
                // provider's real count as the limit instead of 10000.
                allRows = super.getData(0, super.getRealCount());
            }
            // An empty result still refreshes the cached id index and sets realCount to 0, so
            // getRealCount reports no rows.
            if (allRows == null || allRows.size() == 0) {
                getMainSubModelCacheHelper().cacheBillListIdAndIndexMap(allRows);
                MainSubModelBizrulePlugin.this.getView().getPageCache().put("realCount", "0");
                return allRows;
            }
            getMainSubModelCacheHelper().cacheBillListIdAndIndexMap(allRows);
            if (StringUtils.isNotEmpty(subModelNumber)) {
                // Sync rendering receives the user filters, since these are kept out of the query
                // builder.
                new BgmdMainSubModelSyncService().renderSyncInfoToBillList(allRows, subModelNumber, "eb_bizruleset", userFilter);
            }
            // Selection is restored on the full list from index 0, before rows outside the page
            // are removed.
            setUserSelect(allRows,0);
            for (DynamicObject allRow : allRows) {
                // periodoffset is blanked on every row returned.
                allRow.set("periodoffset","");
            }
            this.getQueryResult().setDataCount(allRows.size());
            MainSubModelBizrulePlugin.this.getView().getPageCache().put("realCount", allRows.size() + "");
            // 取全部行计数后只返回当前页
            allRows.subList((int) Math.min((long) start + limit, allRows.size()), allRows.size()).clear();
            // For start 20, limit 10 and 35 rows, the first clear drops rows 30 to 34 and this one
            // rows 0 to 19, leaving rows 20 to 29; the tail goes first so the head indices stay
            // valid, and the long sum keeps start plus limit from overflowing.
            allRows.subList(0, Math.min(start, allRows.size())).clear();
            return allRows;
        }

        @Override
        public int getRealCount() {
            // Returns the count stored by getData so the pager matches the trimmed list, and falls
            // back to the parent count while nothing is stored.
            String realCount = MainSubModelBizrulePlugin.this.getView().getPageCache().get("realCount");
            if (StringUtils.isNotEmpty(realCount)) {
                return Integer.parseInt(realCount);
            }
            return super.getRealCount();
        }
    }

    /**
     * Applies the stored selection to the rows from startIndex on, through the cache helper and
     * the bill list.
     */
    public void setUserSelect(DynamicObjectCollection data, int startIndex) {
        getMainSubModelCacheHelper().setUserSelect(data, getBillList(), getMainSubModelCacheHelper(), startIndex);
    }

    /**
     * 超链跳转
     *
     * @param args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // 点击编号进入规则编辑
        String fieldName = args.getFieldName();
        // Only the number column opens a rule, and every hyperlink click is cancelled afterwards
        // so the default handling is skipped.
        if ("number".equals(fieldName)) {
            BillList list = this.getControl(BILLLISTKEY);
            // The cast expects the list's primary key to be a Long.
            Long focusRowPkId = (Long)list.getFocusRowPkId();
            Map<Long, DynamicObject> ruleMap = getSelectRuleIdAndName(list);
            this.editBizRule(ruleMap, focusRowPkId);
        }
        args.setCancel(true);
    }

    private Map<Long, DynamicObject> getSelectRuleIdAndName(BillList list) {
        ListSelectedRowCollection selectedRows = list.getSelectedRows();
        // With no row checked the map is empty, and editBizRule then asks for a refresh even if a
        // row has focus.
        if (CollectionUtils.isEmpty(selectedRows)) {
            return Collections.emptyMap();
        }
        Map<Long, DynamicObject> ruleMap = new HashMap<>(16);
        // 点击编号的行未勾选时一并加载
        Object[] idObjectArray = Stream.concat(selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue), Stream.of(list.getFocusRowPkId()))
                .filter(id -> id != null).distinct().toArray();
        // Loads the checked rows and the focused row in one batch, with null and repeated ids
        // removed, keyed by each object's id.
        Map<Object,DynamicObject> objectMap = list.getModel().loadReferenceDataBatch(list.getEntityType(), idObjectArray);
        for (Map.Entry<Object, DynamicObject> entry : objectMap.entrySet()) {
            DynamicObject value = entry.getValue();
            ruleMap.put(value.getLong("id"), value);
        }
        return ruleMap;
    }

    private void editBizRule(Map<Long, DynamicObject> ruleMap, Long ruleId) {
        // A refresh prompt appears when nothing loaded or the focused id is missing from the
        // loaded rows, for example a row deleted after the list was drawn.
        if(ruleMap.size() == 0 || ruleId != null && ruleId != 0L && !ruleMap.containsKey(ruleId)){
            this.getView().showConfirm(
                    ResManager.loadKDString("数据已经在依赖计算中出现变动，需要重新刷新界面", "BizRuleGroupListPlugin2_33", "epm-eb-formplugin"),
                    MessageBoxOptions.OK, new ConfirmCallBackListener("refresh_comfirm", this));
        }else{
            if(ruleId == null || ruleId == 0L){
                // Without a focused id the first loaded rule is opened, in the map's iteration
                // order.
                ruleId = ruleMap.entrySet().iterator().next().getKey();
            }
            DynamicObject rule = ruleMap.get(ruleId);
            // Rows whose syncstatus is "2" are not opened; a tip is shown instead.
            if ("2".equals(rule.getString("syncstatus"))) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("该数据主体系已删除，不允许打开。", "MainSubModelDataSetPlugin_2", "epm-eb-formplugin"));
                return;
            }
            String rulename = rule.getString("name");
            this.editBizRule(ruleId, rulename);
        }
    }

    /**
     * Reads the rule's group and control range from t_eb_bizruleset and opens the rule editor in
     * view mode in a new main tab; when no row is found, a refresh prompt is shown instead.
     */
    private void editBizRule(Long bizRuleId, String bizRuleName) {
        Map<String, Object> openParameter = new HashMap<>(16);
        // 加载的页面模型
        openParameter.put("formId", "eb_rulemanage5");
        openParameter.put("pkid", String.valueOf(bizRuleId));
        openParameter.put("MODELID", this.getModelId());
        List<Map<String, Object>> rowMapList = DbUtils.getRowMapList(this.getClass().getName(), DBRoute.of("epm"), "select fid,fgroupid,fbizctrlrangeid from t_eb_bizruleset where fid = ?", ObjUtils.getObjectArray(bizRuleId));
        Long groupIdLong = null;
        Long bizCtrlRangeId = null;
        // 规则组id为空或为0时以规则id作为页面标识
        if (CollectionUtils.isNotEmpty(rowMapList)) {
            groupIdLong = ObjUtils.getLong(rowMapList.get(0).get("fgroupid"));
            bizCtrlRangeId = ObjUtils.getLong(rowMapList.get(0).get("fbizctrlrangeid"));
            String pageKeyString;
            // The page id is this page's id plus the group id, or plus the rule id when the group
            // is null or 0; page P with group 5 gives P5, so rules of one group share one page id.
            if (groupIdLong != null && groupIdLong != 0) {
                pageKeyString = this.getView().getPageId() + groupIdLong;
            } else {
                pageKeyString = this.getView().getPageId() + bizRuleId;
            }
            FormShowParameter showParameter = FormShowParameter.createFormShowParameter(openParameter);
            IFormView parentView = this.getView().getParentView();
            showParameter.setParentPageId(parentView == null ? "" : parentView.getPageId());
            showParameter.setPageId(pageKeyString);
            OpenRulePojo openRulePojo = new OpenRulePojo();
            openRulePojo.setModelIdLong(getModelId());
            openRulePojo.setRuleIdLongList(Lists.newArrayList(bizRuleId));
            // 校验传过来的id是否存在
            List<EbBizruleset> ebBizrulesetList = OrmBuilder.clazz(EbBizruleset.class).field("fid", "fnumber").whereIn("fid", openRulePojo.getRuleIdLongList()).toRowList();
            Set<Long> existRuleIdLongSet = ebBizrulesetList.stream().map(item -> item.getIdLong()).collect(Collectors.toSet());
            // 差集：不存在的规则id
            Collection<Long> subtractCollection = CollectionUtils.subtract(openRulePojo.getRuleIdLongList(), existRuleIdLongSet);
            if (CollectionUtils.isNotEmpty(subtractCollection)) {
                throw new KDBizException(
                        ResManager.loadResFormat("ID为%1的业务规则不存在", "RuleManagePlugin3_9", "epm-eb-formplugin", StrUtils.join(",", subtractCollection)));
            }
            // Model and rule ids travel to the editor as the JSON of OpenRulePojo.
            showParameter.setCustomParam(OpenRulePojo.class.getName(), JsonUtils.getJsonString(openRulePojo));
            showParameter.setCustomParam("RealParentPageId", this.getView().getPageId());
            showParameter.setCustomParam("!sign_main_sub_model","1");
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCaption(
                    ResManager.loadResFormat("业务规则-%1", "BizRuleGroupListPlugin2_37", "epm-eb-formplugin", bizRuleName));
            // Closing the editor calls back into this plugin with the action id eb_bizruleset.
            CloseCallBack closeCallBack = new CloseCallBack(this, "eb_bizruleset");
            showParameter.setCloseCallBack(closeCallBack);
            showParameter.setCustomParam("parentpageid", this.getView().getPageId());
            showParameter.setCustomParam("bizModelId", bizCtrlRangeId);
            this.getView().showForm(showParameter);
            return;
        }
        this.getView().showConfirm(
                ResManager.loadKDString("数据已经在依赖计算中出现变动，需要重新刷新界面", "BizRuleGroupListPlugin2_33", "epm-eb-formplugin"),
                MessageBoxOptions.OK, new ConfirmCallBackListener("refresh_comfirm", this));
    }


    @Override
    protected TreeNode getLeftTreeViewRootNode() {
        // Null when no tree has been cached yet, for example before afterCreateNewData builds it.
        String lefttreeStr = this.getPageCache().get(LEFT_TREE);
        if (org.apache.commons.lang3.StringUtils.isBlank(lefttreeStr)) {
            return null;
        }
        return SerializationUtils.fromJsonString(lefttreeStr, TreeNode.class);
    }


}
