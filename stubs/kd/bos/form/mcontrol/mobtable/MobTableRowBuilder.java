// Stands in for the platform's MobTableRowBuilder: an empty row with a cell for each column.
package kd.bos.form.mcontrol.mobtable;

import java.util.List;

import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

public final class MobTableRowBuilder {
    private MobTableRowBuilder() {
    }

    public static MobTableRowData buildTemplateRowData(int rowIndex, List<MobTableColumn> columns) {
        MobTableRowData row = new MobTableRowData(rowIndex);
        columns.forEach(c -> row.setValue(c.getFieldKey(), null));
        return row;
    }
}
