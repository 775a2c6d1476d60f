package kd.epm.eb.common.approveBill.Entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 审批类型的分配记录：分配的预算模板，及模板所在的审批类型名称（界面上待保存的记录无名称）
 */
public class AllocateRecord {

    private final Map<Long, String> templates = new LinkedHashMap<>(16);

    public void add(Long templateId, String typeName) {
        templates.putIfAbsent(templateId, typeName);
    }

    public void remove(Long templateId) {
        templates.remove(templateId);
    }

    public boolean contains(Long templateId) {
        return templates.containsKey(templateId);
    }

    public Set<Long> getTemplateIds() {
        return templates.keySet();
    }

    public String getTypeName(Long templateId) {
        return templates.get(templateId);
    }

    public boolean isEmpty() {
        return templates.isEmpty();
    }
}
