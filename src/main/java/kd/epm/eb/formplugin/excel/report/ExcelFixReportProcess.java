/*
 * Report plugin for a fixed report opened from Excel. It passes the process id to the superclass
 * and sets the template model's model id from the open parameters.
 */
package kd.epm.eb.formplugin.excel.report;

import kd.epm.eb.formplugin.excel.excelEntity.report.ExcelOpenReportParams;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;

/**
 * Excel 端打开的定段式报表的处理插件：报表为打开参数中的报表流程
 */
public class ExcelFixReportProcess extends AbstractReportPlugin {

    public ExcelFixReportProcess(ExcelOpenReportParams openReportParams, ExcelSpreadContainer spreadContainer) {
        // The null checks sit inside the super call, which must come first, so null parameters or
        // a null BaseInfo pass a null process id.
        super(openReportParams == null || openReportParams.getBaseInfo() == null ? null : openReportParams.getBaseInfo().getProcessId());
        if (openReportParams != null && openReportParams.getBaseInfo() != null) {
            // Long.valueOf throws NumberFormatException if modelId is null or not numeric.
            getTemplateModel().setModelId(Long.valueOf(openReportParams.getBaseInfo().getModelId()));
        }
    }
}
