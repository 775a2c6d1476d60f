/*
 * Handles the integration log list. A failure-count link opens the detail rows of the focused log.
 * A scope link loads the log's stored scope text and shows it, one dimension per block, in an
 * alert. When the list is opened with the output type, the delete-info and scope columns are
 * removed.
 */
package kd.epm.eb.formplugin.dataintegration.plugin;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.orm.EbIntegrationLog;
import kd.epm.eb.common.pojo.DynamicAlertPojo;
import kd.epm.eb.common.utils.base.DynamicAlertUtils;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.common.utils.base.OrmBuilder;

import org.apache.commons.lang3.StringUtils;

public class DataIntegrationLogListPlugin extends AbstractListPlugin {
    /**
     * Serves both as the scope column key and as a hyperlink case label, so it must stay a
     * compile-time constant.
     */
    public static final String scope = "scope";

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // The default link handling is cancelled; each case below opens its own view in its place.
        args.setCancel(Boolean.TRUE);
        final String fieldName = args.getFieldName();
        switch (fieldName) {
            case "failcount":
                LambdaUtils.run(() -> {
                    final BillList billList = this.getView().getControl("billlistap");
                    final Object focusRowPkId = billList.getFocusRowPkId();
                    final ListShowParameter lsp = new ListShowParameter();
                    lsp.setBillFormId("eb_integration_logdet");
                    lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    lsp.setStatus(OperationStatus.VIEW);
                    // The focused log's pk is passed both as a parameter and as the detail list's
                    // logId filter.
                    lsp.setCustomParam("logId", focusRowPkId);
                    lsp.getListFilterParameter().setQFilters(Collections.singletonList(new QFilter("logId", "=", focusRowPkId)));
                    lsp.setCloseCallBack(new CloseCallBack(this,"logdet_close"));
                    this.getView().showForm(lsp);
                });
                break;
            case scope:
                LambdaUtils.run(() -> {
                    final BillList billList = this.getView().getControl("billlistap");
                    final Long logIdLong = ObjUtils.getLong(billList.getFocusRowPkId());
                    // Loads only the fscope field of the log whose fid is the focused pk; a
                    // missing log or blank scope shows nothing.
                    final EbIntegrationLog ebIntegrationLog = OrmBuilder.clazz(EbIntegrationLog.class)
                            .field(new String[]{"fscope"})
                            .whereEqual("fid", logIdLong)
                            .getTarget();
                    if (ebIntegrationLog == null) {
                        return;
                    }
                    final String scopeString = ebIntegrationLog.getScopeString();
                    if (StringUtils.isBlank(scopeString)) {
                        return;
                    }
                    // Splits on full-width semicolons and breaks each item after its full-width
                    // colon, e.g. "A：x,y；B：z" becomes "\nA：\nx,y\n\nB：\nz"; an item without a
                    // colon gives indexOf -1, so it keeps its whole text after a leading newline.
                    final String finalScopeString = Arrays.stream(scopeString.split("；"))
                            .map(item -> {
                                final int indexOfInt = item.indexOf("：");
                                final String dimensionNameString = item.substring(0, indexOfInt+1);
                                final String memberScopeString = item.substring(indexOfInt+1);
                                return dimensionNameString + "\n" + memberScopeString;
                            })
                            .collect(Collectors.joining("\n\n", "\n", ""));
                    DynamicAlertPojo dynamicAlertPojo = new DynamicAlertPojo();
                    dynamicAlertPojo.setTitleString(ResManager.loadKDString("执行范围", "DataIntegrationLogListPlugin_01", "epm-eb-formplugin", new Object[0]));
                    dynamicAlertPojo.setOperationTypeString("read_more");
                    dynamicAlertPojo.setMessageString(finalScopeString);
                    DynamicAlertUtils.openDynamicAlert(this.getView(), dynamicAlertPojo);
                });
                break;
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final String integrationType = (String) formShowParameter.getCustomParam("integration_type");
        // Only the output type drops columns; a missing or other type keeps the full column set.
        if (integrationType != null && DataIntegrationFilterEditPlugin.OUTPUT_TYPE_STRING.equals(integrationType)) {
            final List<IListColumn> listColumns = args.getListColumns();
            final Iterator<IListColumn> iterator = listColumns.iterator();
            while (iterator.hasNext()) {
                final IListColumn column = iterator.next();
                if ("deletedatainfo".equals(column.getListFieldKey()) || scope.equals(column.getListFieldKey())) {
                    // 输出类型的集成不显示删除信息和执行范围列
                    iterator.remove();
                }
            }
            // The trimmed list is set back before the base class builds the columns.
            args.setListColumns(listColumns);
        }
        super.beforeCreateListColumns(args);
    }
}
