/*
 * Looks up a model's budget templates and maps each template id to its name, which is the form
 * changeFormulaShow in ExamineServiceHelper expects for its templateInfo argument.
 */
package kd.epm.eb.business.examinev2.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 检查规则服务
 */
public class ExamineServiceImpl {

    private static final ExamineServiceImpl INSTANCE = new ExamineServiceImpl();

    public static ExamineServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 体系的预算模板：模板 id → 模板名称
     */
    public Map<Long, String> getTemplateInfoMap(Long modelId) {
        Map<Long, String> result = new HashMap<>(16);
        for (DynamicObject template : QueryServiceHelper.query("eb_templateentity", "id,name", new QFilter("model", "=", modelId).toArray())) {
            result.put(template.getLong("id"), template.getString("name"));
        }
        return result;
    }
}
