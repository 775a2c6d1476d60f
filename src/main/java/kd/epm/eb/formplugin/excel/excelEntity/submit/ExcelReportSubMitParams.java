/*
 * Request body for an Excel submission: the button name and the reports to submit. A null report
 * list makes the report query return an empty collection.
 */
package kd.epm.eb.formplugin.excel.excelEntity.submit;

import java.util.List;

import kd.epm.eb.formplugin.excel.excelEntity.report.ExcelReportList;

/**
 * Excel 端提交报表的参数：按钮及提交的报表
 */
public class ExcelReportSubMitParams {

    private String btnName;
    private List<ExcelReportList> excelReportLists;

    public String getBtnName() {
        return btnName;
    }

    public void setBtnName(String btnName) {
        this.btnName = btnName;
    }

    public List<ExcelReportList> getExcelReportLists() {
        return excelReportLists;
    }

    public void setExcelReportLists(List<ExcelReportList> excelReportLists) {
        this.excelReportLists = excelReportLists;
    }
}
