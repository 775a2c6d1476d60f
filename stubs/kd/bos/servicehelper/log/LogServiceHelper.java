// Stands in for the platform's operation log service: entries go to the table bos_log_operation.
package kd.bos.servicehelper.log;

import kd.bos.db.DataStore;
import kd.bos.log.api.AppLogInfo;
import kd.bos.mvc.form.FormView;

public final class LogServiceHelper {
    private LogServiceHelper() {
    }

    public static void addLog(AppLogInfo info) {
        DataStore.update("insert into t_bos_operationlog values (?, ?, ?, ?, ?, ?, current_timestamp)", DataStore.nextId(),
                info.getUserID(), info.getBizAppID(), info.getBizObjID(), info.getOpName(), info.getOpDescription());
        FormView.print("log: " + info.getOpName() + " " + info.getOpDescription());
    }
}
