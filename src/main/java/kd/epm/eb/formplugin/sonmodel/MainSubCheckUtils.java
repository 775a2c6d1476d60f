/*
 * Reuses the organization-view tree editor as a helper that checks a set of selected dimension
 * members. checkTreeLevelBreak drives the flow. It binds a form view and writes the dimension
 * number and view id into the page cache. It then builds the member tree through initLeftTree and
 * getRootViewDimMembers, turns the selected ids into entry rows with getSelectedMembers,
 * classifies those rows in getBreakLevelAndOnlyVirtualMemberInfo, and finally runs
 * checkVirtualNode. The later steps read the tree cached under "lefttreeview" and the cached view
 * id, so they depend on that order. The results are strings "id&:text" or "id:text" naming the
 * offending members.
 */
package kd.epm.eb.formplugin.sonmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.servicehelper.DimensionServiceHelper;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.MapUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.dimension.view.OrganizationViewEditPlugin;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.compress.utils.Sets;

public class MainSubCheckUtils extends OrganizationViewEditPlugin {
    /**
     * Source value that getSelectedMembers gives a row whose member number equals the dimension
     * number; any other row gets "0".
     */
    private static final String PRESET = "1";
    /**
     * 当前层级
     */
    private static final String CUR_LEVEL = "curlevel";
    /**
     * 来源
     */
    private static final String SOURCE = "source";
    /**
     * 成员编码
     */
    private static final String NUMBER = "vnumber";
    /**
     * 成员名称
     */
    private static final String NAME = "vname";
    /**
     * 卷入层级
     */
    private static final String RANGE = "range";
    /**
     * 展开层级
     */
    private static final String LEVEL = "level";
    /**
     * 成员id
     */
    private static final String MEMBERID = "memberid";
    /**
     * 已开启的视图
     */
    private static final String VIEWTYPES = "viewTypes";
    /**
     * 当前视图id
     */
    private static final String CURVIEWID = "curViewId";
    /**
     * 被降层级的成员
     */
    public static final String breakLevelMemberInfo = "breakLevelMemberInfo";

    /**
     * 只有虚拟成员的上级的成员
     */
    public static final String onlyVirtualMemberInfo = "onlyVirtualMemberInfo";

    @Override
    public void setView(IFormView formView) {
        super.setView(formView);
    }

    @Override
    protected void initLeftTree() {
        TreeNode rootLeft = new TreeNode();
        Long dimensionId = getDimensionId();
        //左侧
        String selectFields = "id,number,name,longnumber,parent,level,isleaf,aggoprt,dseq,enable,disable,status,membersource";
        // Rows come sorted by parent and then dseq, and the first row is used as the tree root
        // below.
        DynamicObjectCollection members = getRootViewDimMembers(dimensionId, selectFields, false);
        if (members.isEmpty()) {
            // 维度下无成员，不需要查询和构建树
            return;
        }
        DynamicObject leftRoot = members.iterator().next();
        String leftRootId = leftRoot.getString("id");
        String name = leftRoot.getString("name");
        List<Map<String, String>> memberMapList = createMemberMapList(members, false);
        rootLeft.setId(leftRootId);
        rootLeft.setText(leftRoot.getString("number") + " " + name);
        Map<String, String> memberMap = createMap(leftRoot);
        rootLeft.setData(memberMap);
        // The root is serialized before setTreeNode attaches its children, so the "rootNode" entry
        // holds the root alone.
        getPageCache().put("rootNode",SerializationUtils.toJsonString(rootLeft));
        Map<String, String> leftIds = new HashMap<>(16);
        setTreeNode(rootLeft, memberMapList, leftIds);
        // The full tree is cached under "lefttreeview", which getSelectedMembers and
        // getBreakLevelAndOnlyVirtualMemberInfo read back.
        setTreeCache("lefttreeview", rootLeft);
    }

