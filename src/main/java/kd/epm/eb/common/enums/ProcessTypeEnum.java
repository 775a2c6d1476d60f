/*
 * Whether a process is kept per report or per task.
 */
package kd.epm.eb.common.enums;

/**
 * 流程类型：按报表或按任务
 */
public enum ProcessTypeEnum {
    REPORT,
    TASK
}
