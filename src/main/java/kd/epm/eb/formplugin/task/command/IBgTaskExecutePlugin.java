/*
 * Contract of the task execution form plugin, through which commands get its view, page cache,
 * model id and the currently open report's plugin.
 */
package kd.epm.eb.formplugin.task.command;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.IFormPlugin;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;

/**
 * 任务执行界面插件：命令从中取界面、体系及当前打开的报表
 */
public interface IBgTaskExecutePlugin extends IFormPlugin {

    IFormView getView();

    IPageCache getPageCache();

    Long getModelId();

    /**
     * 当前打开的报表的插件
     */
    AbstractReportPlugin getReportProcessPlugin();
}
