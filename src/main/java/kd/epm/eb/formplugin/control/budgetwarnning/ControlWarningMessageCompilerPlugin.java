/*
 * Builds budget control warning message text by delegating to ControlWarningMessageCompilerHelper,
 * creating a new helper for each call.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;
import kd.epm.eb.control.warning.ControlWarningMessageCompilerHelper;

public class ControlWarningMessageCompilerPlugin implements IEarlyWarnMessageCompiler {
    @Override
    public String getSingleMessage(String entityNumber, List<String> fieldNames, DynamicObject dataObject, EarlyWarnContext earlyWarnContext) {
        // Only the data object reaches the helper; the entity number, field names and context are
        // ignored.
        return new ControlWarningMessageCompilerHelper().getSingleMessage(dataObject);
    }

    @Override
    public String getMergeMessage(String entityNumber, List<String> fieldNames, EarlyWarnContext earlyWarnContext) {

        // The merged text comes only from the context's full warn data list.
        return new ControlWarningMessageCompilerHelper().getMergeMessage(earlyWarnContext.getWarnDataList());
    }
}
