/*
 * Builds the left member tree for an organization view. The dimension number comes from the page
 * cache or the form param, its id and members are queried for the current model, and members
 * become string maps with createMap. setTreeNode then hangs those maps under the first row as
 * root. The tree is kept in the page cache as JSON, so later requests read it back with
 * getCacheTree instead of querying again.
 */
package kd.epm.eb.formplugin.dimension.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.servicehelper.DimensionServiceHelper;
import kd.epm.eb.formplugin.AbstractFormPlugin;

/**
 * 组织视图编辑：左树为维度成员树，按页面缓存中的维度（dimensionNumber）构建
 */
public class OrganizationViewEditPlugin extends AbstractFormPlugin {

    protected static final String LEFT_TREE_VIEW = "lefttreeview";
    private static final String USER_DEFINED_MEMBER = "epm_userdefinedmembertree";

    /**
     * 构建维度成员树，存入页面缓存
     */
    protected void initLeftTree() {
        // The disable field is not selected here, which is why createMemberMapList is called below
        // with excludeDisable false.
        DynamicObjectCollection members = getRootViewDimMembers(getDimensionId(), "id,number,name,longnumber,parent,level,isleaf,dseq,membersource", false);
        if (members.isEmpty()) {
            return;
        }
        // The first row of the parent, dseq ordering is taken as the root.
        DynamicObject root = members.get(0);
        TreeNode rootNode = new TreeNode();
        rootNode.setId(root.getString("id"));
        rootNode.setText(root.getString("number") + " " + root.getString("name"));
        rootNode.setData(createMap(root));
        setTreeNode(rootNode, createMemberMapList(members, false), new HashMap<>(16));
        setTreeCache(LEFT_TREE_VIEW, rootNode);
    }

    /**
     * 维度的成员，按上级、顺序排列；checkDisable 时不含禁用成员
     */
    protected DynamicObjectCollection getRootViewDimMembers(Long dimId, String selectFields, boolean checkDisable) {
        QFilter filter = new QFilter("dimension", "=", dimId).and("model", "=", getModelId());
        if (checkDisable) {
            filter.and("disable", "=", false);
        }
        // The entity to query is chosen from the dimension number, so the same code serves each
        // dimension's member table.
        return QueryServiceHelper.query(DimensionServiceHelper.getMemberKeyByDimNum(getDimensionNumber()), selectFields, filter.toArray(), "parent,dseq");
    }

    public String getDimensionNumber() {
        String number = getPageCache().get("dimensionNumber");
        // The page cache wins over the form's custom param when both exist.
        return number != null ? number : (String) getFormCustomParam("dimensionNumber");
    }

    public Long getDimensionId() {
        DynamicObject dimension = QueryServiceHelper.queryOne("epm_dimension", "id",
                new QFilter("model", "=", getModelId()).and("number", "=", getDimensionNumber()).toArray());
        // An unknown dimension number gives 0, which then matches no members.
        return dimension == null ? 0L : dimension.getLong("id");
    }

    public boolean isUserDimension() {
        return USER_DEFINED_MEMBER.equals(DimensionServiceHelper.getMemberKeyByDimNum(getDimensionNumber()));
    }

    /**
     * 自定义维度的占位成员：编码为维度编码加 None
     */
    protected DynamicObject getNoneMember() {
        // For example a dimension numbered UD1 looks up the member UD1None; the result is null
        // when no such member exists.
        return QueryServiceHelper.queryOne(USER_DEFINED_MEMBER, "id,number,name",
                new QFilter("model", "=", getModelId()).and("number", "=", getDimensionNumber() + "None").toArray());
    }

    /**
     * 成员转为树节点数据；excludeDisable 时略去禁用成员
     */
    protected List<Map<String, String>> createMemberMapList(DynamicObjectCollection members, boolean excludeDisable) {
        List<Map<String, String>> list = new ArrayList<>(members.size());
        for (DynamicObject member : members) {
            // When excludeDisable is true the rows must carry the disable field, since it is read
            // for every member.
            if (!excludeDisable || !member.getBoolean("disable")) {
                list.add(createMap(member));
            }
        }
        return list;
    }

    /**
     * 树节点数据：id、number、name、level、isleaf、longnumber、parent、membersource
     */
    protected Map<String, String> createMap(DynamicObject member) {
        Map<String, String> map = new HashMap<>(16);
        for (String key : new String[]{"id", "number", "name", "level", "isleaf", "longnumber", "parent", "membersource"}) {
            // Fields not selected in the query are put as null, so every map has the same eight
            // keys.
            map.put(key, member.containsProperty(key) ? member.getString(key) : null);
        }
        return map;
    }

    /**
     * 按上级挂出下级节点；ids 记下已挂的节点
     */
    protected void setTreeNode(TreeNode parent, List<Map<String, String>> memberMapList, Map<String, String> ids) {
        for (Map<String, String> memberMap : memberMapList) {
            String id = memberMap.get("id");
            // A member is hung only under the node whose id equals its parent, and ids ensures it
            // is attached at most once. Each call scans the whole list, so building is quadratic
            // in the member count.
            if (parent.getId().equals(memberMap.get("parent")) && !ids.containsKey(id)) {
                TreeNode node = new TreeNode(parent.getId(), id, memberMap.get("number") + " " + memberMap.get("name"));
                node.setData(memberMap);
                ids.put(id, id);
                parent.addChild(node);
                setTreeNode(node, memberMapList, ids);
            }
        }
    }

    protected void setTreeCache(String key, TreeNode root) {
        getPageCache().put(key, SerializationUtils.toJsonString(root));
    }

    protected TreeNode getCacheTree(String key) {
        return SerializationUtils.fromJsonString(getPageCache().get(key), TreeNode.class);
    }

    /**
     * 节点及其下 level 级内的节点，按 id；节点为空时为空
     */
    protected Map<String, TreeNode> getNodesByLevel(TreeNode node, int level) {
        Map<String, TreeNode> map = new LinkedHashMap<>(16);
        if (node != null) {
            map.put(node.getId(), node);
            // Level 0 returns just the node, level 1 adds its children, and so on. Entries come in
            // pre-order, and a repeated id keeps its first position but holds the last node.
            if (level > 0 && node.getChildren() != null) {
                node.getChildren().forEach(child -> map.putAll(getNodesByLevel(child, level - 1)));
            }
        }
        return map;
    }
}
