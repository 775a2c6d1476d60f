/*
 * Org-level report commit command for Excel submission. Like the other Excel commands, it logs
 * under "EPM"/"EXCEL_SUBMIT", stores the serialized approval info as "rptinfo" and cancels through
 * ExcelCommitCancel. The selected nodes and scheme id come from the submit parameters' report
 * lists, using the REPORTORG mode, and not from a tree on the form.
 */
package kd.epm.eb.formplugin.excel.submit;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.epm.eb.common.approveBill.Entity.ApproveBillRptTemp;
import kd.epm.eb.common.approveBill.Entity.ApproveBillSubMitInfo;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.OperationLogUtil;
import kd.epm.eb.formplugin.approveBill.CommitCancel;
import kd.epm.eb.formplugin.approveBill.CommitCommandBGMReportOrg;
import kd.epm.eb.formplugin.excel.excelEntity.report.ExcelReportList;
import kd.epm.eb.formplugin.excel.excelEntity.submit.ExcelReportSubMitParams;
import kd.epm.eb.formplugin.task.command.IBgTaskExecutePlugin;

public class ExcelCommitCommandBGMReportOrg extends CommitCommandBGMReportOrg {

    protected ExcelReportSubMitParams reportSubmitParams = null;
    public ExcelCommitCommandBGMReportOrg(String key) {
        super(key);
    }

    public ExcelCommitCommandBGMReportOrg(ExcelReportSubMitParams reportSubmitParams) {
        super(reportSubmitParams.getBtnName());
        // Kept for getSelectNodes and getSchemeId; it stays null with the key-only constructor.
        this.reportSubmitParams = reportSubmitParams;
    }

    @Override
    public void writeLog(String opName, String opDescription, IFormView formView) {
        OperationLogUtil.log("EPM", "EXCEL_SUBMIT",opName,opDescription);
    }

    @Override
    protected CommitCancel getCommitCancelPlugin(IBgTaskExecutePlugin formPlugin) {
        return new ExcelCommitCancel(formPlugin);
    }

    @Override
    protected ApproveBillSubMitInfo getApproveBillParams(String key, Collection<ApproveBillRptTemp> rptTemps){
        ApproveBillSubMitInfo submitInfo = super.getApproveBillParams(key, rptTemps);
        // Caches the built approval info under "rptinfo" after the base class builds it.
        pageCache.put("rptinfo",ObjectSerialUtil.toByteSerialized(submitInfo));
        return submitInfo;
    }

    @Override
    protected void getBizModelId(ApproveBillSubMitInfo bgmBill) {
    }

    @Override
    protected void getPeiodVersionDataTypeInfoBatch(ApproveBillSubMitInfo bgmBill) {
        // Batch requests use the single-item lookup.
        super.getPeiodVersionDataTypeInfoSingle(bgmBill);
    }

	@Override
	protected Map<String, Object> getSelectNodes() {
		// With null params a null list is passed on, and the REPORTORG mode selects how the shared
		// helper builds the node map.
		return new ExcelReportSubMitCommon().getSelectNodes(this.reportSubmitParams == null? null : this.reportSubmitParams.getExcelReportLists(), ExcelReportSubmitEnum.REPORTORG);
	}

    @Override
    protected long getSchemeId() {
        List<ExcelReportList> excelReportLists = this.reportSubmitParams == null? null : this.reportSubmitParams.getExcelReportLists();
        // The scheme id is the parent id of the first report list only. Lists with parents 7 and 9
        // give 7, and missing or empty lists give 0.
        return (excelReportLists == null || excelReportLists.size() == 0)? 0 : excelReportLists.get(0).getBaseInfo().getParentId();
    }
}
