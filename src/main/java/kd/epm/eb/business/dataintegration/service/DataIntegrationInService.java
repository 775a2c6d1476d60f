/*
 * Loads an integration scheme's source data into the budget data of one dataset. When the
 * delete-old-data flag is set, syncData first deletes the rows inside the scope. It then maps each
 * source row's dimension values through the scheme's dimension mapping, checks every mapped member
 * in the model cache, and writes the rows that fall within the execution scope. Rows are matched
 * on entity, account, period and currency: a match has its value overwritten, and anything else is
 * inserted. The success count, the failed rows with their reasons and the deletion note are passed
 * to DataIntegrationService.saveLog.
 */
package kd.epm.eb.business.dataintegration.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.dataintegration.entity.DataIntegration;
import kd.epm.eb.business.dataintegration.entity.DataIntegrationQuery;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;

/**
 * 数据采集：把方案取到的源数据按维度映射写入数据集的预算数据
 */
public class DataIntegrationInService {

    /** 预算数据中存放各维度成员的字段 */
    static final Map<String, String> DIM_FIELDS = new LinkedHashMap<>();

    static {
        // The insertion order sets the order of the fields in key(), and loaded rows and new rows
        // share that order.
        DIM_FIELDS.put("Entity", "entity");
        DIM_FIELDS.put("Account", "account");
        DIM_FIELDS.put("BudgetPeriod", "period");
        DIM_FIELDS.put("Currency", "currency");
    }

    private static final DataIntegrationInService INSTANCE = new DataIntegrationInService();

    public static DataIntegrationInService getInstance() {
        return INSTANCE;
    }

    /**
     * 执行采集：源数据行（源维度=成员编码，以 ; 分隔）按映射换成目标维度成员，只取范围（维度 → 成员）内的行；
     * 成员不存在的行记为失败。选了删除旧数据时先删去范围内的预算数据
     */
    public void syncData(DynamicObject di, Map<String, List<Member>> paramMap, List<DataIntegrationQuery> queryList) {
        DataIntegration integration = DataIntegration.of(di);
        Long modelId = di.getLong("modelid.id");
        long datasetId = di.getLong("datasetid.id");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Map<String, Set<String>> scope = scopeNumbers(paramMap);
        QFilter dataFilter = new QFilter("model", "=", modelId).and(new QFilter("dataset", "=", datasetId));

        String deleteDataInfo = "";
        // The flag is kept in the shared customRegion cache under a key ending in the trigger id,
        // and only the value "1" causes a deletion.
        Object deleteFlag = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("customRegion")
                .get("dataintegrationinisdeletedata" + integration.getTriggerid());
        if ("1".equals(deleteFlag)) {
            List<Object> oldIds = new ArrayList<>(16);
            // Loads every row of the model and dataset and keeps the ids of rows inside the scope;
            // with an empty scope, all of them are deleted.
            for (DynamicObject row : BusinessDataServiceHelper.load("eb_budgetdata", "id,entity,account,period,currency", dataFilter.toArray())) {
                if (inScope(row, scope)) {
                    oldIds.add(row.getPkValue());
                }
            }
            DeleteServiceHelper.delete("eb_budgetdata", new QFilter("id", "in", oldIds).toArray());
            deleteDataInfo = ResManager.loadResFormat("删除旧数据%1条", "DataIntegrationInService_0", "epm-eb-business", oldIds.size());
        }

        // Maps each source dimension to a target dimension; entries with an empty or missing
        // source are left out.
        Map<String, String> dimMap = new LinkedHashMap<>(16);
        for (DynamicObject map : di.getDynamicObjectCollection("dimmapentity")) {
            if (map.getString("dimsource") != null && !map.getString("dimsource").isEmpty()) {
                dimMap.put(map.getString("dimsource"), map.getString("dimtarget"));
            }
        }
        // Loaded after the deletion, so deleted rows cannot be matched and overwritten.
        Map<String, DynamicObject> existing = new HashMap<>(16);
        for (DynamicObject row : BusinessDataServiceHelper.load("eb_budgetdata", "id,model,dataset,entity,account,period,currency,value", dataFilter.toArray())) {
            existing.put(key(row), row);
        }
        int successCount = 0;
        List<String[]> failRows = new ArrayList<>(16);
        for (DynamicObject source : QueryServiceHelper.query("eb_integration_srcdata", "id,dimvalues,value",
                new QFilter("integration", "=", di.getLong("id")).toArray(), "id")) {
            Map<String, String> sourceValues = parse(source.getString("dimvalues"));
            DynamicObject target = BusinessDataServiceHelper.newDynamicObject("eb_budgetdata");
            String error = null;
            for (Map.Entry<String, String> map : dimMap.entrySet()) {
                String number = sourceValues.get(map.getKey());
                // A mapped value with no member in the target dimension fails the whole source
                // row, and the rest of that row's mappings are not checked.
                if (modelCache.getMember(map.getValue(), number) == null) {
                    error = ResManager.loadResFormat("%1维度中没有成员%2", "DataIntegrationInService_1", "epm-eb-business", map.getValue(), number);
                    break;
                }
                // Target dimensions outside DIM_FIELDS are checked for existence but not written.
                if (DIM_FIELDS.containsKey(map.getValue())) {
                    target.set(DIM_FIELDS.get(map.getValue()), number);
                }
            }
            if (error != null) {
                failRows.add(new String[]{source.getString("dimvalues"), error});
            } else if (inScope(target, scope)) {
                save(target, existing, modelId, datasetId, source.getBigDecimal("value"));
                successCount++;
            }
        }
        DataIntegrationService.saveLog(di, scopeString(modelCache, paramMap), successCount, failRows, deleteDataInfo);
    }

