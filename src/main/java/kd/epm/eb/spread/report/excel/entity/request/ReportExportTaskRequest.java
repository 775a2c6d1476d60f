/*
 * Pairs an export log id with the data requests that export task handles, as a read-only holder.
 */
package kd.epm.eb.spread.report.excel.entity.request;

import java.util.List;

/**
 * 报表引出任务：引出日志id及其数据请求
 */
public class ReportExportTaskRequest {

    private final Long exportLogId;

    /**
     * Kept by reference, so changes the caller makes to the list show through the getter.
     */
    private final List<ReportExportDataRequest> exportDataRequests;

    public ReportExportTaskRequest(Long exportLogId, List<ReportExportDataRequest> exportDataRequests) {
        this.exportLogId = exportLogId;
        this.exportDataRequests = exportDataRequests;
    }

    public Long getExportLogId() {
        return exportLogId;
    }

    public List<ReportExportDataRequest> getExportDataRequests() {
        return exportDataRequests;
    }
}
