/*
 * Builds the dataset tree for a model in a form's tree control and saves copies of it to the page
 * cache. initTree reads the model's catalogs and datasets and turns each row into a flat string
 * map with createMemberMap. setEntryNode groups those maps by parent id, and createNode nests them
 * under one synthetic root. The setters supply the control name and the cache keys, and initTree
 * reads all of them, so they must be called before it.
 */
package kd.epm.eb.formplugin.utils.BizRuleGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.utils.EpmTreeUtils;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.QFBuilder;

import org.apache.commons.collections.CollectionUtils;

public class DataSetTreeCommon {

	/**
	 * These values go under the TREE_MAPKEY_TYPE key of each node's data map and tell catalogs
	 * apart from datasets.
	 */
	public static final String TREE_MAPKEY_CATEGORY="catalog";
	public static final String TREE_MAPKEY_DATA="dataset";
	public static final String TREE_MAPKEY_TYPE="type";
	private String treeViewctrlName;
	private AbstractFormPlugin plugIn;
	/**
	 * Caller-chosen page-cache keys; initTree writes the head id, the focus id and the flat list
	 * under them.
	 */
	private String cache_headnodeid;
	private String cache_focusnodeid;
	private String cache_treeList;

	/**
	 * 设置存取焦点节点id的key
	 * @param cache_focusnodeid
	 */
	public void setCache_focusnodeid(String cache_focusnodeid)
	{
		this.cache_focusnodeid = cache_focusnodeid;
	}

	/**
	 * 设置存取树头节点id的key
	 * @param cache_headnodeid
	 */
	public void setCache_headnodeid(String cache_headnodeid)
	{
		this.cache_headnodeid = cache_headnodeid;
	}

	public void setCache_treeList(String cache_treeList) {
		this.cache_treeList = cache_treeList;
	}

	/**
	 * 树控件名称
	 * @param treeViewctrlName
	 */
	public void setTreeViewctrlName(String treeViewctrlName)
	{
		this.treeViewctrlName = treeViewctrlName;
	}
	
	/**
	 *
	 * @param newId 新增成员的id，不新增的话可传null
	 * @param modelId 模型id
	 * @param isDataCube 是否是cube
	 * @param plugIn 插件
	 */
	public void initTree(String newId, Long modelId, Boolean isDataCube, AbstractFormPlugin plugIn) {
		this.plugIn = plugIn;
		String rootId = null;
		// A zero model id leaves both the tree control and the cache untouched.
		if(modelId != 0)
		{
			TreeNode root = new TreeNode();
			QFBuilder qb=new QFBuilder();
			qb.add(new QFilter("model","=",modelId));
			DynamicObjectCollection catalogs = QueryServiceHelper.query("eb_datasetcatalog",
					"id,number,name,parent,createtime",qb.toArrays(),"createtime, number");
			List<Long> bizmodel = plugIn.getView().getFormShowParameter().getCustomParam("bizmodel");
			// The business-model filter joins the same builder only after the catalog query, so it
			// narrows the datasets and never the catalogs.
			if (CollectionUtils.isNotEmpty(bizmodel))
				qb.add(new QFilter("businessmodel","in",bizmodel));
			DynamicObjectCollection dataset = QueryServiceHelper.query("eb_dataset",
					"id,number,name,catalog,createdate as createtime",qb.toArrays(),"createdate, number");
			List<Map<String,String>> treeList=new ArrayList<>(16);
			// Without catalogs there is no head, so the method returns before the cache or tree is
			// written, even when datasets were found.
			if(catalogs.isEmpty())
			{
				return;
			}
			for(DynamicObject catalog:catalogs)
			{
				Map<String, String> memberMap = createMemberMap(catalog, TREE_MAPKEY_CATEGORY);
				treeList.add(memberMap);
				// The catalog whose parent is "0" is the head; if several match, the last one in
				// query order wins.
				if("0".equals(catalog.getString("parent")))
				{
					rootId=catalog.getString("id");
				}
			}
			if(!dataset.isEmpty()){
				for(DynamicObject data:dataset){
					Map<String, String> memberMap = createMemberMap(data, TREE_MAPKEY_DATA);
					treeList.add(memberMap);
				}
			}
			// createtime is compared as a string, and the grouping keeps this order among
			// siblings.
			treeList.sort(Comparator.comparing(t->t.get("createtime")));
			if(cache_treeList != null)
			{
				plugIn.getPageCache().put(cache_treeList, ObjectSerialUtil.toByteSerialized(treeList));
			}
			// The synthetic root takes the head catalog's id. The head's own map has parentid "0"
			// and grouping starts from rootId, so it never shows up again as a child.
			root.setId(rootId);
			root.setParentid("");
			root.setText(ResManager.loadKDString("数据集","DataSetTreeCommon_0","epm-eb-formplugin",new Object[]{}));
			Map<String, String> dataMap = new HashMap<>(16);
			dataMap.put(TREE_MAPKEY_TYPE, TREE_MAPKEY_CATEGORY);
			root.setData(dataMap);
			// Example: head A, catalog B with parent A, and dataset D in catalog B give root(A) ->
			// B -> D. Rows whose parent chain never reaches A are dropped.
			TreeNode setEntryNode = setEntryNode(root,treeList,rootId);
			EpmTreeUtils.spreadAllNode(setEntryNode);
			setTreeCache(setEntryNode);
			plugIn.getPageCache().put(cache_headnodeid, rootId);
			TreeView tree = plugIn.getControl(treeViewctrlName);
			tree.deleteAllNodes();
			tree.addNode(setEntryNode);
			if(newId != null)
			{
				// If the new id is not in the tree, no node gets focus.
				TreeNode newNode = root.getTreeNode(newId, 20);
				if(newNode != null)
				{
					tree.focusNode(newNode);
				}
			}
			else
			{
				tree.focusNode(setEntryNode);
			}
			String rootJson = SerializationUtils.toJsonString(setEntryNode);
			// A JSON copy goes under the list key with "1" appended, next to the Base64 copy
			// written by setTreeCache.
			plugIn.getPageCache().put(cache_treeList+"1",rootJson);
			// The focus id is read back from the control, so it matches whichever node focusNode
			// actually chose.
			plugIn.getPageCache().put(this.cache_focusnodeid, tree.getTreeState().getFocusNodeId());
		}
	}

