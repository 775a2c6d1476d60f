/*
 * Task-group and task commit command for Excel submission. The selected report templates always
 * come from the submit parameters through ExcelReportSubMitCommon, whichever selection path the
 * base class uses. Approval info is cached as "rptinfo", log entries go under
 * "EPM"/"EXCEL_SUBMIT", and cancel uses ExcelCommitCancel.
 * ExcelBgTaskExecutePlugin.getCommitPlugin builds this command for every key.
 */
package kd.epm.eb.formplugin.excel.submit;

import java.util.Collection;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.epm.eb.common.approveBill.Entity.ApproveBillRptTemp;
import kd.epm.eb.common.approveBill.Entity.ApproveBillSubMitInfo;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.OperationLogUtil;
import kd.epm.eb.formplugin.approveBill.CommitCancel;
import kd.epm.eb.formplugin.approveBill.CommitCommandBGMTask;
import kd.epm.eb.formplugin.excel.excelEntity.submit.ExcelReportSubMitParams;
import kd.epm.eb.formplugin.task.command.IBgTaskExecutePlugin;

/**
 * 任务组和任务按钮命令
 *
 */
public class ExcelCommitCommandBGMTask extends CommitCommandBGMTask {

    /**
     * Null only with the key-only constructor; the batch lookup then receives null.
     */
    protected ExcelReportSubMitParams reportSubmitParams = null;
    public ExcelCommitCommandBGMTask(String key) {
        super(key);
    }

    public ExcelCommitCommandBGMTask(ExcelReportSubMitParams reportSubmitParams) {
        // Null params fail here, because the button name is read before the field is set.
        super(reportSubmitParams.getBtnName());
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
        // The serialized submit info goes into the page cache under "rptinfo" for later steps.
        pageCache.put("rptinfo",ObjectSerialUtil.toByteSerialized(submitInfo));
        return submitInfo;
    }

    @Override
    protected Collection<ApproveBillRptTemp> getBGMSelectedTempRPTFromViewSingle(IPageCache pageCache) {
        // Ignores the given page cache and uses the same source as the batch path.
        return this.getBGMSelectedTempRPTFromViewBatch(this.formView);
    }

    @Override
    protected Collection<ApproveBillRptTemp> getBGMSelectedTempRPTFromViewBatch(IFormView formView) {
        // A new helper is built on each call; the result depends only on the submit parameters.
        return new ExcelReportSubMitCommon().getBGMSelectedTempRPTFromViewBatch(this.reportSubmitParams);
    }

}
