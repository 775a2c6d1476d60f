/*
 * Describes a front-end HTML element: a fixed tag, a class list, attributes, a style, and a parent
 * link that lets callers walk up the tree.
 */
package kd.epm.eb.common.pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 前端 HTML 元素：标签、样式类、属性、样式及上级元素
 */
public class ElementPojo {

    private final String tag;
    /**
     * Starts empty rather than null, so callers can add to it directly; a setter may replace it.
     */
    private List<String> classStringList = new ArrayList<>();
    /**
     * A LinkedHashMap keeps the attributes in insertion order.
     */
    private Map<String, String> attributeMap = new LinkedHashMap<>();
    private StylePojo stylePojo;
    /**
     * Null for a root element.
     */
    private ElementPojo parentElementPojo;

    public ElementPojo(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public List<String> getClassStringList() {
        return classStringList;
    }

    public void setClassStringList(List<String> classStringList) {
        this.classStringList = classStringList;
    }

    public Map<String, String> getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(Map<String, String> attributeMap) {
        this.attributeMap = attributeMap;
    }

    public StylePojo getStylePojo() {
        return stylePojo;
    }

    public void setStylePojo(StylePojo stylePojo) {
        this.stylePojo = stylePojo;
    }

    public ElementPojo getParentElementPojo() {
        return parentElementPojo;
    }

    public void setParentElementPojo(ElementPojo parentElementPojo) {
        this.parentElementPojo = parentElementPojo;
    }
}
