/*
 * Stateless singleton that maps templates to business rules: it loads each template's dataset and
 * collects the rule sets whose fbizmodels column equals that dataset.
 */
package kd.epm.eb.formplugin.dataModelTrans.part;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.base.DbUtils;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.bos.db.DBRoute;

/**
 * 数据模型引出引入的关联查询
 */
public class DataModelThread {

    private static final DataModelThread INSTANCE = new DataModelThread();

    public static DataModelThread getInstance() {
        return INSTANCE;
    }

    /**
     * 模板 id → 用到它的业务规则：规则所属数据集（fbizmodels）为模板的数据集
     */
    public ConcurrentHashMap<Long, List<Long>> getBizByTemplate(Set<Long> templateIds) {
        ConcurrentHashMap<Long, List<Long>> map = new ConcurrentHashMap<>(16);
        // Null or empty input returns an empty map without querying.
        if (templateIds == null || templateIds.isEmpty()) {
            return map;
        }
        // Runs one rule query per template, so the cost grows with the number of templates.
        for (DynamicObject template : QueryServiceHelper.query("eb_templateentity", "id,dataset", new QFilter("id", "in", templateIds).toArray())) {
            List<Long> ruleIds = new ArrayList<>(16);
            DbUtils.getRowMapList(DataModelThread.class.getName(), DBRoute.of("epm"), "select fid from t_eb_bizruleset where fbizmodels = ?",
                    ObjUtils.getObjectArray(template.getString("dataset"))).forEach(row -> ruleIds.add(ObjUtils.getLong(row.get("fid"))));
            // A template whose dataset has no rules still gets an entry, with an empty list.
            map.put(template.getLong("id"), ruleIds);
        }
        return map;
    }
}
