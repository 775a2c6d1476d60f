/*
 * Passes its key straight to CommitCommandBGM and adds no behaviour of its own.
 */
package kd.epm.eb.formplugin.approveBill;

/**
 * 任务组和任务按钮命令：提交或撤回所选报表
 */
public class CommitCommandBGMTask extends CommitCommandBGM {

    public CommitCommandBGMTask(String key) {
        super(key);
    }
}
