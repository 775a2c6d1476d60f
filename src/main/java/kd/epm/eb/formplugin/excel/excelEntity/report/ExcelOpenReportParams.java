/*
 * Parameters for opening a report from Excel: one BaseInfo holding the model id as text and the
 * report process id. ExcelFixReportProcess reads both when it is constructed.
 */
package kd.epm.eb.formplugin.excel.excelEntity.report;

/**
 * Excel 端打开报表的参数
 */
public class ExcelOpenReportParams {

    private BaseInfo baseInfo;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    /**
     * 报表的基本信息
     */
    public static class BaseInfo {
        /**
         * Kept as text; ExcelFixReportProcess parses it with Long.valueOf, so it must be a numeric
         * string.
         */
        private String modelId;
        /** 打开的报表流程 */
        private Long processId;

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public Long getProcessId() {
            return processId;
        }

        public void setProcessId(Long processId) {
            this.processId = processId;
        }
    }
}