    /**
     * 同一组织、科目、期间、币种已有数据时改写其数值，否则新增
     */
    private void save(DynamicObject target, Map<String, DynamicObject> existing, Long modelId, long datasetId, BigDecimal value) {
        // For example, take two source rows with the same four members: the first is inserted and
        // added to existing, then the second overwrites its value, so the later row by id wins.
        DynamicObject row = existing.get(key(target));
        if (row == null) {
            row = target;
            row.set("model", modelId);
            row.set("dataset", datasetId);
            existing.put(key(row), row);
        }
        row.set("value", value);
        // Each row is saved as soon as it is ready, with one call per row.
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    private static String key(DynamicObject row) {
        List<String> values = new ArrayList<>(4);
        // Joins the four fields in DIM_FIELDS order with "|", for example "1001|6001|P01|CNY".
        DIM_FIELDS.values().forEach(field -> values.add(row.getString(field)));
        return String.join("|", values);
    }

    /**
     * Turns dimension → members into dimension → member numbers. A null paramMap gives an empty
     * scope, and under an empty scope every row counts as in scope.
     */
    static Map<String, Set<String>> scopeNumbers(Map<String, List<Member>> paramMap) {
        Map<String, Set<String>> scope = new LinkedHashMap<>(16);
        if (paramMap != null) {
            paramMap.forEach((dim, members) -> {
                Set<String> numbers = new HashSet<>(16);
                members.forEach(member -> numbers.add(member.getNumber()));
                scope.put(dim, numbers);
            });
        }
        return scope;
    }

    /**
     * 预算数据行是否在范围内：范围中各维度（预算数据有其字段的）成员都在所选成员内
     */
    static boolean inScope(DynamicObject row, Map<String, Set<String>> scope) {
        for (Map.Entry<String, Set<String>> entry : scope.entrySet()) {
            String field = DIM_FIELDS.get(entry.getKey());
            // For example, a scope of {Entity: {1001}} rejects a row whose entity is 1002.
            if (field != null && !entry.getValue().contains(row.getString(field))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 执行范围：维度名：成员编码,…；以全角分号分隔各维度
     */
    static String scopeString(IModelCacheHelper modelCache, Map<String, List<Member>> paramMap) {
        List<String> parts = new ArrayList<>(16);
        if (paramMap != null) {
            paramMap.forEach((dim, members) -> {
                List<String> numbers = new ArrayList<>(members.size());
                members.forEach(member -> numbers.add(member.getNumber()));
                // Uses the dimension's display name from the model cache rather than its number.
                parts.add(modelCache.getDimension(dim).getName() + "：" + String.join(",", numbers));
            });
        }
        return String.join("；", parts);
    }

    private static Map<String, String> parse(String dimValues) {
        Map<String, String> values = new LinkedHashMap<>(16);
        // For example, "Entity=1001; Account = 6001;x" gives {Entity=1001, Account=6001}. Pairs
        // with no '=' or starting with '=' are dropped, both sides are trimmed, and a repeated
        // name keeps its last value.
        for (String pair : dimValues.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return values;
    }
}
