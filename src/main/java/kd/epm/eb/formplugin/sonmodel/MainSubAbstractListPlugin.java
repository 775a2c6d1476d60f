/*
 * Base class for list plugins inside a main/sub model page. Subclasses supply the left tree and
 * its root node, while this class gets the bill list control, refreshes it, and builds a selection
 * cache helper. The list reloads after the refresh confirmation and after the rule set form
 * closes.
 */
package kd.epm.eb.formplugin.sonmodel;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.epm.eb.formplugin.AbstractListPlugin;
import kd.epm.eb.formplugin.sonmodel.helper.MainSubModelCacheHelper;

/**
 * 主子模型页面中列表的基类：左树、列表刷新及列表选择缓存
 */
public abstract class MainSubAbstractListPlugin extends AbstractListPlugin {

    /**
     * Key of the bill list control on the page.
     */
    protected static final String BILL_LIST = "billlistap";

    protected abstract TreeView getLeftTreeView();

    protected abstract TreeNode getLeftTreeViewRootNode();

    public BillList getBillList() {
        return getControl(BILL_LIST);
    }

    /**
     * 重新加载列表
     */
    public void initBillList() {
        getBillList().refresh();
    }

    /**
     * 列表选择缓存：存于主子模型页面（父页面）的缓存，按本列表页面区分
     */
    public MainSubModelCacheHelper getMainSubModelCacheHelper() {
        // Falls back to this page's own cache when the list has no parent view; the form id keeps
        // the entries of each list apart inside a shared parent cache.
        IFormView parent = getView().getParentView();
        return new MainSubModelCacheHelper(parent == null ? getPageCache() : parent.getPageCache(),
                getView().getFormShowParameter().getFormId());
    }

    /**
     * 数据已变动的提示确认后、规则编辑页面关闭后刷新列表
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if ("refresh_comfirm".equals(event.getCallBackId())) {
            initBillList();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if ("eb_bizruleset".equals(event.getActionId())) {
            initBillList();
        }
    }
}
