// Stands in for the platform's MobTableRowData: one row of a mobile table, values by column.
package kd.bos.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobTableRowData {
    private final int rowIndex;
    private final Map<String, Object> values = new LinkedHashMap<>();

    MobTableRowData(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        List<String> cells = new ArrayList<>();
        values.forEach((k, v) -> cells.add(k + "=" + v));
        return String.join(" ", cells);
    }
}
