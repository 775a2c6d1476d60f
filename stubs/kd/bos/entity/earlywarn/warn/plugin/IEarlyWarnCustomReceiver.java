// Stands in for the platform's IEarlyWarnCustomReceiver: a schedule's plugin that names who receives a warning.
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnCustomReceiver {
    List<Long> getReceiverIds(EarlyWarnContext context, DynamicObject[] dataObjects);
}
