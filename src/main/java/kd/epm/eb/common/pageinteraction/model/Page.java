/*
 * Holds a dynamic page as ordered areas of elements and pushes them to a form view. Each area
 * becomes one metadata update on its container, listing its element controls in the order they
 * were added. Lookups scan the same areas, so they see every element added.
 */
package kd.epm.eb.common.pageinteraction.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 动态页面模型：若干区域（容器）及其中的元素
 */
public class Page implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<Area> areas = new ArrayList<>();

    public void addArea(Area area) {
        areas.add(area);
    }

    /**
     * 把各区域的元素作为控件发给页面
     */
    public void updatePage(IFormView view) {
        for (Area area : areas) {
            // Built anew for each area so that each container gets only its own elements.
            List<Map<String, Object>> items = new ArrayList<>(16);
            for (Element element : area.getElements()) {
                items.add(element.createControl());
            }
            Map<String, Object> config = new HashMap<>(2);
            config.put("items", items);
            view.updateControlMetadata(area.getContainerKey(), config);
        }
    }

    /**
     * 页面重建时重新绑定动态控件
     */
    public void bindCtrlMapping(IFormView view) {
        updatePage(view);
    }

    /**
     * 按控件标识（不区分大小写）找元素，无则为 null
     */
    public Element findElementBySign(String key) {
        for (Area area : areas) {
            for (Element element : area.getElements()) {
                if (element.getKey().equalsIgnoreCase(key)) {
                    return element;
                }
            }
        }
        return null;
    }
}
