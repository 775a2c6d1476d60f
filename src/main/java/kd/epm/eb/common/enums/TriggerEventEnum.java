package kd.epm.eb.common.enums;

/**
 * 检查的触发时机
 */
public enum TriggerEventEnum {
    // 编制时检查
    PREPARING_CHECK
}
