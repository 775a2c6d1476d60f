// Stands in for the platform's EarlyWarnContext: one run of an early-warning schedule.
package kd.bos.entity.earlywarn;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.warn.WarnSchedule;

public class EarlyWarnContext {
    private final Long earlyWarnLogId;
    private final WarnSchedule warnSchedule;
    private DynamicObjectCollection warnDataList = new DynamicObjectCollection();

    public EarlyWarnContext(Long earlyWarnLogId, WarnSchedule warnSchedule) {
        this.earlyWarnLogId = earlyWarnLogId;
        this.warnSchedule = warnSchedule;
    }

    public Long getEarlyWarnLogId() {
        return earlyWarnLogId;
    }

    public WarnSchedule getWarnSchedule() {
        return warnSchedule;
    }

    public DynamicObjectCollection getWarnDataList() {
        return warnDataList;
    }

    public void setWarnDataList(DynamicObjectCollection warnDataList) {
        this.warnDataList = warnDataList;
    }
}
