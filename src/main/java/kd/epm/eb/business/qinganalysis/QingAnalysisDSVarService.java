/*
 * Looks up the variables a dataset defines by querying eb_qinganalysisdsvar for rows whose dataset
 * equals the given id, and wraps each row's variable id in a QingAnalysisDSVar. Callers reach it
 * through one shared instance.
 */
package kd.epm.eb.business.qinganalysis;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.qinganalysis.entity.QingAnalysisDSVar;

/**
 * 轻分析数据集变量服务
 */
public class QingAnalysisDSVarService {

    /**
     * Single eager instance with no mutable state, so one object serves all callers.
     */
    private static final QingAnalysisDSVarService INSTANCE = new QingAnalysisDSVarService();

    public static QingAnalysisDSVarService getInstance() {
        return INSTANCE;
    }

    /**
     * 数据集定义的变量
     */
    public List<QingAnalysisDSVar> query(Long qingDsId) {
        // Each returned row becomes one QingAnalysisDSVar, so a dataset with no rows gives an
        // empty list and duplicate variable rows are kept as separate entries.
        return QueryServiceHelper.query("eb_qinganalysisdsvar", "variable", new QFilter("dataset", "=", qingDsId).toArray())
                .stream().map(row -> new QingAnalysisDSVar(row.getLong("variable"))).collect(Collectors.toList());
    }
}
