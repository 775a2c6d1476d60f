/*
 * Drives a check-rule list opened from a main or sub model: a left tree of check categories
 * grouped under business models, and a bill list whose rows are post-processed in memory. The tree
 * is built from eb_examinecategory and eb_businessmodel and kept in the page cache. A tree click
 * stores the chosen node and reloads the list. The inner data provider splits template filters
 * from the rest and loads every matching row. It renders sync info when a sub-model number is
 * present, converts formulas and main dimensions to display names, caches the total as realCount
 * and hands back only the requested page. setFilter limits the list to the current model and, for
 * a main model, to ids from the dataSet parameter.
 */
package kd.epm.eb.formplugin.sonmodel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.examine.ExamineServiceHelper;
import kd.epm.eb.business.examinev2.service.ExamineServiceImpl;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.DynamicInfoCollection;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.examine.ExamineListPlugin;
import kd.epm.eb.formplugin.sonmodel.service.MainSubModelService;
import kd.epm.eb.formplugin.sonmodel.sync.service.BgmdMainSubModelSyncService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/*
 * 主子模型 业务模型检查视图
 */
public class MainSubModelExaminePlugin extends ExamineListPlugin {

    private static final String BILLLISTKEY = "billlistap";
    protected static final String TREE_VIEW_AP = "treeviewap";
    /**
     * Code given to the root category that generateExamineGroupTree creates when none exists.
     */
    protected static final String CATEGORY_ROOT_CODE = "kingdeeVirtualRoot";

    @Override
    public void registerListener(EventObject e) {
        // Hyperlink clicks are handled by this plugin, list filters are built by setFilter, and
        // clicks on the left tree reach treeNodeClick.
        BillList billList = this.getControl(BILLLISTKEY);
        billList.addHyperClickListener(this);
        billList.addSetFilterListener(a -> {
            setFilter(a);
        });
        addTreeNodeClickListener(this, TREE_VIEW_AP);
    }

    @Override
    public void createListDataProvider(BeforeCreateListDataProviderArgs args) {
        // In a sync view the provider gets the sub-model number so it renders sync info; otherwise
        // it has no number and skips that step.
        if (isSubModelSync()) {
            args.setListDataProvider(new ExamineListDataProvider(getSubModelNumber()));
        } else {
            args.setListDataProvider(new ExamineListDataProvider());
        }
    }

    private String getSubModelNumber() {
        Object subModelNumber = getView().getFormShowParameter().getCustomParam("subModelNumber");
        if (subModelNumber == null) {
            return "";
        }
        return subModelNumber.toString();
    }

    private void setOtherFilter(QFilter qf) {
        // Applies only to a main model with a non-empty bizmodel id list, and changes qf in place,
        // so every later query using qf is limited to those business model ids.
        if (MainSubModelService.getInstance().isMainModel(getView())) {
            List<Long> bizmodel = (List<Long>) getView().getFormShowParameter().getCustomParam("bizmodel");
            if (bizmodel != null && bizmodel.size() > 0) {
                qf.and(new QFilter("id", "in", bizmodel));
            }
        }
    }

    /**
     * Provider that loads all matching rows rather than one page, so rows can be converted and
     * counted before paging is done in memory.
     */
    class ExamineListDataProvider extends ListDataProvider {

        private String subModelNumber;

        public ExamineListDataProvider(String subModelNumber) {
            this.subModelNumber = subModelNumber;
        }
        public ExamineListDataProvider() {

        }

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            List<QFilter> qFilters = getQFilters();
            List<QFilter> baseFilter = new ArrayList<>(qFilters.size());
            List<QFilter> userFilter = new ArrayList<>(10);
            // Filters on properties listed in MainSubListDataFilterUtil.templateProperties go to
            // userFilter; all others go to baseFilter, which is what the query builder runs with.
            for (QFilter qFilter : qFilters) {
                String property = qFilter.getProperty();
                if (MainSubListDataFilterUtil.templateProperties.contains(property)) {
                    userFilter.add(qFilter);
                } else {
                    baseFilter.add(qFilter);
                }
            }

            // First fetch, capped at 10000 rows, still uses the full filter list; it is the result
            // kept when there is no template filter.
            DynamicObjectCollection allRows = super.getData(0, 10000);

            // With a sub-model number, the provider's own filter list drops the template filters;
            // otherwise it keeps them all. The query builder gets baseFilter in both cases.
            if (StringUtils.isNotBlank(subModelNumber)) {
                setQFilters(baseFilter);
            }else {
                setQFilters(qFilters);
            }
            QueryBuilder queryBuilder = this.getQueryBuilder();
            queryBuilder.setFilters(baseFilter.toArray(new QFilter[0]));
            setQueryBuilder(queryBuilder);

