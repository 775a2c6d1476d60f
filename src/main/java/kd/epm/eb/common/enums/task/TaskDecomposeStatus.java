/*
 * Task decomposition statuses, stored as "0" for saved drafts and "1" once issued.
 */
package kd.epm.eb.common.enums.task;

/**
 * 任务分解状态：暂存、已下达
 */
public enum TaskDecomposeStatus {
    SAVE("0"),
    DECOMPOSED("1");

    private final String value;

    TaskDecomposeStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
