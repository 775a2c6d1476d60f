/*
 * Base class for budget list plugins that reuses the form base by delegation. It keeps an
 * AbstractBasePlugin bound to the same view and forwards model, parameter, user, logging and
 * listener calls to it. On top of that, it blocks operations until a model is chosen, hides
 * columns named by subclasses on the new budget UI, and offers a handler that keeps the model
 * field from being cleared.
 */
package kd.epm.eb.formplugin;

import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 预算列表插件基类：体系校验及与表单插件基类相同的公共方法
 */
public class AbstractListPlugin extends kd.bos.list.plugin.AbstractListPlugin {

    /**
     * Lets this list class use the form helpers without inheriting from the form base.
     */
    private final AbstractBasePlugin base = new AbstractBasePlugin();

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        // The helper reads the page cache and parameters through the view, so it must get the same
        // view before any delegated call.
        base.setView(view);
    }

    /**
     * 操作前是否要求已选择体系
     */
    public boolean isCheckModel() {
        // Subclasses return false when their operations do not need a model.
        return true;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation is cancelled, with a tip, when no model is resolved.
        if (isCheckModel() && IDUtils.isNull(getModelId())) {
            getView().showTipNotification(ResManager.loadKDString("请先选择体系。", "AbstractListPlugin_0", "epm-eb-formplugin"));
            args.setCancel(true);
        }
    }

    public Long getModelId() {
        return base.getModelId();
    }

    public Object getFormCustomParam(String key) {
        return base.getFormCustomParam(key);
    }

    /**
     * 新版预算界面隐藏列表的列
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (isNewEbForm()) {
            Set<String> colsToHide = new LinkedHashSet<>();
            // Subclasses add column keys through addColumnKeysToHide4NewEb; nothing is hidden when
            // the set stays empty.
            addColumnKeysToHide4NewEb(colsToHide);
            if (!colsToHide.isEmpty()) {
                getView().setVisible(false, colsToHide.toArray(new String[0]));
            }
        }
    }

    /**
     * 新版预算界面要隐藏的列
     */
    protected void addColumnKeysToHide4NewEb(Set<String> colsToHide) {
    }

    /**
     * 预算体系切换：体系被清空时恢复原体系，列表始终在一个体系下
     */
    public void dealModelChanged4Bg(PropertyChangedArgs e) {
        // Only the first change in the set is examined.
        ChangeData change = e.getChangeSet()[0];
        // Clearing a field that held model 10 sets it back to 10; a change to another model is
        // kept.
        if (change.getNewValue() == null && change.getOldValue() != null) {
            getModel().setValue(e.getProperty().getName(), change.getOldValue());
        }
    }

    public Long getUserId() {
        return base.getUserId();
    }

    public boolean isNewEbForm() {
        return base.isNewEbForm();
    }

    public boolean notEmpty(String value) {
        return base.notEmpty(value);
    }

    public boolean isEmpty(String value) {
        // True for null, "" and blank text such as "  ".
        return !notEmpty(value);
    }

    public void addF7SelectListener(BeforeF7SelectListener listener, String... keys) {
        base.addF7SelectListener(listener, keys);
    }

    public void writeLog(String opName, String opDesc) {
        base.writeLog(opName, opDesc);
    }
}
