/*
 * Immutable record of one rejection opinion on a report: whether it was made on the report itself,
 * when, by which user id, at which node id, and its text. Every field is set once by the
 * constructor and only read back through getters.
 */
package kd.epm.eb.common.approveBill.Entity;

import java.util.Date;

/**
 * 报表的驳回意见记录
 */
public class RejectOpinionRecord {
    private final boolean rejectOnReport;
    private final Date time;
    private final Long userId;
    private final String nodeId;
    private final String opinion;

    public RejectOpinionRecord(boolean rejectOnReport, Date time, Long userId, String nodeId, String opinion) {
        this.rejectOnReport = rejectOnReport;
        this.time = time;
        this.userId = userId;
        this.nodeId = nodeId;
        this.opinion = opinion;
    }

    public boolean isRejectOnReport() {
        return rejectOnReport;
    }

    public Date getTime() {
        return time;
    }

    public Long getUserId() {
        return userId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getOpinion() {
        return opinion;
    }
}
