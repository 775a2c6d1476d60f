package kd.epm.eb.formplugin.report.excel.controller;

/**
 * 报表数据引出
 */
public class ReportExportDataController {
}
