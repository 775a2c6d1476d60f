/*
 * Report-button command that only passes its key to CommitCommandBGM.
 */
package kd.epm.eb.formplugin.approveBill;

/**
 * 报表按钮命令：提交或撤回所选报表
 */
public class CommitCommandBGMReport extends CommitCommandBGM {

    public CommitCommandBGMReport(String key) {
        super(key);
    }
}
