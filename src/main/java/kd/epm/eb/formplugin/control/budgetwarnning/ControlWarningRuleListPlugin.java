/*
 * Stops a toolbar "modify" on this list when more than one row is selected, showing a tip and
 * cancelling. A hyperlink click puts a flag in the page cache, and beforeDoOperation then skips
 * the row-count check. registerListener must attach the click listener for that flag to be set.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.epm.eb.formplugin.AbstractListPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * 预警规则列表：非超链接触发的修改操作只允许选择一条记录
 */
public class ControlWarningRuleListPlugin extends AbstractListPlugin {

    private static final String OPER_MODIFY = "modify";
    /**
     * Page-cache key; it holds "true" while a hyperlink click awaits its operation.
     */
    private static final String CACHE_IS_HYPERLINK_CLICK = "isHyperLinkClick";
    private static final String STR_TRUE = "true";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册列表的超链接点击监听
        BillList billList = this.getControl("billlistap");
        billList.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        //标记本次修改操作由点击超链接触发
        this.getPageCache().put(CACHE_IS_HYPERLINK_CLICK, STR_TRUE);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String opType = ((FormOperate) args.getSource()).getType();
        // Example: modify with three rows selected and no flag is cancelled; with the flag set,
        // the count is never checked.
        if (OPER_MODIFY.equals(opType) && !StringUtils.equals(STR_TRUE, this.getPageCache().get(CACHE_IS_HYPERLINK_CLICK))) {
            BillList bl = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows= bl.getSelectedRows();
            // A null selection, or zero or one key, lets the operation proceed.
            if (selectedRows != null && selectedRows.getPrimaryKeyValues().length > 1 ) {
                this.getView().showTipNotification(ResManager.loadKDString("只能选择一条记录进行修改。", "ControlWarningRuleListPlugin_0", "epm-eb-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
        //将cache中的对应标识值删除
        this.getPageCache().remove(CACHE_IS_HYPERLINK_CLICK);
    }

    @Override
    public boolean isCheckModel() {
        return false;
    }
}
