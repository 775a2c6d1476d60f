/*
 * Report list for Excel. It forwards every constructor argument unchanged to ListPanelDraw and
 * adds no behaviour of its own.
 */
package kd.epm.eb.formplugin.excel.submit;

import kd.bos.form.IFormView;
import kd.epm.eb.formplugin.task.command.ListPanelDraw;

/**
 * Excel 端的报表列表：不绘制页面，只提供当前组织的报表
 */
public class ExcelListPanelDraw extends ListPanelDraw {

    public ExcelListPanelDraw(Long modelId, String userRole, String currentTaskp, String currentOrg, String currentTask, String filterCache,
                              IFormView view, boolean showPanel) {
        super(modelId, userRole, currentTaskp, currentOrg, currentTask, filterCache, view, showPanel);
    }
}