    @Override
    protected DynamicObjectCollection getRootViewDimMembers(Long dimId, String selectFields, boolean checkDisable) {
        QFilter dimQf = new QFilter("dimension", "=", dimId);
        QFilter modelQf = new QFilter("model", "=", getModelId());
        // 公司维度不加载内部交易成员
        if (SysDimensionEnum.Entity.getNumber().equals(getDimensionNumber())) {
            dimQf.and(new QFilter("isoffsetentry", "=", false));
        }
        // 科目维度
        if (SysDimensionEnum.Account.getNumber().equals(getDimensionNumber())) {
            // Account members are limited to dataset 0 or the current view id and return early, so
            // they never get simplename or the view split below.
            dimQf.and(new QFilter("dataset", "in", Sets.newHashSet(0L, getCurView()).toArray()));
            return QueryServiceHelper.query(DimensionServiceHelper.getMemberKeyByDimNum(getDimensionNumber()), selectFields, new QFilter[]{dimQf, modelQf}, "parent,dseq");
        }
        // 公司/自定义维度
        if (SysDimensionEnum.Entity.getNumber().equals(getDimensionNumber()) || !SysDimensionEnum.include(getDimensionNumber(), true)) {
            selectFields += ",simplename";
        }

        String dimensionNumber = getDimensionNumber();
        // The view id comes from the page cache, which checkTreeLevelBreak fills before it builds
        // the tree.
        String viewId = getPageCache().get(CURVIEWID);
        // 来自预置的，仅展示预置的成员
        if ("0".equals(viewId)) {
            dimQf.and(new QFilter("membersource", "!=", MemberSourceEnum.ANALYZE_VIEW.getIndex()));
            QFilter[] filters = new QFilter[]{dimQf, modelQf};
            String entity = DimensionServiceHelper.getMemberKeyByDimNum(dimensionNumber);
            if (entity.equals("epm_userdefinedmembertree")) {
                getNoneMember();
            }
            return QueryServiceHelper.query(entity, selectFields, filters, "parent,dseq");
        }
        //反之则按viewId分
        dimQf.and(new QFilter("view", "=", IDUtils.toLong(viewId)));
        return QueryServiceHelper.query("eb_viewmember", selectFields, new QFilter[]{dimQf, modelQf}, "parent,dseq");
    }

    private Long getCurView() {
        return IDUtils.toLong(getPageCache().get(CURVIEWID));
    }

