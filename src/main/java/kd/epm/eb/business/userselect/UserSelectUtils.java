/*
 * Delegates to UserSelectUtil with field key model and false, returning the model id for the given
 * form view.
 */
package kd.epm.eb.business.userselect;

import kd.bos.form.IFormView;
import kd.epm.eb.model.utils.UserSelectUtil;

/**
 * 用户选择：当前用户在表单所属应用下选择的体系
 */
public class UserSelectUtils {

    /**
     * 用户最近选择且仍可用的体系，否则第一个可用体系；无可用体系时为空
     */
    public static Long getUserSelectModelId(IFormView view) {
        return UserSelectUtil.getModelIdAfterCreateNewData(view, "model", false);
    }
}
