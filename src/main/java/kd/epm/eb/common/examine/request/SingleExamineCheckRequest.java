/*
 * Mutable request bean for checking a single report. It bundles who runs the check, the model, the
 * triggering event, the report's check ranges, the process type and variable values. No field has
 * a default, so each one is null until set, and the objects passed in are held by reference.
 */
package kd.epm.eb.common.examine.request;

import java.util.Map;

import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.enums.TriggerEventEnum;

/**
 * 单张报表的检查请求
 */
public class SingleExamineCheckRequest {
    private Long executorId;
    private Long modelId;
    private TriggerEventEnum triggerEvent;
    private ReportCheckRange reportCheckRange;
    private ProcessTypeEnum processTypeEnum;
    /**
     * Nested map of variable values, keyed by string at both levels; nothing here checks or copies
     * it.
     */
    private Map<String, Map<String, String>> varValues;

    public Long getExecutorId() {
        return executorId;
    }

    public void setExecutorId(Long executorId) {
        this.executorId = executorId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public TriggerEventEnum getTriggerEvent() {
        return triggerEvent;
    }

    public void setTriggerEvent(TriggerEventEnum triggerEvent) {
        this.triggerEvent = triggerEvent;
    }

    public ReportCheckRange getReportCheckRange() {
        return reportCheckRange;
    }

    public void setReportCheckRange(ReportCheckRange reportCheckRange) {
        this.reportCheckRange = reportCheckRange;
    }

    public ProcessTypeEnum getProcessTypeEnum() {
        return processTypeEnum;
    }

    public void setProcessTypeEnum(ProcessTypeEnum processTypeEnum) {
        this.processTypeEnum = processTypeEnum;
    }

    public Map<String, Map<String, String>> getVarValues() {
        return varValues;
    }

    public void setVarValues(Map<String, Map<String, String>> varValues) {
        this.varValues = varValues;
    }
}
