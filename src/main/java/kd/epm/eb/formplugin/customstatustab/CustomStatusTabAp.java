/*
 * Carries the whole state of a status-tab strip: its tabs, whether an add button shows, which tab
 * id has focus, and CSS-style strings for focused and unfocused colours, top borders, text widths
 * and search-box sizes. Every style value is a plain string with a default and is stored as given,
 * without parsing. The lookup method searches the held list at call time, so it also sees tabs
 * added through the live list the getter hands out.
 */
package kd.epm.eb.formplugin.customstatustab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.utils.CollectionUtils;

/**
 * 自定义标签dto 这个并不需要是不变类
 */
public class CustomStatusTabAp implements Serializable {

    // 标签页签集合
    private List<CustomStatusTab> customStatusTabs = new ArrayList<>();

    //是否显示新增按钮
    private boolean isShowAddButton = false;

    //当前页签id
    private String focusTabId;

    //页签聚焦时的背景颜色
    private String tabFocusBackgroundColor = "#FFFFFF";

    //页签不聚焦的背景颜色
    private String tabUnFocusBackgroundColor = "#f2f9ff";
    
    //页签背景聚焦时的样式
    private String tabFocusBorderTopStyle = "2px solid #5582F3";
    
    //页签背景颜色不聚焦时的样式
    private String tabUnFocusBorderTopStyle = "2px solid #f2f9ff";
    
    //页签名称最大长度
    private String tabNameMaxWidth = "300px";
    
    //页签状态最大长度
    private String tabStatusMaxWidth = "300px";

    //搜索框的最小宽度
    private String searchDivMinWidth = "250px";
    
    //搜索结果最大的高度
    private String searchResultMaxHeight = "250px";
    
    public CustomStatusTabAp() {
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to that list
     * show up here.
     */
    public CustomStatusTabAp(List<CustomStatusTab> customStatusTabs, boolean isShowAddButton) {
        this.customStatusTabs = customStatusTabs;
        this.isShowAddButton = isShowAddButton;
    }

    public List<CustomStatusTab> getCustomStatusTabs() {
        // Returns the held list directly, so adding or removing through it changes this object's
        // tabs.
        return customStatusTabs;
    }

    public void setCustomStatusTabs(List<CustomStatusTab> customStatusTabs) {
        this.customStatusTabs = customStatusTabs;
    }

    public boolean isShowAddButton() {
        return isShowAddButton;
    }

    public void setShowAddButton(boolean showAddButton) {
        isShowAddButton = showAddButton;
    }

    /**
     * Nothing here ties focusTabId to a tab in the list. It starts out null until set.
     */
    public String getFocusTabId() {
        return focusTabId;
    }

    public void setFocusTabId(String focusTabId) {
        this.focusTabId = focusTabId;
    }

    public String getTabFocusBackgroundColor() {
        return tabFocusBackgroundColor;
    }

    public void setTabFocusBackgroundColor(String tabFocusBackgroundColor) {
        this.tabFocusBackgroundColor = tabFocusBackgroundColor;
    }

    public String getTabUnFocusBackgroundColor() {
        return tabUnFocusBackgroundColor;
    }

    public void setTabUnFocusBackgroundColor(String tabUnFocusBackgroundColor) {
        this.tabUnFocusBackgroundColor = tabUnFocusBackgroundColor;
    }

    public String getTabFocusBorderTopStyle() {
        return tabFocusBorderTopStyle;
    }

    public void setTabFocusBorderTopStyle(String tabFocusBorderTopStyle) {
        this.tabFocusBorderTopStyle = tabFocusBorderTopStyle;
    }

    public String getTabUnFocusBorderTopStyle() {
        return tabUnFocusBorderTopStyle;
    }

    public void setTabUnFocusBorderTopStyle(String tabUnFocusBorderTopStyle) {
        this.tabUnFocusBorderTopStyle = tabUnFocusBorderTopStyle;
    }

    public String getTabNameMaxWidth() {
        return tabNameMaxWidth;
    }

    public void setTabNameMaxWidth(String tabNameMaxWidth) {
        this.tabNameMaxWidth = tabNameMaxWidth;
    }

    public String getTabStatusMaxWidth() {
        return tabStatusMaxWidth;
    }

    public void setTabStatusMaxWidth(String tabStatusMaxWidth) {
        this.tabStatusMaxWidth = tabStatusMaxWidth;
    }

    public String getSearchDivMinWidth() {
        return searchDivMinWidth;
    }

    public void setSearchDivMinWidth(String searchDivMinWidth) {
        this.searchDivMinWidth = searchDivMinWidth;
    }

    public String getSearchResultMaxHeight() {
        return searchResultMaxHeight;
    }

    public void setSearchResultMaxHeight(String searchResultMaxHeight) {
        this.searchResultMaxHeight = searchResultMaxHeight;
    }
    
    /**
     * 获取指定的状态页签
     */
    public CustomStatusTab getStatusTabByTabId(String tabId){
        // When CollectionUtils reports the list empty, returns null without building a stream.
        if (CollectionUtils.isEmpty(this.customStatusTabs)) {
            return null;
        }
        // Returns the first tab in list order whose id equals tabId, so with duplicate ids the
        // later tabs are never reached. No match, or a null tabId against non-null ids, yields
        // null.
        return this.customStatusTabs.stream().filter(e -> e.getTabId().equals(tabId)).findFirst().orElse(null);
    }
}
