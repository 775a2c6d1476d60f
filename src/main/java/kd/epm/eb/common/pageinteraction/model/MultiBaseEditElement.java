/*
 * Describes a multi-select base data field that a dynamic page adds at runtime. Callers set its
 * options, and createControl turns them into the control metadata map that is sent to the client.
 * getControl gives server code a BasedataEdit handle bound to the same key and view. Options must
 * be set before createControl runs, because it reads the fields at that moment.
 */
package kd.epm.eb.common.pageinteraction.model;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.metadata.form.Style;

/**
 * 多选基础资料元素
 */
public class MultiBaseEditElement extends Element {
    private static final long serialVersionUID = 1L;

    private final String baseEntityNumber;
    /**
     * Fuzzy query and quick add-new stay on unless a caller turns them off.
     */
    private boolean openFuzzyQuery = true;
    private boolean mustInput;
    private String labelDirection;
    private String width;
    private Style style;
    private boolean quickAddNew = true;

    public MultiBaseEditElement(String caption, String key, String baseEntityNumber) {
        super(caption, key);
        this.baseEntityNumber = baseEntityNumber;
    }

    public void setOpenFuzzyQueryBoolean(boolean openFuzzyQuery) {
        this.openFuzzyQuery = openFuzzyQuery;
    }

    public void setMustInput(Boolean mustInput) {
        // A null argument counts as false, so mustInput is never left undefined.
        this.mustInput = Boolean.TRUE.equals(mustInput);
    }

    public void setLabelDirection(String labelDirection) {
        this.labelDirection = labelDirection;
    }

    public void setWidth(LocaleString width) {
        // Stores only the text for the current locale, and the argument must not be null.
        this.width = width.getLocaleValue();
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }

    @Override
    public Control getControl(IFormView view) {
        BasedataEdit edit = new BasedataEdit();
        edit.setKey(getKey());
        edit.setView(view);
        return edit;
    }

    @Override
    protected Map<String, Object> createControl() {
        // Extends the base map, so any key set here replaces the value the base class put under
        // the same name.
        Map<String, Object> control = super.createControl();
        control.put("type", "mulbasedata");
        control.put("baseEntity", baseEntityNumber);
        control.put("mustInput", mustInput);
        control.put("labelDirection", labelDirection);
        control.put("width", width);
        // Margin is sent as "top right bottom left", so margins 5, 0, 5, 10 give "5 0 5 10". It is
        // sent only when both the style and its margin are set; otherwise the key is left out.
        if (style != null && style.getMargin() != null) {
            control.put("margin", style.getMargin().getTop() + " " + style.getMargin().getRight() + " "
                    + style.getMargin().getBottom() + " " + style.getMargin().getLeft());
        }
        control.put("quickAddNew", quickAddNew);
        control.put("fuzzyQuery", openFuzzyQuery);
        return control;
    }
}
