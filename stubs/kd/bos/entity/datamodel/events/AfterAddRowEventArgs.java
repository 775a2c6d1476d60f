// Stands in for the platform's AfterAddRowEventArgs: rows just added to an entry.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.datamodel.RowDataEntity;

public class AfterAddRowEventArgs {
    private final RowDataEntity[] rowDataEntities;

    public AfterAddRowEventArgs(RowDataEntity[] rowDataEntities) {
        this.rowDataEntities = rowDataEntities;
    }

    public RowDataEntity[] getRowDataEntities() {
        return rowDataEntities;
    }
}
