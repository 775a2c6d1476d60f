/*
 * Reuses CommitCancel unchanged, only forwarding the given form plugin to the parent constructor.
 */
package kd.epm.eb.formplugin.excel.submit;

import kd.bos.form.plugin.IFormPlugin;
import kd.epm.eb.formplugin.approveBill.CommitCancel;

/**
 * 任务组和任务撤回
 *
 */
public class ExcelCommitCancel extends CommitCancel {

    public ExcelCommitCancel(IFormPlugin formPlugin) {
        super(formPlugin);
    }

}
