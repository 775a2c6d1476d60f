/*
 * Measure column that carries its combo items. The list starts empty, and setEnumdata replaces it
 * with the caller's list without copying it.
 */
package kd.epm.eb.common.applytemplatecolumn;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

/**
 * 度量列；枚举类型时带下拉项
 */
public class MeasureColumn extends BaseColumn {

    private List<ComboItem> enumdata = new ArrayList<>();

    public List<ComboItem> getEnumdata() {
        return enumdata;
    }

    public void setEnumdata(List<ComboItem> enumdata) {
        this.enumdata = enumdata;
    }
}
