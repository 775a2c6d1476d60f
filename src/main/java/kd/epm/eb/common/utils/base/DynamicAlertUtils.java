/*
 * Opens the eb_dynamicalert form as a modal dialog, passing the title, message and operation type
 * from a DynamicAlertPojo as custom parameters.
 */
package kd.epm.eb.common.utils.base;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.epm.eb.common.pojo.DynamicAlertPojo;

/**
 * 动态提示框：弹出提示页面，关闭时返回 ReturnDataToParentPojo 的 JSON
 */
public class DynamicAlertUtils {

    private static final String FORM_ID = "eb_dynamicalert";

    public static void openDynamicAlert(IFormView view, DynamicAlertPojo pojo) {
        // Passes no close callback, so the parent is not notified when the dialog closes.
        openDynamicAlert(view, pojo, null);
    }

    public static void openDynamicAlert(IFormView view, DynamicAlertPojo pojo, CloseCallBack closeCallBack) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(FORM_ID);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        // The caption keeps the form's default unless a page title is given.
        if (pojo.getPageTitleString() != null) {
            fsp.setCaption(pojo.getPageTitleString());
        }
        fsp.setCustomParam("title", pojo.getTitleString());
        fsp.setCustomParam("message", pojo.getMessageString());
        fsp.setCustomParam("operationType", pojo.getOperationTypeString());
        // A null callback is passed through as is.
        fsp.setCloseCallBack(closeCallBack);
        view.showForm(fsp);
    }
}
