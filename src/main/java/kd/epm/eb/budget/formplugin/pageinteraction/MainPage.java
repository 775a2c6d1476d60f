package kd.epm.eb.budget.formplugin.pageinteraction;

/**
 * 标记：在主页面（任务执行界面）上执行的命令
 */
public interface MainPage {
}
