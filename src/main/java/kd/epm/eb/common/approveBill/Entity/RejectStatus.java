/*
 * Immutable set of three flags fixed at construction and only read back. The constructor takes
 * them in the order submit node, reject on report, current handler, so swapping arguments silently
 * swaps their meanings.
 */
package kd.epm.eb.common.approveBill.Entity;

/**
 * 报表的驳回状态：是否在提交节点、是否按报表驳回、当前用户是否为报表处理人
 */
public class RejectStatus {
    private final boolean submitNode;
    private final boolean rejectOnReport;
    private final boolean reportCurDeal;

    public RejectStatus(boolean submitNode, boolean rejectOnReport, boolean reportCurDeal) {
        this.submitNode = submitNode;
        this.rejectOnReport = rejectOnReport;
        this.reportCurDeal = reportCurDeal;
    }

    public boolean isSubmitNode() {
        return submitNode;
    }

    public boolean isRejectOnReport() {
        return rejectOnReport;
    }

    public boolean isReportCurDeal() {
        return reportCurDeal;
    }
}
