/*
 * Rebuilds the links between templates and business rules for one model. The existing links of the
 * given templates are deleted. Each template is then linked to every rule set of the model whose
 * bizmodels value equals the template's dataset, and every new link is tagged with bizRangeId.
 */
package kd.epm.eb.business.bizrule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 业务规则与模板的关系（eb_rulerelation）：模板用到其数据集上的业务规则
 */
public class RuleRelationService {
    private static final RuleRelationService INSTANCE = new RuleRelationService();

    public static RuleRelationService getInstance() {
        return INSTANCE;
    }

    /**
     * 重建模板的规则关系：先删模板原有的关系，再关联规则所属数据集为模板数据集的规则；空的模板 id 跳过
     */
    public void reassignRuleToTemplateIds(Long modelId, Set<Long> templateIds, Long bizRangeId) {
        // Removes null from the caller's own set, then returns with nothing deleted when no id is
        // left.
        templateIds.remove(null);
        if (templateIds.isEmpty()) {
            return;
        }
        // Deletion comes first so that a rerun replaces the links instead of adding copies.
        DeleteServiceHelper.delete("eb_rulerelation", new QFilter[]{new QFilter("model", "=", modelId), new QFilter("template", "in", templateIds)});
        List<DynamicObject> relations = new ArrayList<>(16);
        for (DynamicObject template : QueryServiceHelper.query("eb_templateentity", "id,dataset", new QFilter("id", "in", templateIds).toArray())) {
            // For example, a template on dataset 11 is linked to each rule set whose bizmodels is
            // 11; a template with no matching rule ends up with no links at all.
            QFilter[] filters = {new QFilter("model", "=", modelId), new QFilter("bizmodels", "=", template.getString("dataset"))};
            for (DynamicObject rule : QueryServiceHelper.query("eb_bizruleset", "id", filters)) {
                DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("eb_rulerelation");
                relation.set("model", modelId);
                relation.set("bizrange", bizRangeId);
                relation.set("rule", rule.getLong("id"));
                relation.set("template", template.getLong("id"));
                relations.add(relation);
            }
        }
        SaveServiceHelper.save(relations.toArray(new DynamicObject[0]));
    }
}
