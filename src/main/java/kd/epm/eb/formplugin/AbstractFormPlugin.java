package kd.epm.eb.formplugin;

/**
 * 预算表单插件基类
 */
public class AbstractFormPlugin extends AbstractBasePlugin {
}
