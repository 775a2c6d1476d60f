package kd.epm.eb.common.permission;

/**
 * 预算权限标记：实现的页面按预算的功能权限控制
 */
public interface EBPermission {
}
