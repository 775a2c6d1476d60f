/*
 * Lets a form keep its runtime page model in the view's page cache, stored as a Base64 serialized
 * object under one fixed key.
 */
package kd.epm.eb.common.pageinteraction;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.epm.eb.common.pageinteraction.model.Page;

/**
 * 动态页面：运行时生成控件的页面，页面模型存于页面缓存
 */
public interface DynamicPage {

    String PAGE_CACHE_KEY = "dynamicPage";

    default Page getPage(IFormView view) {
        String page = view.getPageCache().get(PAGE_CACHE_KEY);
        // Returns null when nothing has been cached yet; setPage overwrites any previous model.
        return page == null ? null : (Page) SerializationUtils.deSerializeFromBase64(page);
    }

    default void setPage(IFormView view, Page page) {
        view.getPageCache().put(PAGE_CACHE_KEY, SerializationUtils.serializeToBase64(page));
    }

    /**
     * 控件对应的维度编码
     */
    String getCurrentDimNumber(String controlKey);
}
