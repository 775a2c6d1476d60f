package kd.epm.eb.formplugin.task.command;

import kd.bos.form.plugin.IFormPlugin;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;

/**
 * 任务执行页面插件：命令由它执行
 */
public interface IBgTaskExecutePlugin extends IFormPlugin {

    Long getModelId();

    AbstractReportPlugin getReportProcessPlugin();
}