    /**
     * 校验卷入选择了只含虚拟成员的成员不卷入
     */
    public List<String> checkVirtualNode(String dimensionNumber, Long viewId, Map<String, TreeNode> nodeMap) {
        // Returns an empty list for a missing dimension number, a null view id or an empty map.
        List<String> result = new ArrayList<>(16);
        if (StringUtils.isEmpty(dimensionNumber) || viewId == null || nodeMap == null || nodeMap.size() == 0) {
            return result;
        }
        String entity = DimensionServiceHelper.getMemberKeyByDimNum(dimensionNumber);
        // Only entity and user-defined member trees under a view id greater than 0 are checked;
        // every other case returns the empty list.
        if ((entity.equals("epm_entitymembertree") || entity.equals("epm_userdefinedmembertree")) && viewId.compareTo(0L) > 0) {
            for (Map.Entry<String, TreeNode> nodeEntry : nodeMap.entrySet()) {
                String membersource = (String) ((Map) nodeEntry.getValue().getData()).get("membersource");
                // A node with membersource "1" is flagged when it has no children, or when none of
                // its children is in nodeMap; for example, a node whose children C1 and C2 were
                // both left out yields "id&:text".
                if ("1".compareTo(membersource) == 0) {
                    boolean isExist = false;
                    List<TreeNode> childrens = nodeEntry.getValue().getChildren();
                    if (childrens != null && childrens.size() != 0) {
                        for (TreeNode children : childrens) {
                            if (nodeMap.containsKey(children.getId())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            result.add(nodeEntry.getValue().getId() + "&:" + nodeEntry.getValue().getText());
                        }
                    } else {
                        result.add(nodeEntry.getValue().getId() + "&:" + nodeEntry.getValue().getText());
                    }
                }
            }
        }
        return result;
    }

    /**
     * 1.校验层级是否被打断了(A01下面：A0101、A010101、AD03)
     * 2.校验公司卷入只含有虚拟成员的不卷入
     */
    public List<String> checkTreeLevelBreak(IFormView formView,String dimensionNumber, Long viewId, Set<Long> selectedIds) {
        List<String> result = new ArrayList<>(16);
        // Binding the view gives this helper the caller's page cache, which the following puts and
        // initLeftTree use.
        setView(formView);
        getPageCache().put("dimensionNumber", dimensionNumber);
        // viewId is dereferenced here, so it must not be null; it becomes the view that
        // getRootViewDimMembers and getCurView read.
        getPageCache().put(CURVIEWID, viewId.toString());
        initLeftTree();
        //获取已勾选的成员信息
        DynamicObjectCollection members = getSelectedMembers(selectedIds, dimensionNumber);
        //遍历所有被卷入的成员，校验其在所属树里面是否是断开的
        Map<String, Map<String, TreeNode>> breakLevelAndOnlyVirtualMemberInfo = this.getBreakLevelAndOnlyVirtualMemberInfo(members);
        Map<String, TreeNode> breakLevelMemberInfoMap = breakLevelAndOnlyVirtualMemberInfo.get(breakLevelMemberInfo);
        Map<String, TreeNode> onlyVirtualMemberInfoMap = breakLevelAndOnlyVirtualMemberInfo.get(onlyVirtualMemberInfo);
        // The virtual-node check runs first, and any result it finds is returned without the
        // level-break list.
        result = checkVirtualNode(dimensionNumber, viewId, onlyVirtualMemberInfoMap);
        // Level breaks are added only when the break map exists and its size differs from the row
        // count; for example, 3 rows with 1 broken give one "id:text" entry, while 3 rows all
        // counted as broken give none.
        if (CollectionUtils.isEmpty(result) && breakLevelMemberInfoMap != null && members.size() != breakLevelMemberInfoMap.size()) {

            for (Map.Entry<String, TreeNode> entry : breakLevelMemberInfoMap.entrySet()) {
                TreeNode value = entry.getValue();
                result.add(value.getId() + ":" + value.getText());
            }
        }
        return result;
    }

    /**
     * Splits the selected rows into nodes connected through their parents and nodes whose parent
     * is absent, and returns both maps under breakLevelMemberInfo and onlyVirtualMemberInfo;
     * onlyVirtualMemberInfo ends up holding every collected node, connected ones first.
     */
    private Map<String, Map<String, TreeNode>> getBreakLevelAndOnlyVirtualMemberInfo(DynamicObjectCollection dynamicObjects) {
        Map<String, Map<String, TreeNode>> result = new HashMap<>(16);
        Map<String, TreeNode> breakLevelMemberInfoMap = result.computeIfAbsent(breakLevelMemberInfo, t -> new HashMap<>(16));
        Map<String, TreeNode> onlyVirtualMemberInfoMap = result.computeIfAbsent(onlyVirtualMemberInfo, t -> new HashMap<>(16));
        // Empty input returns a map without either key, so the caller's get calls yield null.
        if (dynamicObjects == null || dynamicObjects.size() == 0) {
            return new LinkedHashMap<>(16);
        }
        TreeNode leftRoot = getCacheTree("lefttreeview");
        Map<String, Integer> levelMap = new HashMap<>(dynamicObjects.size());
        Map<String, Integer> rangeMap = new HashMap<>(dynamicObjects.size());
        boolean rootIsSelf = false;
        boolean isUserDim = isUserDimension();//自定义维度，会有个占位虚拟成员
        String noneMemberId = null;
        String rootId = "";
        for (DynamicObject dynamicObject : dynamicObjects) {
            // For user-defined dimensions, a level-2 row with source "1" is held aside as
            // noneMemberId and left out of the level ordering; it is put back later.
            if (isUserDim && 2 == dynamicObject.getInt(CUR_LEVEL) && PRESET.equals(dynamicObject.getString(SOURCE))) {
                noneMemberId = dynamicObject.getString(MEMBERID);
            } else {
                levelMap.put(dynamicObject.getString(MEMBERID), dynamicObject.getInt(CUR_LEVEL));
                // A blank LEVEL counts as range 0, and getSelectedMembers always sets it to null,
                // so every such row gets 0; the first of them with source "1" becomes rootId.
                if (StringUtils.isEmpty(dynamicObject.getString(LEVEL))) {
                    if (!rootIsSelf && PRESET.equals(dynamicObject.getString(SOURCE))) {
                        rootIsSelf = true;
                        rootId = dynamicObject.getString(MEMBERID);
                    }
                    rangeMap.put(dynamicObject.getString(MEMBERID), 0);
                } else {
                    rangeMap.put(dynamicObject.getString(MEMBERID), dynamicObject.getInt(LEVEL));
                }
            }
        }

        Map<String, TreeNode> nodeMap = new LinkedHashMap<>();
        //按层级从小到大排序
        Map<String, Integer> mapLevelOrder = MapUtils.sortByValueAsc(levelMap);
        int secondLevel = -1;
        // When the root itself is selected, the first of the two lowest levels that exceeds 2
        // becomes secondLevel; for example, levels 1, 4, 5 give 4, while 1, 2, 3 leave it at -1.
        if (rootIsSelf) {
            if (mapLevelOrder.size() > 1) {
                int i = 2;
                for (Map.Entry<String, Integer> entry : mapLevelOrder.entrySet()) {
                    if (i > 0 && entry.getValue() > 2) {
                        secondLevel = entry.getValue();
                        break;
                    }
                    --i;
                }
            }
        }
        for (Map.Entry<String, Integer> entry : mapLevelOrder.entrySet()) {
            String memberId = entry.getKey();
            TreeNode node = leftRoot.getTreeNode(memberId);
            // Members at secondLevel get the root as parent in their node data, so they count as
            // connected even though the levels between were skipped.
            if (secondLevel == entry.getValue() && node != null) {
                //挂到根成员下
                ((Map<String, String>) node.getData()).put("parent", rootId);
            }
            int level = rangeMap.get(memberId);
            Map<String, TreeNode> map = getNodesByLevel(node, level);
            // The first member's nodes seed nodeMap, and each later node joins only if its parent
            // id is already there; otherwise it is recorded as a break. Example: A01 (level 2),
            // A0101 (level 3) and AD03 (level 4, parent AD) give A01 and A0101 in nodeMap and AD03
            // as a break.
            if (nodeMap.size() == 0) {
                nodeMap.putAll(map);
            } else {
                for (Map.Entry<String, TreeNode> nodeEntry : map.entrySet()) {
                    Map<String, String> dataMap = (Map<String, String>) nodeEntry.getValue().getData();
                    if (nodeMap.containsKey(nodeEntry.getKey())) {
                        continue;
                    }
                    if (dataMap != null && nodeMap.containsKey(dataMap.get("parent"))) {
                        nodeMap.put(nodeEntry.getKey(), nodeEntry.getValue());
                    } else {
                        breakLevelMemberInfoMap.put(nodeEntry.getKey(), nodeEntry.getValue());
                    }
                }
            }

        }
        // With a placeholder member the order becomes first node, then the placeholder, then the
        // rest; nothing is added when nodeMap is empty.
        if (StringUtils.isNotEmpty(noneMemberId)) {
            TreeNode noneNode = leftRoot.getTreeNode(noneMemberId);
            Map<String, TreeNode> orderedNodeMap = new LinkedHashMap<>();
            if (nodeMap.entrySet().iterator().hasNext()) {
                Map.Entry<String, TreeNode> rootEntry = nodeMap.entrySet().iterator().next();
                orderedNodeMap.put(rootEntry.getKey(), rootEntry.getValue());
                orderedNodeMap.put(noneMemberId, noneNode);
                nodeMap.remove(rootEntry.getKey());
                orderedNodeMap.putAll(nodeMap);
                onlyVirtualMemberInfoMap.putAll(orderedNodeMap);

            }
        } else {
            onlyVirtualMemberInfoMap.putAll(nodeMap);
        }
        // Break nodes are appended too, so checkVirtualNode examines them as well.
        onlyVirtualMemberInfoMap.putAll(breakLevelMemberInfoMap);
        return result;
    }

    /**
     * 获取选择的成员树节点信息
     */
    private DynamicObjectCollection getSelectedMembers(Set<Long> selectedIds, String dimensionNumber) {
        TreeNode leftRoot = getCacheTree("lefttreeview");
        List<TreeNode> actSelectNodes = new ArrayList<>(16);
        //若科目维度，先加入科目根成员节点
        if (SysDimensionEnum.Account.getNumber().equals(dimensionNumber)) {
            // For Account, the root node is put first when it is not among the selected ids.
            if (!selectedIds.contains(Long.parseLong(leftRoot.getId()))) {
                actSelectNodes.add(leftRoot.getTreeNode(leftRoot.getId()));
            }
        }
        for (Long id : selectedIds) {
            TreeNode selectNode = leftRoot.getTreeNode(id.toString(), 20);
            actSelectNodes.add(selectNode);
        }
        int index = 1;
        // Rows are built on the entry entity of an eb_organizationview object, so they carry the
        // fields that the break check reads.
        DynamicObject dy = new DynamicObject(MetadataServiceHelper.getDataEntityType("eb_organizationview"));
        DynamicObjectCollection dyCols = (DynamicObjectCollection)dy.get("entryentity");
        if (actSelectNodes.size() > 0) {
            for (TreeNode actSelectNode : actSelectNodes) {
                // Null nodes are skipped without using up a seq number.
                if (actSelectNode == null) {
                    continue;
                }
                DynamicObject addNew = dyCols.addNew();
                Map<String, String> map = (Map<String, String>) actSelectNode.getData();
                addNew.set("seq", index);
                addNew.set(MEMBERID, map.get("id"));
                addNew.set(NUMBER, map.get("number"));
                addNew.set(NAME, map.get("name"));
                addNew.set(RANGE, "0");
                addNew.set(LEVEL, null);
                addNew.set(CUR_LEVEL, map.get("level"));
                addNew.set(SOURCE, getDimensionNumber().equals(map.get("number")) ? PRESET : "0");
                index++;
            }
        }
        return dyCols;
    }
}
