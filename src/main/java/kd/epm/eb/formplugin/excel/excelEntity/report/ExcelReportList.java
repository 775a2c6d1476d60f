/*
 * One report submitted from Excel, described by its BaseInfo. ExcelReportSubMitCommon uses this
 * data to query report records and to build the id of the selected node.
 */
package kd.epm.eb.formplugin.excel.excelEntity.report;

/**
 * Excel 端提交的一张报表
 */
public class ExcelReportList {

    private BaseInfo baseInfo;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    /**
     * 报表的基本信息：上级（任务列表或编制方案）、填报任务编码、模板、组织
     */
    public static class BaseInfo {
        /**
         * Its meaning depends on subTaskNumber: with a task number it is the task list id, and
         * without one it is the report scheme id.
         */
        private Long parentId;
        /**
         * Null selects the report-scheme branch when report records are queried.
         */
        private String subTaskNumber;
        private Long templateId;
        private Long entityId;

        public Long getParentId() {
            return parentId;
        }

        public void setParentId(Long parentId) {
            this.parentId = parentId;
        }

        public String getSubTaskNumber() {
            return subTaskNumber;
        }

        public void setSubTaskNumber(String subTaskNumber) {
            this.subTaskNumber = subTaskNumber;
        }

        public Long getTemplateId() {
            return templateId;
        }

        public void setTemplateId(Long templateId) {
            this.templateId = templateId;
        }

        public Long getEntityId() {
            return entityId;
        }

        public void setEntityId(Long entityId) {
            this.entityId = entityId;
        }
    }
}
