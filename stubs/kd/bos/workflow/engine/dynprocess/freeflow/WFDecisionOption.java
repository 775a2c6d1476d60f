// Stands in for the platform's WFDecisionOption: a decision a task offers (number and audit type).
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFDecisionOption {
    private final String number;
    private final String auditType;

    public WFDecisionOption(String number, String auditType) {
        this.number = number;
        this.auditType = auditType;
    }

    public String getNumber() {
        return number;
    }

    public String getAuditType() {
        return auditType;
    }
}
