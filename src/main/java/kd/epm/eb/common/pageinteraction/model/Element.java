/*
 * Base for dynamic page elements: it holds a key, a caption and named user objects, and builds the
 * basic control metadata map that subclasses extend. Each subclass supplies how to find its
 * control on a view.
 */
package kd.epm.eb.common.pageinteraction.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

/**
 * 动态元素：标识、标题及附带的用户数据
 */
public abstract class Element implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String caption;
    private final Map<String, Object> userObjects = new HashMap<>(4);

    /**
     * Takes the caption first and the key second, the reverse of the field order.
     */
    protected Element(String caption, String key) {
        this.caption = caption;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addUserObject(String name, Object value) {
        // A repeated name replaces the earlier value; values must be serializable for the element
        // to serialize.
        userObjects.put(name, value);
    }

    public Object getUserObject(String name) {
        return userObjects.get(name);
    }

    /**
     * 元素在页面上的控件
     */
    public abstract Control getControl(IFormView view);

    /**
     * 发给页面的控件元数据
     */
    protected Map<String, Object> createControl() {
        // The map is insertion-ordered, so the key comes before the caption in the metadata sent.
        Map<String, Object> control = new LinkedHashMap<>(16);
        control.put("key", key);
        control.put("caption", caption);
        return control;
    }
}