            // 自定义过滤
            if (CollectionUtils.isNotEmpty(userFilter)) {
                // When template filters exist, rows are fetched again with baseFilter only, up to
                // the real count; the template filters then go to renderSyncInfoToBillList instead
                // of the query.
                allRows = super.getData(0, super.getRealCount());
            }
            // For an empty result the id/index cache is still refreshed, and realCount is stored
            // as "0" so getRealCount reports zero.
            if (allRows == null || allRows.size() == 0) {
                MainSubModelExaminePlugin.this.getMainSubModelCacheHelper().cacheBillListIdAndIndexMap(allRows);
                MainSubModelExaminePlugin.this.getView().getPageCache().put("realCount", "0");
                return allRows;
            } else {
                MainSubModelExaminePlugin.this.getMainSubModelCacheHelper().cacheBillListIdAndIndexMap(allRows);

                if (StringUtils.isNotBlank(subModelNumber)) {
                    new BgmdMainSubModelSyncService().renderSyncInfoToBillList(allRows, subModelNumber, "eb_examine", userFilter);
                }

                // 公式字段处理
                List<String> membInfoStrList = new ArrayList<>(16);
                // Member references from all formulas are gathered first, so member names are
                // queried once for the whole batch instead of per row.
                for (DynamicObject row : allRows) {
                    // 检查规则
                    String formulaStr = row.getString("formula");
                    // 提取公式中的维度和成员信息，如[view].[2]
                    ExamineServiceHelper.findMembInfoStr(membInfoStrList, formulaStr);
                }
                // Map<维度编码, Set<成员编码>>
                Map<String, Set<String>> dimMapMembNums = ExamineServiceHelper.mapDimMembNums(null, membInfoStrList);
                // 查询成员信息
                // Map<维度编码,<成员编码,成员名字>>
                Map<String, DynamicInfoCollection> dimMembFullInfo = ExamineServiceHelper.qureyDimMembInfo(dimMapMembNums, MainSubModelExaminePlugin.this.getCurModelId());

                // 查询模板公式信息
                Map<Long, String> templateInfoMap = ExamineServiceImpl.getInstance().getTemplateInfoMap(MainSubModelExaminePlugin.this.getModelId());
                IModelCacheHelper modelCacheHelper = MainSubModelExaminePlugin.this.getIModelCacheHelper();
                for (DynamicObject row : allRows) {
                    // 处理公式中编码转换为名字
                    String formulaStr = row.getString("formula");
                    String maindimension = row.getString("maindimension");
                    String dimNum;
                    // A blank main dimension falls back to the account dimension; otherwise the
                    // second hyphen-separated part is the dimension number, e.g. "x-Entity" gives
                    // "Entity".
                    if (org.apache.commons.lang.StringUtils.isBlank(maindimension)) {
                        dimNum = SysDimensionEnum.Account.getNumber();
                    }else {
                        dimNum = maindimension.split("-")[1];
                    }
                    Dimension dimension = modelCacheHelper.getDimension(dimNum);
                    //主维度
                    row.set("maindimension", dimension.getName());
                    row.set("formula", ExamineServiceHelper.changeFormulaShow(formulaStr, dimMembFullInfo, templateInfoMap, modelCacheHelper.getDimension(dimNum)));
                }
			// Start index 0 matches allRows, which still holds every row at this point.
			MainSubModelExaminePlugin.this.setUserSelect(allRows, 0);
                getQueryResult().setDataCount(allRows.size());
                // The total is cached before trimming, so getRealCount returns the full count, not
                // the page size.
                MainSubModelExaminePlugin.this.getView().getPageCache().put("realCount", allRows.size() + "");
                // 取全部行计数后只返回当前页
                allRows.subList((int) Math.min((long) start + limit, allRows.size()), allRows.size()).clear();
                allRows.subList(0, Math.min(start, allRows.size())).clear();
            }
            return allRows;
        }

