// Stands in for the platform's MobTableColumn: a column of a mobile table.
package kd.bos.form.mcontrol.mobtable.tablecolumn;

public class MobTableColumn {
    private final String fieldKey;

    public MobTableColumn(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
