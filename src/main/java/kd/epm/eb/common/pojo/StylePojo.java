/*
 * Holds an element's inline style. Jackson writes the fields under their CSS property names, and
 * toCss renders the same set as text.
 */
package kd.epm.eb.common.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 前端元素样式
 */
public class StylePojo {

    @JsonProperty("opacity")
    private String opacityString;
    @JsonProperty("pointer-events")
    private String pointerEventsString;
    @JsonProperty("width")
    private String widthString;
    @JsonProperty("height")
    private String heightString;

    public void setOpacityString(String opacityString) {
        this.opacityString = opacityString;
    }

    public void setPointerEventsString(String pointerEventsString) {
        this.pointerEventsString = pointerEventsString;
    }

    public void setWidthString(String widthString) {
        this.widthString = widthString;
    }

    public void setHeightString(String heightString) {
        this.heightString = heightString;
    }

    /**
     * 内联样式文本，如 width:40px;height:20px
     */
    public String toCss() {
        StringBuilder css = new StringBuilder();
        // The order is fixed as opacity, pointer-events, width, height, and null values are left
        // out. For example, width 40px and height 20px give "width:40px;height:20px;", and
        // all-null fields give "".
        String[][] items = {{"opacity", opacityString}, {"pointer-events", pointerEventsString}, {"width", widthString}, {"height", heightString}};
        for (String[] item : items) {
            if (item[1] != null) {
                css.append(item[0]).append(':').append(item[1]).append(';');
            }
        }
        return css.toString();
    }
}
