/*
 * Builds ElementPojo nodes and renders a flat list of them as nested HTML, using each element's
 * parent reference to decide nesting. getString picks the roots, and append recurses into their
 * children in list order.
 */
package kd.epm.eb.common.utils.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.pojo.ElementPojo;

/**
 * 前端元素工具：创建元素并按上下级关系输出 HTML
 */
public class ElementUtils {

    public static ElementPojo createDivElementPojo() {
        return create("div");
    }

    public static ElementPojo create(String tag) {
        return new ElementPojo(tag);
    }

    /**
     * 输出列表中无上级（或上级不在列表中）的元素及其下级的 HTML；format 时每个元素一行
     */
    public static String getString(List<ElementPojo> elements, boolean format) {
        StringBuilder html = new StringBuilder();
        for (ElementPojo element : elements) {
            // Roots are elements with no parent, or whose parent is not in the list, so a sublist
            // still renders. The contains call here uses equals, while the child lookup in append
            // uses identity.
            if (element.getParentElementPojo() == null || !elements.contains(element.getParentElementPojo())) {
                append(html, element, elements, format);
            }
        }
        return html.toString();
    }

    private static void append(StringBuilder html, ElementPojo element, List<ElementPojo> elements, boolean format) {
        html.append('<').append(element.getTag());
        if (!element.getClassStringList().isEmpty()) {
            // Class names are joined with single spaces into one class attribute, and an empty
            // class list emits no attribute.
            html.append(" class=\"").append(String.join(" ", element.getClassStringList())).append('"');
        }
        for (Map.Entry<String, String> attr : element.getAttributeMap().entrySet()) {
            // Attribute values are written unchanged between double quotes.
            html.append(' ').append(attr.getKey()).append("=\"").append(attr.getValue()).append('"');
        }
        if (element.getStylePojo() != null) {
            html.append(" style=\"").append(element.getStylePojo().toCss()).append('"');
        }
        html.append('>').append(format ? "\n" : "");
        // Children are found by scanning the whole list by identity, so each call costs a full
        // pass and the output keeps list order. For example, a div with two spans gives
        // <div><span></span><span></span></div>.
        List<ElementPojo> children = new ArrayList<>();
        for (ElementPojo child : elements) {
            if (child.getParentElementPojo() == element) {
                children.add(child);
            }
        }
        for (ElementPojo child : children) {
            append(html, child, elements, format);
        }
        // With format on, each opening and closing tag ends with a newline; there is no
        // indentation.
        html.append("</").append(element.getTag()).append('>').append(format ? "\n" : "");
    }
}
