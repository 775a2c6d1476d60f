/*
 * Lists report export kinds; plain data export is the only one.
 */
package kd.epm.eb.spread.report.excel.constant;

/**
 * 报表导出类型
 */
public enum ReportExportTypeEnum {
    EXPORT_DATA
}
