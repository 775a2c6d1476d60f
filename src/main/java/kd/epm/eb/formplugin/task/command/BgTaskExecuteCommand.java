package kd.epm.eb.formplugin.task.command;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 任务执行页面的按钮命令：取执行插件的视图与页面缓存后执行
 */
public abstract class BgTaskExecuteCommand {

    protected IPageCache pageCache;
    protected IFormView formView;
    protected IBgTaskExecutePlugin formPlugin;

    public void execute(IBgTaskExecutePlugin formPlugin) {
        this.formPlugin = formPlugin;
        this.formView = ((AbstractFormPlugin) formPlugin).getView();
        this.pageCache = formView.getPageCache();
        doExecute(formPlugin);
    }

    public abstract void doExecute(IBgTaskExecutePlugin formPlugin);
}
