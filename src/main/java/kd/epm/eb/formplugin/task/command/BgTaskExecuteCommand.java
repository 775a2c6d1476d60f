/*
 * Base command for the task execution page: execute stores the plugin, its view and its page cache
 * in fields and then calls doExecute, so subclasses can rely on those fields only from doExecute
 * onward.
 */
package kd.epm.eb.formplugin.task.command;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * 任务执行界面的命令：执行时记下插件及其界面、页面缓存，再由子类处理
 */
public abstract class BgTaskExecuteCommand {

    protected IPageCache pageCache;

    protected IFormView formView;

    protected IBgTaskExecutePlugin formPlugin;

    public void execute(IBgTaskExecutePlugin formPlugin) {
        this.formPlugin = formPlugin;
        this.formView = formPlugin.getView();
        this.pageCache = formPlugin.getPageCache();
        doExecute(formPlugin);
    }

    public abstract void doExecute(IBgTaskExecutePlugin formPlugin);
}
