/*
 * Resolves report variables such as $Entity to real member numbers. getVarValues reads the process
 * row once, looks each member id up in the model cache and builds one map per dimension number.
 * getRealDimByVar then swaps a member number for its value when that dimension's map has the
 * number as a key.
 */
package kd.epm.eb.spread.utils.ReportVar;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 报表变量：模板中以“$维度编码”表示的当前组织、期间、数据类型、版本，取流程所在的成员
 */
public class ReportVarUtil {

    /**
     * Each pair is a dimension number and the process field holding that dimension's member id.
     * The first element also names the variable once it is prefixed with $.
     */
    private static final String[][] REPORT_VARS = {{"Entity", "entity"}, {"BudgetPeriod", "year"}, {"DataType", "datatype"}, {"Version", "version"}};

    /**
     * 变量取值：维度编码 → (变量 → 成员编码)。按报表流程取四个维度，按任务过程只取组织；无变量基准或流程不存在时为空
     */
    public static Map<String, Map<String, String>> getVarValues(ProcessTypeEnum processType, Long modelId, Long processId, String varBase) {
        Map<String, Map<String, String>> values = new HashMap<>(4);
        // Without a variable base nothing is queried, and callers get an empty map.
        if (StringUtils.isEmpty(varBase)) {
            return values;
        }
        boolean report = processType == ProcessTypeEnum.REPORT;
        // For task processes, org is aliased to entity, so the Entity pair below finds its field
        // under the same name as for report processes.
        DynamicObject process = QueryServiceHelper.queryOne(report ? "eb_reportprocess" : "eb_taskprocess",
                report ? "entity,year,datatype,version" : "org as entity", new QFilter("id", "=", processId).toArray());
        if (process == null) {
            return values;
        }
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        for (String[] var : REPORT_VARS) {
            // A task process row has only that one column, so the other three pairs are skipped.
            if (!report && !"Entity".equals(var[0])) {
                continue;
            }
            Member member = modelCache.getMember(var[0], process.getLong(var[1]));
            if (member != null) {
                // A member missing from the cache leaves its dimension out. For example, an entity
                // id resolving to member number E01 gives {Entity: {$Entity: E01}}.
                values.computeIfAbsent(var[0], k -> new HashMap<>(1)).put("$" + var[0], member.getNumber());
            }
        }
        return values;
    }

    /**
     * 成员编码为变量时换成其取值，否则原样返回
     */
    public static String getRealDimByVar(Long modelId, String memberNumber, String dimNumber, Map<String, Map<String, String>> varValues) {
        // The lookup goes by dimension first, so $Entity is replaced only under Entity. With a
        // null map, an unknown dimension or a number that is not a variable, the number comes back
        // unchanged.
        Map<String, String> vars = varValues == null ? null : varValues.get(dimNumber);
        return vars != null && vars.containsKey(memberNumber) ? vars.get(memberNumber) : memberNumber;
    }
}
