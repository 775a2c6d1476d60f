package kd.epm.eb.formplugin.task.process.pojo;

public enum TaskStatus {
    // 全部
    ALL,
    // 未启动
    NOSTART,
    // 填报中
    STARTTING,
    // 提交
    COMMITED,
    // 审批完成
    AUDITED,
    // 未完成
    INCOMPLETE,
    // 逾期
    OVERDUE,
    // 只读
    READONLY
}
