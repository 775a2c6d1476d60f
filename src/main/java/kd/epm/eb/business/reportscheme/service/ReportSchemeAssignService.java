/*
 * Reads the assignment rows (year, data type, version) for a list of schemes in one query against
 * eb_schemeassign, through one shared instance.
 */
package kd.epm.eb.business.reportscheme.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 编制方案下达服务：方案下达到的年度、数据类型、版本（eb_schemeassign）
 */
public class ReportSchemeAssignService {
    private static final ReportSchemeAssignService INSTANCE = new ReportSchemeAssignService();

    public static ReportSchemeAssignService getInstance() {
        return INSTANCE;
    }

    /**
     * Rows for all requested schemes come back in one collection, so callers group them by the
     * scheme field themselves.
     */
    public DynamicObjectCollection queryRecordByScheme(List<Long> schemeIds) {
        return QueryServiceHelper.query("eb_schemeassign", "id,scheme,year,datatype,version", new QFilter("scheme", "in", schemeIds).toArray());
    }
}
