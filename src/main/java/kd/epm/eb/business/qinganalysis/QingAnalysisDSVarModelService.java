/*
 * Reads and saves the per-model variable value settings of qinganalysis data sources. Both query
 * methods go through one private query that selects the same fields, orders them by id and wraps
 * each row in a QingAnalysisDSVarModel. update loads a model's stored settings by the dataid of
 * the entry rows, copies each row's variablejson onto the matching setting, and saves them in one
 * call.
 */
package kd.epm.eb.business.qinganalysis;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.qinganalysis.entity.QingAnalysisDSVarModel;

/**
 * 体系下轻分析变量取值配置服务
 */
public class QingAnalysisDSVarModelService {

    private static final String ENTITY = "eb_qinganalysisdsvarmodel";
    private static final String FIELDS = "id,variable,varnumber,dimension,variablejson";
    private static final QingAnalysisDSVarModelService INSTANCE = new QingAnalysisDSVarModelService();

    public static QingAnalysisDSVarModelService getInstance() {
        return INSTANCE;
    }

    public List<QingAnalysisDSVarModel> queryByVariable(long modelId, List<Long> varIds) {
        return query(new QFilter("model", "=", modelId).and("variable", "in", varIds));
    }

    public List<QingAnalysisDSVarModel> queryByModel(long modelId) {
        return query(new QFilter("model", "=", modelId));
    }

    private List<QingAnalysisDSVarModel> query(QFilter filter) {
        return QueryServiceHelper.query(ENTITY, FIELDS, filter.toArray(), "id").stream()
                .map(QingAnalysisDSVarModel::new).collect(Collectors.toList());
    }

    /**
     * 按分录行的 dataid（配置 id）保存所选的变量值 variablejson
     */
    public void update(Long modelId, DynamicObjectCollection rows) {
        List<Long> ids = rows.stream().map(row -> row.getLong("dataid")).collect(Collectors.toList());
        // Only settings that belong to this model are loaded, so a dataid from another model, or
        // one that no longer exists, changes nothing.
        DynamicObject[] configs = BusinessDataServiceHelper.load(ENTITY, FIELDS + ",model",
                new QFilter("model", "=", modelId).and("id", "in", ids).toArray());
        for (DynamicObject config : configs) {
            for (DynamicObject row : rows) {
                // Rows are matched against settings in a nested loop. If several rows share a
                // dataid, the last row's value is the one saved.
                if (row.getLong("dataid") == config.getLong("id")) {
                    config.set("variablejson", row.getString("variablejson"));
                }
            }
        }
        // Saves all loaded settings together, including any that no row changed.
        SaveServiceHelper.save(configs);
    }
}
