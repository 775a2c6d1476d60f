package kd.epm.eb.formplugin.template;

import kd.bos.mvc.list.ListDataProvider;

/**
 * 模板列表的数据提供者
 */
public class TemplateListDataProvider extends ListDataProvider {
}
