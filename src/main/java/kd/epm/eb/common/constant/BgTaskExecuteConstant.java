package kd.epm.eb.common.constant;

/**
 * 预算任务执行常量
 */
public interface BgTaskExecuteConstant {
}
