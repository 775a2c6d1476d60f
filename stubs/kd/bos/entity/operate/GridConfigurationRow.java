// Stands in for the platform's GridConfigurationRow: a column of a person's grid layout.
package kd.bos.entity.operate;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Only fieldKey has a getter; the other settings are stored and never read back.
 */
public class GridConfigurationRow {
    private String fieldKey;
    private LocaleString fieldName;
    private int colWidth;
    private boolean freeze;
    private boolean hide;
    private String textAlign;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }
}
