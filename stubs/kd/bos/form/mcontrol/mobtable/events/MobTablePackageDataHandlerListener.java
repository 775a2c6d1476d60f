// Stands in for the platform's listener that names the handler packing a mobile table's rows.
package kd.bos.form.mcontrol.mobtable.events;

public interface MobTablePackageDataHandlerListener {
    void setPackageDataHandler(MobTablePackageDataHandlerEvent e);
}
