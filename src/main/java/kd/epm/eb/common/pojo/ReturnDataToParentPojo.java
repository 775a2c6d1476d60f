/*
 * Carries which button a dialog closed with, for the parent page to read.
 */
package kd.epm.eb.common.pojo;

/**
 * 弹框返回给父页面的数据：所点按钮（btnok 确定）
 */
public class ReturnDataToParentPojo {

    private String typeString;

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }
}
