/*
 * Carries the data of a shared component: its inner HTML, its preset values as a string, and the
 * root element's style. All fields start null and are set one by one.
 */
package kd.epm.eb.common.pojo;

/**
 * 共享构件数据模型：构件内的 HTML、预置值及根样式
 */
public class CommonComponentModelPojo {

    private String insideHtmlString;
    private String prefabricatedValueString;
    /**
     * Root style, whose toCss gives the inline style text.
     */
    private StylePojo rootStylePojo;

    public String getInsideHtmlString() {
        return insideHtmlString;
    }

    public void setInsideHtmlString(String insideHtmlString) {
        this.insideHtmlString = insideHtmlString;
    }

    public String getPrefabricatedValueString() {
        return prefabricatedValueString;
    }

    public void setPrefabricatedValueString(String prefabricatedValueString) {
        this.prefabricatedValueString = prefabricatedValueString;
    }

    public StylePojo getRootStylePojo() {
        return rootStylePojo;
    }

    public void setRootStylePojo(StylePojo rootStylePojo) {
        this.rootStylePojo = rootStylePojo;
    }
}
