/*
 * Chooses the node-id form in getSelectNodes; only TASKORG includes the task number.
 */
package kd.epm.eb.formplugin.excel.submit;

/**
 * Excel 端按组织提交的来源：编制方案（REPORTORG）或任务（TASKORG）
 */
public enum ExcelReportSubmitEnum {
    REPORTORG,
    TASKORG
}
