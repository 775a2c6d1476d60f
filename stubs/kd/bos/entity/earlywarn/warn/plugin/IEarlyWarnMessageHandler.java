// Stands in for the platform's IEarlyWarnMessageHandler: a schedule's plugin that adds links to a warning message.
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.YzjPublicNumberInfo;

public interface IEarlyWarnMessageHandler {
    EarlyWarnMessageInfo singleMessageBuilder(DynamicObject dataObject, EarlyWarnContext context);

    EarlyWarnMessageInfo mergeMessageBuilder(EarlyWarnContext context);

    YzjPublicNumberInfo getYZJMessagePublicNumber(List<YzjPublicNumberInfo> publicNumberInfos);
}
