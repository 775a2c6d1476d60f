/*
 * Shows and records budget templates as the approval scope of a business model. loadTree builds a
 * three-level tree: the business model as root, one group node per dataset, and templates as
 * leaves. It caches the tree together with the template count and the ids of the nodes that are
 * not templates. buildToAllocateRecordAndFilter turns the checked leaves into an AllocateRecord
 * and drops templates already held by another approval type. The remaining templates become rows
 * of the allocate entry, where allocatesign keeps each template id as text for
 * buildHasAllocateRecords to read back and fillAllocateEntry to write out per data version.
 */
package kd.epm.eb.business.approvetype.aproveAuditType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.approvetype.ApproveTypeUtils;
import kd.epm.eb.common.approveBill.Entity.AllocateRecord;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.pojo.BasedataPojo;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 按预算模板分配（审批方式 0）：审批范围为业务模型下的预算模板，模板树按数据集分组
 */
public class ApproveTemplateType extends ApproveBaseType {

    private static final String TREE = "temp_tree";
    private static final String ENTRY = "entryentity_allocate";
    /**
     * A group node id is this prefix plus the dataset id, so it never parses as digits and is
     * skipped when checked nodes are turned into template ids.
     */
    private static final String GROUP_PREFIX = "ds_";

    public ApproveTemplateType(IFormView view, IDataModel model) {
        super(view, model);
    }

    @Override
    public void setPanelVisible(List<String> unVisible, List<String> visible, Long bizModelId) {
        // Shows the template panel and the template number and name columns in this mode; removing
        // the keys from unVisible keeps each key out of one of the two lists.
        List<String> keys = Arrays.asList("temp_panel", "tempnumber", "tempname");
        unVisible.removeAll(keys);
        visible.addAll(keys);
    }

    @Override
    public void loadTree(Long bizModelId) {
        DynamicObject bizModel = QueryServiceHelper.queryOne("eb_businessmodel", "id,name", new QFilter("id", "=", bizModelId).toArray());
        // The root id is "0", and its name is empty when the business model is not found.
        TreeNode root = new TreeNode("", "0", bizModel == null ? "" : bizModel.getString("name"));
        // Collects the ids of the root and every group node; only template leaves carry a bare
        // numeric id. For example, datasets 11 and 12 give ["0", "ds_11", "ds_12"].
        List<String> groupIds = new ArrayList<>(Collections.singletonList("0"));
        Map<Long, TreeNode> groups = new LinkedHashMap<>(16);
        for (DynamicObject dataset : QueryServiceHelper.query("eb_dataset", "id,name",
                new QFilter("businessmodel", "=", bizModelId).toArray(), "number")) {
            TreeNode group = new TreeNode("0", GROUP_PREFIX + dataset.getLong("id"), dataset.getString("name"));
            groups.put(dataset.getLong("id"), group);
            groupIds.add(group.getId());
            root.addChild(group);
        }
        int count = 0;
        boolean showNumber = "1".equals(model.getValue("showtype"));
        // With no datasets the template query is skipped and the tree holds only the root.
        if (!groups.isEmpty()) {
            for (DynamicObject template : QueryServiceHelper.query("eb_templateentity", "id,number,name,dataset",
                    new QFilter("dataset", "in", groups.keySet()).toArray(), "number")) {
                // The query filters on the keys of groups, so each template finds the group node
                // of its dataset.
                TreeNode group = groups.get(template.getLong("dataset"));
                // A leaf id is the template id; the label is the number when showtype is "1" and
                // the name otherwise.
                group.addChild(new TreeNode(group.getId(), template.getString("id"),
                        template.getString(showNumber ? "number" : "name")));
                count++;
            }
        }
        TreeView tree = view.getControl(TREE);
        // Existing nodes are cleared first so that a reload, such as one after a change of
        // showtype, does not append a second root.
        tree.deleteAllNodes();
        tree.addNode(root);
        // The cached root, total count and focus count are state for later calls on this view; the
        // focus count restarts at 0 on every load.
        putCache(TREE, root);
        putCache("label_temp_all", count);
        Map<String, List<String>> disableNodes = new HashMap<>(16);
        disableNodes.put(TREE, groupIds);
        putCache("disableNodes", disableNodes);
        Label label = view.getControl("label_temp_focus");
        label.setText("0");
        putCache("label_temp_focus", 0);
    }

    @Override
    public void updateTreeShowType(String showType) {
        // The showType argument is not read; loadTree takes the display mode from the model's
        // showtype field. Nothing is reloaded until a business model is chosen.
        Long bizModelId = IDUtils.toLong(model.getValue("bizmodel"));
        if (IDUtils.isNotNull(bizModelId)) {
            loadTree(bizModelId);
        }
    }

