package kd.epm.eb.common.membpermlog;

/**
 * 成员权限变更日志的操作类型
 */
public enum MembPermOpType {
    /** 引入 */
    IMPORT
}
