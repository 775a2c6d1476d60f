// Stands in for the platform's MobTableHandleResult: the rows a handler packed.
package kd.bos.form.mcontrol.mobtable.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.mcontrol.mobtable.MobTableRowData;

public class MobTableHandleResult {
    private List<MobTableRowData> rows = new ArrayList<>();

    public List<MobTableRowData> getMobTableRowDataList() {
        return rows;
    }

    public void setMobTableRowDataList(List<MobTableRowData> rows) {
        this.rows = rows;
    }
}
