// Stands in for the platform's IFormView: an open form as a person sees it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * Declares the view operations plugins call: notifications, confirms, opening and closing forms,
 * enabling controls and returning data to a parent.
 */
public interface IFormView {
    FormShowParameter getFormShowParameter();

    String getPageId();

    String getEntityId();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentView();

    IFormView getView(String pageId);

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> type);

    /** Keys of controls the plugins supply themselves (onGetControl). */
    void addCustomControls(String... keys);

    void showTipNotification(String msg);

    void showTipNotification(String msg, Integer ms);

    void showSuccessNotification(String msg);

    void showSuccessNotification(String msg, Integer ms);

    void showErrorNotification(String msg);

    void showMessage(String msg);

    void showMessage(String msg, String detail, MessageTypes type);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String msg, MessageBoxOptions options);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    Object getReturnData();

    void setReturnData(Object data);

    void close();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void updateView();

    void updateView(String key);

    void sendFormAction(IFormView view);

    void updateControlMetadata(String key, java.util.Map<String, Object> config);

    void openUrl(String url);

    void showOperationResult(kd.bos.entity.operate.result.OperationResult result);

    void invokeOperation(String operateKey);
}
