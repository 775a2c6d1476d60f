/*
 * Turns an Excel submission into server-side data. Each submitted report becomes one query filter
 * for report records. The first report gives the id of the selected organisation node. A headless
 * FormView copies every notification into an ExcelSpreadContainer, so messages shown during the
 * operation reach the Excel caller. The audit name is also recorded in that container.
 */
package kd.epm.eb.formplugin.excel.submit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.approveBill.Entity.ApproveBillRptTemp;
import kd.epm.eb.common.reportprocess.helper.BgTaskProcessHelper;
import kd.epm.eb.formplugin.excel.excelEntity.report.ExcelReportList;
import kd.epm.eb.formplugin.excel.excelEntity.submit.ExcelReportSubMitParams;
import kd.epm.eb.formplugin.excel.report.ExcelSpreadContainer;

/**
 * Excel 端提交的公共方法：提交的报表、所选节点及无界面的虚拟视图
 */
public class ExcelReportSubMitCommon {

    /**
     * Excel 端提交的报表：任务报表按任务列表、任务编码、模板、组织取，无任务编码时按编制方案取
     */
    public Collection<ApproveBillRptTemp> getBGMSelectedTempRPTFromViewBatch(ExcelReportSubMitParams params) {
        // Returns an empty list, never null, when the parameters or their report list are null.
        List<ApproveBillRptTemp> rptTemps = new ArrayList<>(16);
        if (params == null || params.getExcelReportLists() == null) {
            return rptTemps;
        }
        for (ExcelReportList report : params.getExcelReportLists()) {
            ExcelReportList.BaseInfo info = report.getBaseInfo();
            // Every report is matched on template and entity; the branch below adds the parent
            // condition.
            QFilter filter = new QFilter("template", "=", info.getTemplateId()).and("entity", "=", info.getEntityId());
            // A non-null task number means parentId is a task list; otherwise parentId is a report
            // scheme.
            if (info.getSubTaskNumber() != null) {
                filter.and("task.tasklist", "=", info.getParentId()).and("task.number", "=", info.getSubTaskNumber());
            } else {
                filter.and("rptscheme", "=", info.getParentId());
            }
            // Results of all reports are appended in order, and duplicates across reports are not
            // removed.
            rptTemps.addAll(BgTaskProcessHelper.queryRptTemps(filter.toArray()));
        }
        return rptTemps;
    }

    /**
     * 第一张报表所在的组织节点：任务为“任务列表_任务编码_组织”，编制方案为“方案_组织”
     */
    public Map<String, Object> getSelectNodes(List<ExcelReportList> reportLists, ExcelReportSubmitEnum type) {
        // Returns null for a null or empty list, so callers must check.
        if (reportLists == null || reportLists.isEmpty()) {
            return null;
        }
        ExcelReportList.BaseInfo info = reportLists.get(0).getBaseInfo();
        Map<String, Object> node = new HashMap<>(2);
        // Only the first report is used. Example: parentId 10, task number T01, entity 20 gives
        // "10_T01_20" for TASKORG and "10_20" otherwise.
        node.put("id", type == ExcelReportSubmitEnum.TASKORG ? info.getParentId() + "_" + info.getSubTaskNumber() + "_" + info.getEntityId()
                : info.getParentId() + "_" + info.getEntityId());
        return node;
    }

    /**
     * 无界面的虚拟视图：提示信息同时按类别（success、tip、error、message）记入容器
     */
    public static IFormView iniFormView(String pageId, String formId, ExcelSpreadContainer container) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPageId(pageId);
        // Each override records the message and then shows it as usual. A later message of the
        // same category overwrites the earlier one in the container.
        return new FormView(parameter, null) {
            @Override
            public void showSuccessNotification(String msg) {
                container.getOperateMaps().put("success", msg);
                super.showSuccessNotification(msg);
            }

            @Override
            public void showTipNotification(String msg) {
                container.getOperateMaps().put("tip", msg);
                super.showTipNotification(msg);
            }

            @Override
            public void showErrorNotification(String msg) {
                container.getOperateMaps().put("error", msg);
                super.showErrorNotification(msg);
            }

            @Override
            public void showMessage(String msg) {
                container.getOperateMaps().put("message", msg);
                super.showMessage(msg);
            }
        };
    }

    /**
     * 按组织提交的操作名称，记入容器 auditName
     */
    public static String getOrgCommitAuditName(Long modelId, ExcelSpreadContainer container) {
        String name = ResManager.loadKDString("按组织提交", "ExcelReportSubMitCommon_0", "epm-eb-formplugin");
        // Also stored in the container so the Excel caller can read the operation name.
        container.getOperateMaps().put("auditName", name);
        return name;
    }
}
