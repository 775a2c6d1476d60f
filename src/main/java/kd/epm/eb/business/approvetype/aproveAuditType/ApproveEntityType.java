/*
 * Handles allocation by organization. On top of the template tree of ApproveTemplateType it shows
 * an entity member tree and a custom-property tree. It crosses every checked template with every
 * chosen organization to build records, drops records that clash with other approval types, and
 * mirrors records into the detail entry entryentity_allocate. An organization record holds a
 * template id, an entity id, a type ('0' member, '1' property value) and a range. Its sign is the
 * key used for removal, while sign plus range is used for change detection. Tree roots, counts and
 * disabled node ids are kept in the page cache.
 */
package kd.epm.eb.business.approvetype.aproveAuditType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.approvetype.ApproveTypeUtils;
import kd.epm.eb.common.approveBill.Entity.AllocateRecord;
import kd.epm.eb.common.approveBill.Entity.AllocateRecord.OrgRecord;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.pojo.BasedataPojo;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 按组织分配（审批方式 1）：审批范围为预算模板与组织的组合；组织取自组织维度成员树（业务模型所用视图）、
 * 自定义属性值树，或成员选择界面选中的组织及其范围
 */
public class ApproveEntityType extends ApproveTemplateType {

    private static final String MEMBER_TREE = "member_tree";
    private static final String CUSTOM_TREE = "custom_tree";
    private static final String ENTRY = "entryentity_allocate";
    private static final String PROP_PREFIX = "prop_";
    /**
     * These codes match ApproveTypeUtils.getRangeMembers, where "1" expands a property value into
     * the members carrying it.
     */
    private static final String TYPE_MEMBER = "0";
    private static final String TYPE_PROPERTY = "1";
    private static final String ENTITY = SysDimensionEnum.Entity.getNumber();

    public ApproveEntityType(IFormView view, IDataModel model) {
        super(view, model);
    }

    @Override
    public void setPanelVisible(List<String> unVisible, List<String> visible, Long bizModelId) {
        super.setPanelVisible(unVisible, visible, bizModelId);
        // Added after the parent's keys, so the organization panels and detail columns show in
        // addition to the template ones.
        List<String> keys = java.util.Arrays.asList("entity_panel1", "entity_panel2", "showwaypanel",
                "entity_number", "entity_name", "entityrange", "type");
        unVisible.removeAll(keys);
        visible.addAll(keys);
    }