	private void setTreeCache(TreeNode treeNode){
		// This uses the fixed key "treelist" rather than any of the configurable keys.
		plugIn.getPageCache().put("treelist", SerializationUtils.serializeToBase64(treeNode));
	}

	private Map<String, String> createMemberMap(DynamicObject dynamicObject, String type) {
		Map<String, String> memberMap = new HashMap<>();
		// A null row gives an empty map.
		if (dynamicObject != null) {
			memberMap.put("id", dynamicObject.getString("id"));//词条id
			memberMap.put("number", dynamicObject.getString("number"));//词条number
			memberMap.put("name", dynamicObject.getString("name"));//词条名称
			String createtime=dynamicObject.getString("createtime");
			if(createtime==null)
			{
				// A row without a creation time gets the current time, so it sorts by the moment
				// the tree was built.
				createtime=TimeServiceHelper.now().toString();
			}
			memberMap.put("createtime", createtime);
			if(TREE_MAPKEY_CATEGORY.equals(type)){
				//id是目录类型
				memberMap.put("parentid", dynamicObject.getString("parent"));//父id
				memberMap.put("type", TREE_MAPKEY_CATEGORY);
			}else{
				//id是数据集类型
				memberMap.put("parentid", dynamicObject.getString("catalog"));//父id
				memberMap.put("type", TREE_MAPKEY_DATA);
			}
		}
		return memberMap;
	}
	
	private TreeNode setEntryNode(TreeNode root,List<Map<String,String>> rootNodeList,String headId)
	{
		// Groups maps by parentid with their sorted order kept, so each node's children come from
		// one lookup.
		Map<String,List<Map<String, String>>> nodeMap=new HashMap<>(16);
		for(Map<String, String> node:rootNodeList)
		{
			String parentId = node.get("parentid");
			List<Map<String, String>> nodeList = nodeMap.get(parentId);
			if(nodeList == null)
			{
				nodeList=new ArrayList<>(16);
				nodeMap.put(parentId, nodeList);
			}
			nodeList.add(node);
		}
		return createNode(root,nodeMap,headId);
		
	}
	
	private TreeNode createNode(TreeNode root,Map<String,List<Map<String, String>>> nodeMap,String headId)
	{
		// Depth first: each child's own children are attached before the child is added to its
		// parent. A head with no group leaves the node a leaf.
		List<Map<String, String>> list = nodeMap.get(headId);
		if(list != null)
		{
			List<TreeNode> children = root.getChildren();
			if(children == null)
			{
				children = new ArrayList<>(16);
				root.setChildren(children);
			}
			for(Map<String, String> map : list)
			{
				Map<String, String> dataMap = new HashMap<>(16);
				TreeNode entry = new TreeNode();
				entry.setParentid(headId);
				entry.setId(map.get("id"));
				entry.setText(map.get("name"));
				dataMap.put(TREE_MAPKEY_TYPE, map.get("type"));
				// Catalogs and datasets both carry their number under "dataset_number".
				dataMap.put("dataset_number", map.get("number"));
				entry.setData(dataMap);
				String entryHeadId = map.get("id");
				createNode(entry, nodeMap, entryHeadId);
				children.add(entry);
			}
		}
		return root;
	}

}
