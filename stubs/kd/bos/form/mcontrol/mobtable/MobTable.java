// Stands in for the platform's MobTable: a mobile table whose rows a plugin's handler packs; columns from form metadata (<key>columns).
package kd.bos.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerEvent;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerListener;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.bos.mvc.form.FormView;

public class MobTable extends Control {
    public void addMobTablePackageDataHandlerListener(MobTablePackageDataHandlerListener listener) {
        addListener(MobTablePackageDataHandlerListener.class, listener);
    }

    /** The client asks for the table's rows: the handler a listener names packs them; they are printed. */
    public void packageData() {
        List<MobTableColumn> columns = new ArrayList<>();
        String declared = ((FormView) view).getMeta().get(key + "columns");
        for (String field : declared == null ? new String[0] : declared.split(",")) {
            columns.add(new MobTableColumn(field.trim()));
        }
        for (MobTablePackageDataHandlerListener l : listeners(MobTablePackageDataHandlerListener.class)) {
            MobTablePackageDataHandlerEvent e = new MobTablePackageDataHandlerEvent(this);
            l.setPackageDataHandler(e);
            if (e.getMobTablePackageDataHandler() != null) {
                for (MobTableRowData row : e.getMobTablePackageDataHandler().handleData(new MobTablePackageDataHandlerArgs(columns)).getMobTableRowDataList()) {
                    // The stub only prints each packed row; the platform sends them to the
                    // client's table.
                    FormView.print(key + "[" + row.getRowIndex() + "] " + row);
                }
            }
        }
    }
}
