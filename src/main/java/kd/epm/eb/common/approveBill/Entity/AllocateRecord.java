/*
 * Collects an allocation's templates and per-organization records, each kept in insertion order
 * and keyed so that duplicates are ignored. Templates are keyed by id with a type name. Org
 * records are keyed by the sign string template_type_entity built by OrgRecord.getSign, which
 * OrgRecord.of parses back. isEmpty is true only when both maps are empty.
 */
package kd.epm.eb.common.approveBill.Entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 审批类型的分配记录：分配的预算模板，及模板所在的审批类型名称（界面上待保存的记录无名称）；
 * 按组织分配时为模板与组织（成员或属性值）及组织范围
 */
public class AllocateRecord {

    private final Map<Long, String> templates = new LinkedHashMap<>(16);

    private final Map<String, OrgRecord> orgRecords = new LinkedHashMap<>(16);

    public void add(Long templateId, String typeName) {
        // putIfAbsent keeps the first type name for a template, so adding it again with another
        // name changes nothing.
        templates.putIfAbsent(templateId, typeName);
    }

    public void add(OrgRecord record) {
        // Records with the same template, type and entity collide even when their ranges differ,
        // and the first one added wins.
        orgRecords.putIfAbsent(record.getSign(), record);
    }

    public void remove(Long templateId) {
        templates.remove(templateId);
    }

    public void remove(String sign) {
        orgRecords.remove(sign);
    }

    public boolean contains(Long templateId) {
        return templates.containsKey(templateId);
    }

    public Set<Long> getTemplateIds() {
        // A live view of the keys in first-insertion order, so removing through it also removes
        // the template here.
        return templates.keySet();
    }

    public String getTypeName(Long templateId) {
        // Returns null both for unknown templates and for templates added with a null name.
        return templates.get(templateId);
    }

    public Collection<OrgRecord> getOrgRecords() {
        return orgRecords.values();
    }

    public boolean isEmpty() {
        return templates.isEmpty() && orgRecords.isEmpty();
    }

    /**
     * 按组织分配的一条记录：模板、组织（type 0 成员，1 属性值）、组织范围（RangeEnum 序号）及所在审批类型名称
     */
    public static class OrgRecord {
        private final Long templateId;
        private final Long entityId;
        private final String type;
        private final int range;
        private final String typeName;

        public OrgRecord(Long templateId, Long entityId, String type, int range, String typeName) {
            this.templateId = templateId;
            this.entityId = entityId;
            this.type = type;
            this.range = range;
            this.typeName = typeName;
        }

        /**
         * 分配明细的 allocatesign：模板_类型_组织
         */
        public static OrgRecord of(String sign, int range) {
            // The sign "1001_0_2002" gives template 1001, type "0" and entity 2002, with the type
            // name left null. A sign with fewer than three parts throws
            // ArrayIndexOutOfBoundsException, and non-numeric ids throw NumberFormatException.
            String[] parts = sign.split("_");
            return new OrgRecord(Long.valueOf(parts[0]), Long.valueOf(parts[2]), parts[1], range, null);
        }

        public String getSign() {
            // The inverse of of: template 1001, type "1" and entity 2002 give "1001_1_2002". It is
            // also the key used by add and remove.
            return templateId + "_" + type + "_" + entityId;
        }

        public Long getTemplateId() {
            return templateId;
        }

        public Long getEntityId() {
            return entityId;
        }

        public String getType() {
            return type;
        }

        public int getRange() {
            return range;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