    @Override
    public void loadTree(Long bizModelId) {
        // The parent builds the template tree first. The disabled-node map read further down is
        // then extended rather than replaced.
        super.loadTree(bizModelId);
        Long modelId = IDUtils.toLong(model.getValue("model"));
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(ENTITY);
        // The view comes from the business model and is stored on the form.
        // buildToAllocateRecordAndFilter reads it back for range expansion in the conflict check.
        Long viewId = modelCache.getViewByBusModelAndDimNumber(bizModelId, ENTITY);
        model.setValue("view", viewId);
        boolean showNumber = "1".equals(model.getValue("showtype"));
        // 组织成员树：业务模型所用视图中的成员
        TreeNode memberRoot = new TreeNode("", "0", dimension == null ? "" : dimension.getName());
        // Without an entity dimension the member tree is an empty root with a blank title.
        List<Member> members = dimension == null ? new ArrayList<>(0) : modelCache.getMembers(viewId, ENTITY);
        for (Member member : members) {
            // Only level-1 members hang from the root. Deeper members are added through their
            // parents' children in buildMemberNode.
            if (member.getLevel() == 1) {
                memberRoot.addChild(buildMemberNode("0", member, showNumber));
            }
        }
        // 自定义属性树：组织维度的属性及其属性值
        TreeNode customRoot = new TreeNode("", "0",
                ResManager.loadKDString("自定义属性", "ApproveEntityType_0", "epm-eb-formplugin"));
        List<String> customGroupIds = new ArrayList<>(Collections.singletonList("0"));
        int valueCount = 0;
        if (dimension != null) {
            Map<Long, TreeNode> groups = new LinkedHashMap<>(16);
            for (DynamicObject prop : QueryServiceHelper.query("eb_customproperty", "id,number,name",
                    new QFilter[]{new QFilter("model", "=", modelId), new QFilter("dimension", "=", dimension.getId())}, "number")) {
                // Group node ids carry the "prop_" prefix so they cannot clash with value ids, and
                // getCheckedIds drops them because they are not all digits.
                TreeNode group = new TreeNode("0", PROP_PREFIX + prop.getLong("id"), prop.getString(showNumber ? "number" : "name"));
                groups.put(prop.getLong("id"), group);
                customGroupIds.add(group.getId());
                customRoot.addChild(group);
            }
            if (!groups.isEmpty()) {
                // Values are queried only when at least one property exists, and each value is
                // attached to the group of its property.
                for (DynamicObject value : QueryServiceHelper.query("eb_custompropertyvalue", "id,number,name,property",
                        new QFilter("property", "in", groups.keySet()).toArray(), "number")) {
                    TreeNode group = groups.get(value.getLong("property"));
                    group.addChild(new TreeNode(group.getId(), value.getString("id"), value.getString(showNumber ? "number" : "name")));
                    valueCount++;
                }
            }
        }
        showTree(MEMBER_TREE, memberRoot);
        showTree(CUSTOM_TREE, customRoot);
        // The count is taken over every member of the view, not only the level-1 ones.
        putCache("label_entity_all_member", members.size());
        putCache("label_entity_all_custom", valueCount);
        // Each tree's root "0" and every property group in the custom tree are marked not
        // checkable, while the parent's entries stay in the map.
        Map<String, List<String>> disableNodes = SerializationUtils.fromJsonString(view.getPageCache().get("disableNodes"), HashMap.class);
        disableNodes.put(MEMBER_TREE, Collections.singletonList("0"));
        disableNodes.put(CUSTOM_TREE, customGroupIds);
        putCache("disableNodes", disableNodes);
        Label label = view.getControl("label_entity_focus");
        // The focus count shown on the label and the cached value both start at 0.
        label.setText("0");
        putCache("label_entity_focus", 0);
    }

    private TreeNode buildMemberNode(String parentId, Member member, boolean showNumber) {
        // The node id is the member id as text, so checked ids can be parsed back to member ids.
        // Recursion follows the member hierarchy.
        TreeNode node = new TreeNode(parentId, String.valueOf(member.getId()), showNumber ? member.getNumber() : member.getName());
        for (Member child : member.getChildren()) {
            node.addChild(buildMemberNode(node.getId(), child, showNumber));
        }
        return node;
    }

    private void showTree(String key, TreeNode root) {
        TreeView tree = view.getControl(key);
        // All nodes are cleared first, so reloading does not stack a second root.
        tree.deleteAllNodes();
        tree.addNode(root);
        putCache(key, root);
    }

