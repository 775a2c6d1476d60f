/*
 * Holds one status tab's id, label, status text, status background colour and close-button flag as
 * a mutable serializable bean. Identity rests only on the tab id. Two tabs with the same id but
 * different names or colours therefore compare equal and collapse into one entry in hash-based
 * collections.
 */
package kd.epm.eb.formplugin.customstatustab;

import java.io.Serializable;
import java.util.Objects;

/**
 * 自定义标签dto 这个并不需要是不变类
 */
public class CustomStatusTab implements Serializable {
    // 标签id
    private String tabId;
    // 标签名称
    private String tabName;
    // 默认状态为空
    private String tabStatusName = "";
    // 默认背景颜色是蓝色
    private String tabStatusBackColor = "blue";
    //是否显示关闭按钮
    private boolean isShowClose = false;

    /**
     * Leaves tabId and tabName null. Equals and hashCode still work because Objects.equals and
     * Objects.hash accept null, and two tabs with no id compare equal.
     */
    public CustomStatusTab() {
    }

    /**
     * Keeps the field defaults, an empty status name and a blue status background.
     */
    public CustomStatusTab(String tabId, String tabName,boolean isShowClose) {
        this.tabId = tabId;
        this.tabName = tabName;
        this.isShowClose = isShowClose;
    }

    public CustomStatusTab(String tabId, String tabName, String tabStatusName, String tabStatusBackColor,boolean isShowClose) {
        this.tabId = tabId;
        this.tabName = tabName;
        this.tabStatusName = tabStatusName;
        this.tabStatusBackColor = tabStatusBackColor;
        this.isShowClose = isShowClose;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabStatusName() {
        return tabStatusName;
    }

    public void setTabStatusName(String tabStatusName) {
        this.tabStatusName = tabStatusName;
    }

    public String getTabStatusBackColor() {
        return tabStatusBackColor;
    }

    public void setTabStatusBackColor(String tabStatusBackColor) {
        this.tabStatusBackColor = tabStatusBackColor;
    }

    public boolean isShowClose() {
        return isShowClose;
    }

    public void setShowClose(boolean showClose) {
        isShowClose = showClose;
    }
    
    /**
     * Compares tabId alone. Because it uses getClass rather than instanceof, an instance of a
     * subclass never equals a plain CustomStatusTab even when the ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomStatusTab that = (CustomStatusTab) o;
        return Objects.equals(tabId, that.tabId);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same single field that equals uses. Changing tabId after the tab is placed in
        // a HashSet, or used as a map key, leaves it filed under the old hash.
        return Objects.hash(tabId);
    }
    
    
    @Override
    public String toString() {
        return "CustomStatusTab{" +
                "tabId='" + tabId + '\'' +
                ", tabName='" + tabName + '\'' +
                ", tabStatusName='" + tabStatusName + '\'' +
                ", tabStatusBackColor='" + tabStatusBackColor + '\'' +
                ", isShowClose=" + isShowClose +
                '}';
    }
    
}
