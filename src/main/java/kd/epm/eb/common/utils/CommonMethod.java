package kd.epm.eb.common.utils;

/**
 * 插件公共方法
 */
public interface CommonMethod {
}
