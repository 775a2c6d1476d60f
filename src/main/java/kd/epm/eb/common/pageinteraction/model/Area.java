/*
 * Serializable container region, identified by its container key, that collects dynamic elements
 * in the order they are added.
 */
package kd.epm.eb.common.pageinteraction.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面区域：放动态元素的容器
 */
public class Area implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String containerKey;
    private final List<Element> elements = new ArrayList<>();

    public Area(String containerKey) {
        this.containerKey = containerKey;
    }

    public String getContainerKey() {
        return containerKey;
    }

    public void addElement(Element element) {
        elements.add(element);
    }

    public List<Element> getElements() {
        // Returns the live list, so additions made through it change this area.
        return elements;
    }
}
