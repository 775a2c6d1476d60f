/*
 * Shared default methods for form plugins that provide getView(), for blank checks and for reading
 * custom form parameters.
 */
package kd.epm.eb.common.utils;

import kd.bos.form.IFormView;

/**
 * 插件公共方法
 */
public interface CommonMethod {

    IFormView getView();

    default boolean notEmpty(Object value) {
        // Blank or whitespace-only text counts as empty, as does null.
        return value != null && !value.toString().trim().isEmpty();
    }

    /**
     * 表单的自定义参数
     */
    default Object getCustomFormParam(String key) {
        return getView().getFormShowParameter().getCustomParam(key);
    }
}
