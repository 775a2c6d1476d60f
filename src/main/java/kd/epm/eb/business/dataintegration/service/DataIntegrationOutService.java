/*
 * Exports a data integration scheme's budget data to its output table. syncData first deletes the
 * scheme's earlier output rows, then reads every budget data row of the scheme's model and
 * dataset. It keeps only the rows inside the scope built from paramMap and turns each kept row
 * into one output row, whose dimension values come from the scheme's dimension mapping entries. It
 * then saves all new rows together and writes one execution log through
 * DataIntegrationService.saveLog. Building the scope, testing a row against it and mapping a
 * source to a field all reuse DataIntegrationInService.
 */
package kd.epm.eb.business.dataintegration.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;

/**
 * 数据输出：把数据集中范围内的预算数据按维度映射换成目标字段，写出为方案的输出数据（替换上次输出）
 */
public class DataIntegrationOutService {

    private static final DataIntegrationOutService INSTANCE = new DataIntegrationOutService();

    public static DataIntegrationOutService getInstance() {
        return INSTANCE;
    }

    public void syncData(DynamicObject di, Map<String, List<Member>> paramMap) {
        Long modelId = di.getLong("modelid.id");
        Map<String, Set<String>> scope = DataIntegrationInService.scopeNumbers(paramMap);
        // The old output is removed before the query, so running the scheme again replaces its
        // output instead of adding to it.
        DeleteServiceHelper.delete("eb_integration_outdata", new QFilter("integration", "=", di.getLong("id")).toArray());
        List<DynamicObject> rows = new ArrayList<>(16);
        QFilter filter = new QFilter("model", "=", modelId).and(new QFilter("dataset", "=", di.getLong("datasetid.id")));
        for (DynamicObject data : QueryServiceHelper.query("eb_budgetdata", "entity,account,period,currency,value", filter.toArray(), "id")) {
            // Rows outside the scope are skipped entirely and are not counted anywhere.
            if (!DataIntegrationInService.inScope(data, scope)) {
                continue;
            }
            List<String> values = new ArrayList<>(8);
            // Mapping entries are read in their stored order, and that order sets the order of the
            // pairs in the joined string.
            for (DynamicObject map : di.getDynamicObjectCollection("dimmapentity")) {
                String field = DataIntegrationInService.DIM_FIELDS.get(map.getString("dimsource"));
                // An entry adds "target=value" only when its source maps to a known budget data
                // field and its target is non-empty; for example, targets ORG and ACC for entity
                // E1 and account A01 give "ORG=E1;ACC=A01".
                if (field != null && map.getString("dimtarget") != null && !map.getString("dimtarget").isEmpty()) {
                    values.add(map.getString("dimtarget") + "=" + data.getString(field));
                }
            }
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("eb_integration_outdata");
            row.set("integration", di.getLong("id"));
            row.set("dimvalues", String.join(";", values));
            row.set("value", data.getBigDecimal("value"));
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        // The failure list passed here is empty, so saveLog sets status "1" and writes no detail
        // rows; the success count is the number of rows just saved.
        DataIntegrationService.saveLog(di, DataIntegrationInService.scopeString(ModelCacheContext.getOrCreate(modelId), paramMap),
                rows.size(), new ArrayList<>(0), "");
    }
}
