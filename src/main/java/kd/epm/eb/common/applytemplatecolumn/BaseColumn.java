/*
 * Abstract base for template column definitions. Key, title, field type and flags are set through
 * setters. enable starts true, while ignoreDB and ismustinput start false.
 */
package kd.epm.eb.common.applytemplatecolumn;

/**
 * 申报模板的列；key 形如 h_xxx（表头分录）或 x_xxx（业务分录），库中列名为 f + key
 */
public abstract class BaseColumn {

    private String key;
    private String title;
    /**
     * Null until setFieldtype runs.
     */
    private FieldTypeEnum fieldtype;
    private boolean ignoreDB;
    private boolean ismustinput;
    /**
     * The only flag that defaults to true, so a new column stays enabled until setEnable(false).
     */
    private boolean enable = true;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public FieldTypeEnum getFieldtype() {
        return fieldtype;
    }

    public void setFieldtype(FieldTypeEnum fieldtype) {
        this.fieldtype = fieldtype;
    }

    /**
     * 不存库的列（只在界面显示）
     */
    public void setIgnoreDB(boolean ignoreDB) {
        this.ignoreDB = ignoreDB;
    }

    public boolean isIsmustinput() {
        return ismustinput;
    }

    public void setIsmustinput(boolean ismustinput) {
        this.ismustinput = ismustinput;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