    @Override
    public void bindAllocateRecord(List<DynamicObject> rows, Long modelId) {
        // Rows without a template are skipped; each other row is appended to the entry.
        for (DynamicObject row : rows) {
            DynamicObject template = row.getDynamicObject("template");
            if (template != null) {
                addRow(new BasedataPojo(template.getLong("id"), template.getString("name"), template.getString("number")));
            }
        }
    }

    @Override
    public AllocateRecord buildHasAllocateRecords(QFilter typeFilter) {
        AllocateRecord record = new AllocateRecord();
        for (DynamicObject row : model.getEntryEntity(ENTRY)) {
            // Only template ids are recorded, and typeFilter is not read, so
            // removeHasAllocateRecords can pass null.
            record.add(IDUtils.toLong(row.getString("allocatesign")), null);
        }
        return record;
    }

    @Override
    public AllocateRecord buildToAllocateRecordAndFilter(QFilter typeFilter, Map<Long, BasedataPojo> templateInfo) {
        TreeView tree = view.getControl(TREE);
        // Holds the templates already allocated to approval types in the stored records matching
        // typeFilter. A checked template found here is reported by its type name instead of being
        // allocated.
        AllocateRecord allocated = ApproveTypeUtils.getInstance().buildAllocatedRecordFromDB(typeFilter);
        AllocateRecord record = new AllocateRecord();
        Set<String> skipped = new LinkedHashSet<>(16);
        for (String nodeId : tree.getTreeState().getCheckedNodeIds()) {
            // Skips the root "0" and group ids such as "ds_11"; for example, checked ids ["0",
            // "ds_11", "501"] leave only 501.
            if (!NumberUtils.isDigits(nodeId) || "0".equals(nodeId)) {
                continue;
            }
            Long templateId = Long.valueOf(nodeId);
            if (allocated.contains(templateId)) {
                skipped.add(allocated.getTypeName(templateId));
            } else {
                record.add(templateId, null);
            }
        }
        // Type names are collected in a set, so one tip lists each type once, however many of its
        // templates were skipped.
        if (!skipped.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("部分模板已分配到审批类型【%s】中，已忽略。", "ApproveTemplateType_0",
                    "epm-eb-formplugin", String.join(",", skipped)));
        }
        // Names and numbers are loaded only for the templates kept, into the caller's templateInfo
        // for use by addToHasAllocateRecordEntry.
        if (!record.isEmpty()) {
            for (DynamicObject template : QueryServiceHelper.query("eb_templateentity", "id,number,name",
                    new QFilter("id", "in", record.getTemplateIds()).toArray())) {
                templateInfo.put(template.getLong("id"),
                        new BasedataPojo(template.getLong("id"), template.getString("name"), template.getString("number")));
            }
        }
        return record;
    }

    @Override
    public void removeHasAllocateRecords(AllocateRecord record) {
        // Removes from record every template already present in the entry, so adding the rest
        // creates no duplicate rows.
        buildHasAllocateRecords(null).getTemplateIds().forEach(record::remove);
    }

    @Override
    public void addToHasAllocateRecordEntry(AllocateRecord record, Map<Long, BasedataPojo> templateInfo, Long viewId) {
        for (Long templateId : record.getTemplateIds()) {
            // A template with no entry in templateInfo is not added.
            BasedataPojo template = templateInfo.get(templateId);
            if (template != null) {
                addRow(template);
            }
        }
    }

    private void addRow(BasedataPojo template) {
        int row = model.createNewEntryRow(ENTRY);
        // The id is stored as text here and parsed back with IDUtils.toLong in
        // buildHasAllocateRecords.
        model.setValue("allocatesign", String.valueOf(template.getId()), row);
        model.setValue("tempnumber", template.getNumber(), row);
        model.setValue("tempname", template.getName(), row);
    }

    @Override
    public boolean checkDetailDataChanged(List<DynamicObject> curVersionRows, AllocateRecord record) {
        Set<Long> saved = new LinkedHashSet<>(16);
        // Gathers the template ids of the saved rows; the result is true when they differ from the
        // ids in record.
        curVersionRows.forEach(row -> saved.add(row.getLong("template.id")));
        return !saved.equals(record.getTemplateIds());
    }

    @Override
    public void fillAllocateEntry(AllocateRecord record, DynamicObjectCollection entries, long dataVersion, String auditType) {
        // Writes one row per template, and every row gets the same data version and audit type.
        for (Long templateId : record.getTemplateIds()) {
            DynamicObject row = entries.addNew();
            row.set("template", templateId);
            row.set("dataversion", dataVersion);
            row.set("audittype", auditType);
        }
    }

    @Override
    public List<MemberQuoteDao> getMemberQuotes(DynamicObjectCollection rows, Long typeId, Long modelId) {
        // 按模板分配不引用维度成员
        return new ArrayList<>(0);
    }
}
