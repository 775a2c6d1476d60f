/*
 * Report plugin for reports opened in the task execution page, built from a process id.
 */
package kd.epm.eb.formplugin.task;

import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;

/**
 * 任务执行界面中打开的报表的处理插件
 */
public class BgTaskReportProcess extends AbstractReportPlugin {

    public BgTaskReportProcess(Long processId) {
        super(processId);
    }
}