    @Override
    public void bindAllocateRecord(List<DynamicObject> rows, Long modelId) {
        Map<Long, BasedataPojo> templateInfo = new HashMap<>(16);
        List<OrgRecord> records = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            DynamicObject template = row.getDynamicObject("template");
            // Rows without a template are skipped. Template names come from the rows themselves,
            // so no extra query is needed.
            if (template != null) {
                templateInfo.put(template.getLong("id"),
                        new BasedataPojo(template.getLong("id"), template.getString("name"), template.getString("number")));
                records.add(toRecord(row));
            }
        }
        addRows(records, templateInfo);
    }

    private static OrgRecord toRecord(DynamicObject row) {
        // The type name is left null because these records only feed the detail entry and the
        // change check.
        return new OrgRecord(row.getLong("template.id"), row.getLong("entity"), row.getString("entitytype"), row.getInt("entityrange"), null);
    }

    @Override
    public AllocateRecord buildHasAllocateRecords(QFilter typeFilter) {
        AllocateRecord record = new AllocateRecord();
        // typeFilter is not read. Records are rebuilt from the detail rows' signs. A blank or
        // non-numeric range falls back to the ONLY index.
        for (DynamicObject row : model.getEntryEntity(ENTRY)) {
            record.add(OrgRecord.of(row.getString("allocatesign"), NumberUtils.toInt(row.getString("entityrange"), RangeEnum.ONLY.getIndex())));
        }
        return record;
    }

    @Override
    public AllocateRecord buildToAllocateRecordAndFilter(QFilter typeFilter, Map<Long, BasedataPojo> templateInfo) {
        // 选中的组织：成员选择界面选中的带其范围，树上勾选的为仅成员
        List<OrgRecord> orgs = new ArrayList<>(16);
        for (DynamicObject row : model.getEntryEntity("entryentity")) {
            DynamicObject entity = row.getDynamicObject("entity");
            if (entity != null) {
                // Rows picked from custom property values become type '1'. Any other picked row
                // becomes a member record.
                String type = "eb_custompropertyvalue".equals(row.getString("entitytypeclass")) ? TYPE_PROPERTY : TYPE_MEMBER;
                orgs.add(new OrgRecord(0L, entity.getLong("id"), type, NumberUtils.toInt(row.getString("entity_range"), RangeEnum.ONLY.getIndex()), null));
            }
        }
        // Checked tree nodes carry no range choice, so they get the ONLY index.
        getCheckedIds(MEMBER_TREE).forEach(id -> orgs.add(new OrgRecord(0L, id, TYPE_MEMBER, RangeEnum.ONLY.getIndex(), null)));
        getCheckedIds(CUSTOM_TREE).forEach(id -> orgs.add(new OrgRecord(0L, id, TYPE_PROPERTY, RangeEnum.ONLY.getIndex(), null)));
        AllocateRecord record = new AllocateRecord();
        // Every checked template is paired with every chosen organization: 2 templates and 3
        // organizations give 6 records. With no template checked the record stays empty.
        for (Long templateId : getCheckedIds("temp_tree")) {
            orgs.forEach(org -> record.add(new OrgRecord(templateId, org.getEntityId(), org.getType(), org.getRange(), null)));
        }
        // 去掉与其他启用的审批类型冲突的记录
        ApproveTypeUtils utils = ApproveTypeUtils.getInstance();
        AllocateRecord allocated = utils.buildAllocatedRecordFromDB(typeFilter);
        Long modelId = IDUtils.toLong(model.getValue("model"));
        Long viewId = IDUtils.toLong(model.getValue("view"));
        Set<String> skipped = new LinkedHashSet<>(16);
        // The whole-set check gathers every conflicting type name for the message. Each record is
        // then checked alone and removed if it clashes. The single checks use a throwaway name set
        // so the message keeps all names.
        if (utils.checkRecordConflict(record, allocated, skipped, modelId, viewId)) {
            // A copy is iterated because record.remove changes the record's organization records.
            for (OrgRecord org : new ArrayList<>(record.getOrgRecords())) {
                AllocateRecord one = new AllocateRecord();
                one.add(org);
                if (utils.checkRecordConflict(one, allocated, new HashSet<>(4), modelId, viewId)) {
                    record.remove(org.getSign());
                }
            }
            view.showTipNotification(ResManager.loadKDString("部分组织已分配到审批类型【%s】中，已忽略。", "ApproveEntityType_1",
                    "epm-eb-formplugin", String.join(",", skipped)));
        }
        // Template info is fetched only for templates that still have records after the conflict
        // filter.
        Set<Long> templateIds = record.getOrgRecords().stream().map(OrgRecord::getTemplateId).collect(Collectors.toSet());
        templateInfo.putAll(queryInfo("eb_templateentity", templateIds));
        return record;
    }

    private List<Long> getCheckedIds(String treeKey) {
        TreeView tree = view.getControl(treeKey);
        // Only all-digit ids other than the root "0" are kept, which drops "prop_" group nodes and
        // other non-numeric ids.
        return tree.getTreeState().getCheckedNodeIds().stream().filter(id -> NumberUtils.isDigits(id) && !"0".equals(id))
                .map(Long::valueOf).collect(Collectors.toList());
    }

    @Override
    public void removeHasAllocateRecords(AllocateRecord record) {
        // Everything already in the detail entry is removed from record by sign, so adding the
        // rest later does not duplicate rows.
        buildHasAllocateRecords(null).getOrgRecords().forEach(org -> record.remove(org.getSign()));
    }

    @Override
    public void addToHasAllocateRecordEntry(AllocateRecord record, Map<Long, BasedataPojo> templateInfo, Long viewId) {
        addRows(record.getOrgRecords(), templateInfo);
    }

    private void addRows(Collection<OrgRecord> records, Map<Long, BasedataPojo> templateInfo) {
        // Names are fetched in two batched queries split by record type instead of one query per
        // record.
        Map<Long, BasedataPojo> members = queryInfo("epm_entitymembertree", entityIds(records, TYPE_MEMBER));
        Map<Long, BasedataPojo> values = queryInfo("eb_custompropertyvalue", entityIds(records, TYPE_PROPERTY));
        for (OrgRecord org : records) {
            BasedataPojo template = templateInfo.get(org.getTemplateId());
            BasedataPojo entity = (TYPE_PROPERTY.equals(org.getType()) ? values : members).get(org.getEntityId());
            // A record whose template or entity cannot be resolved gets no detail row.
            if (template == null || entity == null) {
                continue;
            }
            int row = model.createNewEntryRow(ENTRY);
            model.setValue("allocatesign", org.getSign(), row);
            model.setValue("tempnumber", template.getNumber(), row);
            model.setValue("tempname", template.getName(), row);
            model.setValue("entity_number", entity.getNumber(), row);
            model.setValue("entity_name", entity.getName(), row);
            // The range is stored as text and parsed back in buildHasAllocateRecords.
            model.setValue("entityrange", String.valueOf(org.getRange()), row);
            model.setValue("type", org.getType(), row);
        }
    }

    private static Set<Long> entityIds(Collection<OrgRecord> records, String type) {
        return records.stream().filter(org -> type.equals(org.getType())).map(OrgRecord::getEntityId).collect(Collectors.toSet());
    }

    private static Map<Long, BasedataPojo> queryInfo(String entity, Set<Long> ids) {
        Map<Long, BasedataPojo> info = new HashMap<>(16);
        if (!ids.isEmpty()) {
            for (DynamicObject row : QueryServiceHelper.query(entity, "id,number,name", new QFilter("id", "in", ids).toArray())) {
                info.put(row.getLong("id"), new BasedataPojo(row.getLong("id"), row.getString("name"), row.getString("number")));
            }
        }
        return info;
    }

    @Override
    public boolean checkDetailDataChanged(List<DynamicObject> curVersionRows, AllocateRecord record) {
        // The key is sign plus range, so changing only the range counts as a change. Using sets
        // ignores order and repeated records.
        Set<String> saved = curVersionRows.stream().map(row -> toKey(toRecord(row))).collect(Collectors.toSet());
        Set<String> toSave = record.getOrgRecords().stream().map(ApproveEntityType::toKey).collect(Collectors.toSet());
        return !saved.equals(toSave);
    }

    private static String toKey(OrgRecord org) {
        return org.getSign() + "_" + org.getRange();
    }

    @Override
    public void fillAllocateEntry(AllocateRecord record, DynamicObjectCollection entries, long dataVersion, String auditType) {
        // One entry row per organization record, each stamped with the given data version and
        // audit type.
        for (OrgRecord org : record.getOrgRecords()) {
            DynamicObject row = entries.addNew();
            row.set("template", org.getTemplateId());
            row.set("entity", org.getEntityId());
            row.set("entitytype", org.getType());
            row.set("entityrange", org.getRange());
            row.set("dataversion", dataVersion);
            row.set("audittype", auditType);
        }
    }

    @Override
    public List<MemberQuoteDao> getMemberQuotes(DynamicObjectCollection rows, Long typeId, Long modelId) {
        List<MemberQuoteDao> quotes = new ArrayList<>(16);
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(ENTITY);
        if (dimension == null) {
            return quotes;
        }
        // The business model is read from the form to tag each quote.
        Long bizModelId = IDUtils.toLong(model.getValue("bizmodel"));
        Set<Long> memberIds = new LinkedHashSet<>(16);
        for (DynamicObject row : rows) {
            // Only member-type rows with a nonzero entity produce quotes. The linked set quotes
            // each member once, in first-seen order.
            if (TYPE_MEMBER.equals(row.getString("entitytype")) && row.getLong("entity") != 0) {
                memberIds.add(row.getLong("entity"));
            }
        }
        memberIds.forEach(id -> quotes.add(new MemberQuoteDao(modelId, bizModelId, dimension.getId(), id,
                MemberQuoteResourceEnum.APPROVE_TYPE, typeId)));
        return quotes;
    }
}
