/*
 * Mutable bean describing one report to check: its dataset, template and report process ids plus
 * its check ranges. Every field stays null until its setter runs, and the list is stored by
 * reference, not copied.
 */
package kd.epm.eb.common.examine.request;

import java.util.List;

/**
 * 一张报表的检查范围：数据集、模板、报表流程及各检查范围
 */
public class ReportCheckRange {
    private Long datasetId;
    private Long templateId;
    private Long reportProcessId;
    private List<CheckRange> checkRangeList;

    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getReportProcessId() {
        return reportProcessId;
    }

    public void setReportProcessId(Long reportProcessId) {
        this.reportProcessId = reportProcessId;
    }

    public List<CheckRange> getCheckRangeList() {
        return checkRangeList;
    }

    public void setCheckRangeList(List<CheckRange> checkRangeList) {
        this.checkRangeList = checkRangeList;
    }
}