        @Override
        public int getRealCount() {
            // Reads the total cached by getData; when nothing is cached yet it falls back to the
            // base count.
            String realCount = MainSubModelExaminePlugin.this.getView().getPageCache().get("realCount");
            if (kd.epm.eb.common.utils.StringUtils.isNotEmpty(realCount)) {
                return Integer.parseInt(realCount);
            }
            return super.getRealCount();
        }
    }

    @Override
    protected TreeView getLeftTreeView() {
        return getControl(TREE_VIEW_AP);
    }

    @Override
    protected TreeNode getLeftTreeViewRootNode() {
        // The root node is stored in the page cache as JSON; null is returned when no tree has
        // been cached.
        String lefttreeStr = getPageCache().get(LEFT_TREE);
        if (StringUtils.isBlank(lefttreeStr)) {
            return null;
        }
        return SerializationUtils.fromJsonString(lefttreeStr, TreeNode.class);
    }

	public void setUserSelect(DynamicObjectCollection data, int startIndex) {
		// Passes the bill list and cache helper so the rows in data, counted from startIndex, get
		// their selection state.
		getMainSubModelCacheHelper().setUserSelect(data, getBillList(), getMainSubModelCacheHelper(), startIndex);
	}

    @Override
	public void setFilter(SetFilterEvent e) {
		// The current model is always required; for a main model the list is further limited
		// below.
		examineGroupTabFilter(e);
		e.getQFilters().add(new QFilter("model", "=", getModelId()));
        if (MainSubModelService.getInstance().isMainModel(getView())) {
            String dataSet = (String) getView().getFormShowParameter().getCustomParam("dataSet");
            // For a main model with no dataSet parameter, only the constant condition 1 != 1 is
            // added, which no row satisfies.
            if (!StringUtils.isNotEmpty(dataSet)) {
                e.getQFilters().add(new QFilter("1", "!=", 1));
                return;
            }
            // dataSet is the JSON form of a set of check rule ids.
            Set<Long> set = (Set<Long>) SerializationUtils.fromJsonString(dataSet, Set.class);
            e.getQFilters().add(new QFilter("id", "in", set));
        }
	}


	@Override
	protected Long getModelIdAfterCreateNewData() {
        MainSubModelService.getInstance().checkSource(getView(), "flexpanelap1","flexpanel_treebtn");
        if (!(MainSubModelService.getInstance().isMainModel(getView()) || isSubModelSync())) {
            return null;
        }
        return MainSubModelService.getInstance().getSourceModelId(getView());
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        Long modelId = getModelIdAfterCreateNewData();

        // The model is set on the form field and in the page cache before pageRefresh builds the
        // tree and list.
        if (IDUtils.isNotNull(modelId)) {
            getModel().setValue("model", modelId);
            getPageCache().put("KEY_MODEL_ID", modelId.toString());
        }

        pageRefresh();
        setMainSubModelSyncVisible();
    }

    @Override
    protected void pageRefresh() {
        // The tree is built first because it caches the node to select before initBillList loads
        // the list.
        initExamineGroupTree();
        initBillList();
    }

    private void initExamineGroupTree() {
        TreeView treeLeft = this.getView().getControl(TREE_VIEW_AP);
        TreeNode leftNode = generateExamineGroupTree();
        treeLeft.deleteAllNodes();
        treeLeft.updateNode(leftNode);
        treeLeft.addNode(leftNode);
        spreadAllNode(leftNode);
        putLeftRootToCache(leftNode, false);

        // 点击树节点
        TreeNode currentClickNode = null;
        TreeNode lastNode = null;
        // The first business model node is selected by default; with no business models, the root
        // itself is selected.
        if (leftNode.getChildren() == null || leftNode.getChildren().isEmpty()) {
            currentClickNode = lastNode = leftNode;
        } else {
            lastNode = leftNode.getChildren().get(0);
            currentClickNode = lastNode;
        }

        if (currentClickNode != null) {
            treeLeft.focusNode(currentClickNode);
            putClickNodeToCache(lastNode.getId(), false);
        }
    }

    private TreeNode generateExamineGroupTree() {
        QFilter qf = new QFilter("model", "=", getModelId());
        String categorysFields = "id,name,parent.id,isleaf,level,businessmodel";
        // Rows come ordered by level, so a category's parent, when it has a lower level, is
        // already in allNode when the category is linked below.
        DynamicObjectCollection categorys = QueryServiceHelper.query(
                "eb_examinecategory", categorysFields, qf.toArray(), "level,parent,createdate");

        // 确认根节点
        DynamicObject rootObj = null;
        List<DynamicObject> root = categorys.stream().filter(p -> "1".equals(p.getString("level")) && 0 == p.getLong("parent.id"))
                .collect(Collectors.toList());
        // With no level-1 category whose parent is 0, a root category is created and saved, so
        // later loads find it instead of creating another.
        if (root.size() == 0) {
            rootObj = BusinessDataServiceHelper.newDynamicObject("eb_examinecategory");
            rootObj.set("id", DBServiceHelper.genGlobalLongId());
            rootObj.set("model", getCurModelId());
            rootObj.set("isleaf", 1);
            rootObj.set("name", ResManager.loadKDString("勾稽关系分类", "ExamineListPlugin_4", "epm-eb-formplugin"));
            rootObj.set("code", CATEGORY_ROOT_CODE);
            rootObj.set("level", 1);
            rootObj.set("parent", 0);
            rootObj.set("creater", UserUtils.getUserId());
            rootObj.set("createdate", TimeServiceHelper.now());
            SaveServiceHelper.save(new DynamicObject[]{rootObj});
        } else {
            rootObj = root.get(0);
        }

        TreeNode rootLeft = setRootLeft(rootObj);
        // Called after the category query, so the bizmodel limit affects only the business model
        // nodes, not which categories are read.
        setOtherFilter(qf);
        Map<String, TreeNode> allNode = new HashMap<>(16);
        //填充树
        DynamicObjectCollection businessModels = QueryServiceHelper.query("eb_businessmodel",
                "id,name", qf.toArray(), "number,createdate");

        String rootId = rootLeft.getId();
        List<TreeNode> level2Nodes = new ArrayList<>(16);
        // In the new form every business model node shows the same localized "all" label instead
        // of its own name.
        boolean isNewEb = isNewEbForm();
        String level2NodeText = ResManager.loadKDString("全部", "ExamineListPlugin_30", "epm-eb-formplugin");
        for (DynamicObject businessModel : businessModels) {
            TreeNode node = new TreeNode();
            String nodeText = isNewEb ? level2NodeText : businessModel.getString("name");
            node.setId(businessModel.getString("id"));
            node.setText(nodeText);
            node.setParentid(rootId);
            Map<String, Object> data = new HashMap<>();
            data.put("name", nodeText);
            data.put("level", "2");
            data.put("id", businessModel.getLong("id"));
            data.put("businessModelId", businessModel.getLong("id"));
            node.setData(data);
            level2Nodes.add(node);
            allNode.put(node.getId(), node);
        }

        // 根节点下添加2级节点
        rootLeft.setChildren(level2Nodes);

        // 构造父子节点关系
        List<DynamicObject> nonRootNodes = categorys.stream().filter(p -> !"1".equals(p.getString("level")))
                .collect(Collectors.toList());

        for (DynamicObject nonRootNode : nonRootNodes) {
            TreeNode node = new TreeNode();
            node.setId(nonRootNode.getString("id"));
            node.setText(nonRootNode.getString("name"));

            // Level-3 categories hang under the node of their business model, whose id is the
            // business model id; other levels hang under their parent category.
            if ("3".equals(nonRootNode.getString("level"))) {
                node.setParentid(nonRootNode.getString("businessmodel"));
            } else {
                node.setParentid(nonRootNode.getString("parent.id"));
            }

            Map<String, Object> data = new HashMap<>();
            data.put("name", nonRootNode.getString("name"));
            data.put("level", nonRootNode.getString("level"));
            data.put("id", nonRootNode.getLong("id"));
            data.put("businessModelId", nonRootNode.getLong("businessmodel"));
            node.setData(data);

            // A category whose parent node is not found is kept out of the tree, and so are its
            // children linked through it.
            TreeNode parentNode = allNode.get(node.getParentid());
            if (parentNode != null) {
                parentNode.addChild(node);
            }
            allNode.put(node.getId(), node);
        }

        return rootLeft;
    }

    /**
     * 生成根节点
     */
    private TreeNode setRootLeft(DynamicObject rootObj) {
        // The root's data carries name, level and id but no businessModelId, and it is given no
        // parent id.
        TreeNode rootLeft = new TreeNode();
        rootLeft.setId(rootObj.getString("id"));
        rootLeft.setText(rootObj.getString("name"));
        rootLeft.setParentid(rootObj.getString("parent.id"));

        Map<String, Object> data = new HashMap<>(16);
        data.put("name", rootObj.getString("name"));
        data.put("level", rootObj.getString("level"));
        data.put("id", rootObj.getLong("id"));

        rootLeft.setParentid(null);
        rootLeft.setData(data);
        return rootLeft;
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // Storing the clicked node before initBillList lets the list reload for that node.
        String nodeId = (String) evt.getNodeId();
        putClickNodeToCache(nodeId, false);
        initBillList();
    }

    private void setMainSubModelSyncVisible() {
        // The sync date and sync status columns are shown only in a sync view.
        getView().setVisible(isSubModelSync(), new String[]{"syncdate", "syncstatus"});
    }

    private boolean isSubModelSync() {
        Object isSync = getView().getFormShowParameter().getCustomParam("isSync");
        // Only a Boolean true parameter turns on sync mode; a string such as "true" does not.
        if (isSync instanceof Boolean) {
            return (Boolean) isSync;
        }
        return false;
    }
}
