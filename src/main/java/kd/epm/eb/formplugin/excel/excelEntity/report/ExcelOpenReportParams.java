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
        private String modelId;

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }
    }
}
