/*
 * Supplies the receivers of a budget control early warning: it passes the warning log id from the
 * context and the warned data objects to ControlWarningCustomReceiverHelper, which returns the
 * receiver ids.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.epm.eb.control.warning.ControlWarningCustomReceiverHelper;

public class ControlWarningCustomReceiverPlugin implements IEarlyWarnCustomReceiver {
    @Override
    public List<Long> getReceiverIds(EarlyWarnContext earlyWarnContext, DynamicObject[] dataObjects) {
        return new ControlWarningCustomReceiverHelper().getReceiverIds(earlyWarnContext.getEarlyWarnLogId(),dataObjects);
    }
}
