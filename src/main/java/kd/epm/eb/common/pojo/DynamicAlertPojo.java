/*
 * Carries the texts of a dynamic alert: page title, title, message and operation type, all null
 * until set.
 */
package kd.epm.eb.common.pojo;

/**
 * 动态提示框的内容：页面标题、标题、正文及操作类型
 */
public class DynamicAlertPojo {

    private String pageTitleString;
    private String titleString;
    private String messageString;
    /**
     * The operation type is kept as free text, and nothing here restricts its values.
     */
    private String operationTypeString;

    public String getPageTitleString() {
        return pageTitleString;
    }

    public void setPageTitleString(String pageTitleString) {
        this.pageTitleString = pageTitleString;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public String getMessageString() {
        return messageString;
    }

    public void setMessageString(String messageString) {
        this.messageString = messageString;
    }

    public String getOperationTypeString() {
        return operationTypeString;
    }

    public void setOperationTypeString(String operationTypeString) {
        this.operationTypeString = operationTypeString;
    }
}
