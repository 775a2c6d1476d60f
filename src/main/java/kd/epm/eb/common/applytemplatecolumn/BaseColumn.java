package kd.epm.eb.common.applytemplatecolumn;

/**
 * 申报模板的列；key 形如 h_xxx（表头分录）或 x_xxx（业务分录），库中列名为 f + key
 */
public abstract class BaseColumn {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
