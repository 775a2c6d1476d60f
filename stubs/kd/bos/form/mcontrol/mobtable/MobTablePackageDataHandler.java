// Stands in for the platform's MobTablePackageDataHandler: packs a mobile table's rows.
package kd.bos.form.mcontrol.mobtable;

import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;

public abstract class MobTablePackageDataHandler {
    public abstract MobTableHandleResult handleData(MobTablePackageDataHandlerArgs args);
}
