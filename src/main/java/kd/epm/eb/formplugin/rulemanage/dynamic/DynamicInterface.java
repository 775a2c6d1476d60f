/*
 * Declares the one callback through which each business handles a hyperlink click on a dynamic
 * entry page, given the entry's parameters and the current view.
 */
package kd.epm.eb.formplugin.rulemanage.dynamic;

import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.epm.eb.common.pojo.DynamicEntryEntityPojo;

/**
 * 动态分录页面的扩展：各业务按参数处理分录的事件
 */
public interface DynamicInterface {

    void hyperLinkClick(DynamicEntryEntityPojo dynamicEntryEntityPojo, HyperLinkClickEvent hyperLinkClickEvent, IFormView formView);
}
