/*
 * Builds three trees for the report-scheme editor: templates of a business model, organisation
 * members of an organisation view, and organisation custom properties with their values. Each
 * builder adds its root to the given TreeView and stores the root as JSON in the page cache under
 * the caller's key. The template builder also re-checks template ids that were earlier stored as a
 * Base64 list.
 */
package kd.epm.eb.formplugin.reportscheme.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.ShowTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 编制方案编辑：模板树、组织树、组织属性树的构建，树存入页面缓存供搜索和取节点数据
 */
public class ReportSchemeEditHelper {
    /** 勾选模板在页面缓存中的键（Base64 的节点 id 列表） */
    private static final String TEMPLATE_CHECKEDIDS_CACHE = "cache_selected_template";

    /**
     * 业务模型的模板树：根下为预算模板（业务模型数据集上的）与体系的申报模板两组，节点数据 templatetype 0 / 1；
     * 重建前勾选的模板重新勾选并放入 checkedNodes。无业务模型时树为空
     */
    public static void getAllNode(ShowTypeEnum showType, List<TreeNode> checkedNodes, IPageCache pageCache, String cacheKey,
            long bizRangeId, Long modelId, TreeView treeView) {
        // The old entry is removed first, so having no business model leaves no stale tree in the
        // cache; the tree view itself is not cleared here.
        pageCache.remove(cacheKey);
        // 0 means no business model; nothing is added.
        if (bizRangeId == 0L) {
            return;
        }
        TreeNode root = new TreeNode("", "0", ResManager.loadKDString("全部模板", "ReportSchemeEditHelper_0", "epm-eb-formplugin"));
        List<Object> datasetIds = new ArrayList<>(8);
        // Collects the ids of the business model's datasets; budget templates are matched against
        // these ids below.
        QueryServiceHelper.query("eb_dataset", "id", new QFilter("businessmodel", "=", bizRangeId).toArray()).forEach(d -> datasetIds.add(d.get("id")));
        addGroup(root, "bgtemplate", ResManager.loadKDString("预算模板", "ReportSchemeEditHelper_1", "epm-eb-formplugin"), "0", showType,
                QueryServiceHelper.query("eb_templateentity", "id,number,name",
                        new QFilter[]{new QFilter("model", "=", modelId), new QFilter("dataset", "in", datasetIds)}, "number"));
        // Declaration templates are filtered by model only, not by business model.
        addGroup(root, "aptemplate", ResManager.loadKDString("申报模板", "ReportSchemeEditHelper_2", "epm-eb-formplugin"), "1", showType,
                QueryServiceHelper.query("eb_applytemplate", "id,number,name", new QFilter("model", "=", modelId).toArray(), "number"));
        root.setIsOpened(true);
        treeView.addNode(root);
        // Cached after both groups are added and before any node is checked.
        pageCache.put(cacheKey, SerializationUtils.toJsonString(root));
        String checked = pageCache.get(TEMPLATE_CHECKEDIDS_CACHE);
        if (checked != null) {
            // The entry holds a Base64-serialized list of node ids; it is read here but not
            // written.
            List<String> ids = SerializationUtils.deSerializeFromBase64(checked);
            for (String id : ids) {
                // Ids missing from the new tree, such as templates outside this business model,
                // are skipped.
                TreeNode node = root.getTreeNode(id);
                if (node != null) {
                    checkedNodes.add(node);
                }
            }
            // checkNodes runs only when at least one id was found. checkedNodes is the caller's
            // list, appended to and not cleared.
            if (!checkedNodes.isEmpty()) {
                treeView.checkNodes(checkedNodes);
            }
        }
    }

    private static void addGroup(TreeNode root, String id, String text, String templateType, ShowTypeEnum showType, List<DynamicObject> templates) {
        // An empty group is left out, so the root can end up with no children and still be added.
        if (templates.isEmpty()) {
            return;
        }
        TreeNode group = new TreeNode(root.getId(), id, text);
        // The group node carries the same templatetype as its children, so a checked group can be
        // classified as well.
        group.setData(typeData(templateType));
        for (DynamicObject template : templates) {
            TreeNode node = new TreeNode(id, template.getString("id"), showType.text(template.getString("number"), template.getString("name")));
            node.setData(typeData(templateType));
            group.addChild(node);
        }
        root.addChild(group);
    }

    private static HashMap<String, String> typeData(String templateType) {
        HashMap<String, String> data = new HashMap<>(1);
        data.put("templatetype", templateType);
        return data;
    }

    /**
     * 组织视图的组织成员树：节点 id 为成员 id，根节点上级为空
     */
    public static void refreshOrgTree(ShowTypeEnum showType, Long modelId, TreeView treeView, IPageCache pageCache, String cacheKey, Long orgViewId) {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(modelId);
        // The first level-1 member in iteration order becomes the root, and any later level-1
        // member is ignored. If there is none, no node is added and the cache is left unchanged.
        for (Member member : cache.getMembers(orgViewId, SysDimensionEnum.Entity.getNumber())) {
            if (member.getLevel() == 1) {
                TreeNode root = memberNode("", member, showType);
                treeView.addNode(root);
                pageCache.put(cacheKey, SerializationUtils.toJsonString(root));
                return;
            }
        }
    }

    /**
     * Recursive, so the tree mirrors the whole member hierarchy, with each child's parent id set
     * to its parent's member id.
     */
    private static TreeNode memberNode(String parentId, Member member, ShowTypeEnum showType) {
        TreeNode node = new TreeNode(parentId, member.getId().toString(), showType.text(member.getNumber(), member.getName()));
        for (Member child : member.getChildren()) {
            node.addChild(memberNode(node.getId(), child, showType));
        }
        return node;
    }

    /**
     * 组织维度的自定义属性树：根节点 id 为 root，其下为属性（id 为属性 id），属性下为属性值（id 为属性值 id）
     */
    public static void refreshOrgPropTree(ShowTypeEnum showType, Long modelId, TreeView treeView, IPageCache pageCache, String cacheKey, Long orgViewId) {
        Dimension entity = ModelCacheContext.getOrCreate(modelId).getDimension(SysDimensionEnum.Entity.getNumber());
        // Without an Entity dimension, no node is added and the cache is left unchanged.
        if (entity == null) {
            return;
        }
        TreeNode root = new TreeNode("", "root", ResManager.loadKDString("全部属性", "ReportSchemeEditHelper_3", "epm-eb-formplugin"));
        QFilter[] filters = {new QFilter("model", "=", modelId), new QFilter("dimension", "=", entity.getId())};
        // One query reads the properties, and one more query per property reads its values. A
        // property without values still appears as a leaf.
        for (DynamicObject prop : QueryServiceHelper.query("eb_customproperty", "id,number,name", filters, "number")) {
            TreeNode propNode = new TreeNode(root.getId(), prop.getString("id"), showType.text(prop.getString("number"), prop.getString("name")));
            for (DynamicObject value : QueryServiceHelper.query("eb_custompropertyvalue", "id,number,name",
                    new QFilter("property", "=", prop.getLong("id")).toArray(), "number")) {
                propNode.addChild(new TreeNode(propNode.getId(), value.getString("id"), showType.text(value.getString("number"), value.getString("name"))));
            }
            root.addChild(propNode);
        }
        root.setIsOpened(true);
        treeView.addNode(root);
        pageCache.put(cacheKey, SerializationUtils.toJsonString(root));
    }
}
