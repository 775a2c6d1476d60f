// Stands in for the platform's IEarlyWarnMessageCompiler: a schedule's plugin that writes a warning's text.
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnMessageCompiler {
    String getSingleMessage(String entityNumber, List<String> fieldNames, DynamicObject dataObject, EarlyWarnContext context);

    String getMergeMessage(String entityNumber, List<String> fieldNames, EarlyWarnContext context);
}
