/*
 * Task-level org commit command for Excel submission, run from ExcelBgTaskExecutePlugin's
 * org-commit button. The selected node comes from the submit parameters in TASKORG mode, and the
 * task list is taken from that node's id. Before the list panel is drawn, the report fill-in
 * status for the model and current user is loaded into the page cache, so the panel can read it.
 * Logging, "rptinfo" caching and ExcelCommitCancel follow the other Excel commands.
 */
package kd.epm.eb.formplugin.excel.submit;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.approveBill.Entity.ApproveBillRptTemp;
import kd.epm.eb.common.approveBill.Entity.ApproveBillSubMitInfo;
import kd.epm.eb.common.reportprocess.helper.BgTaskProcessHelper;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.OperationLogUtil;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.approveBill.CommitCancel;
import kd.epm.eb.formplugin.approveBill.CommitCommandBGMTaskOrg;
import kd.epm.eb.formplugin.excel.excelEntity.submit.ExcelReportSubMitParams;
import kd.epm.eb.formplugin.task.BgTaskExecutePlugin;
import kd.epm.eb.formplugin.task.command.IBgTaskExecutePlugin;
import kd.epm.eb.formplugin.task.command.TaskTreePanelDraw;

public class ExcelCommitCommandBGMTaskOrg extends CommitCommandBGMTaskOrg {

    /**
     * Read by getSelectNodes; null params are passed on as a null report list.
     */
    protected ExcelReportSubMitParams reportSubmitParams = null;
    public ExcelCommitCommandBGMTaskOrg(String key) {
        super(key);
    }

    public ExcelCommitCommandBGMTaskOrg(ExcelReportSubMitParams reportSubmitParams) {
        // The params must not be null, because the button name is read from them in the super
        // call.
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
        // Caches the approval info in serialized form under "rptinfo".
        pageCache.put("rptinfo",ObjectSerialUtil.toByteSerialized(submitInfo));
        return submitInfo;
    }

	@Override
	protected Map<String, Object> getSelectNodes() {
		// Same helper as the report-org command, but with the TASKORG mode.
		return new ExcelReportSubMitCommon().getSelectNodes(this.reportSubmitParams == null? null : this.reportSubmitParams.getExcelReportLists(), ExcelReportSubmitEnum.TASKORG);
	}

	@Override
	protected String getTaskList() {
		Map<String, Object> map = getSelectNodes();
		// Without a selected node there is no task list and null is returned.
		if(map == null) {
			return null;
		}
		String nodeId=(String) map.get("id");
        String[] split = nodeId.split("_");
        String tplTaskList = null;
        // Only an id with exactly three underscore-separated parts gives a task list, its first
        // part: "12_34_56" gives "12", and "12_34" gives null.
        if(split.length==3){
            tplTaskList = split[0];
        }
        return tplTaskList;
	}

	protected ExcelListPanelDraw getListPanelDraw(){
		// Must run before the panel is created so the status map is already in the page cache.
		putReportProcessStatusMap();
        // Casts formPlugin to BgTaskExecutePlugin and reads the current task package, org, task
        // and filter from the page cache.
        return new ExcelListPanelDraw(formPlugin.getModelId(), ((BgTaskExecutePlugin)formPlugin).getUserRole(), 
                formView.getPageCache().get("current_taskp"), 
                formView.getPageCache().get("current_org"),
                formView.getPageCache().get("current_task"), 
                formView.getPageCache().get("filterCache"), formView,false);
    }

	/**
     * 获取报表填报状态
     */
    private void putReportProcessStatusMap(){

        // Restricts to the current model and to reports whose template type is eb_templateentity.
        QFBuilder builder = new QFBuilder("task.tasklist.model", "=", formPlugin.getModelId());
        builder.add("templatetype", "=", "eb_templateentity");
        // Needs formPlugin to be an ExcelBgTaskExecutePlugin. Supervisors match on entry
        // supervisor and other roles on executors, in both cases against the current user.
        if("supervisor".equals(((ExcelBgTaskExecutePlugin)formPlugin).getUserRole())){
            builder.add("entryentity.supervisor", "=", UserUtils.getUserId());
        }else{
            builder.add("executors.fbasedataid_id", "=", UserUtils.getUserId());
        }

        // 任务组、任务过滤条件
        TaskTreePanelDraw panelDraw = new TaskTreePanelDraw(
        		formPlugin.getModelId(), 
        		((ExcelBgTaskExecutePlugin)formPlugin).getUserRole(), 
        		formView.getPageCache().get("filterCache"), formView);
        // Adds the task-group and task filter from the tree panel's filter cache only when one
        // exists.
        QFilter qFilter = panelDraw.getTaskPrecessIdQfilter();
        if (qFilter != null) {
            builder.add(qFilter);
        }

        Map<String, String> reportProcessStatusMap = new HashMap<>(16);

        // When the loader returns true this method returns early and leaves
        // "reportProcessStatusMap" in the page cache unchanged.
        if (BgTaskProcessHelper.loadReportProcessStatus(formPlugin.getModelId(), builder, reportProcessStatusMap)) {
            return;
        }

        // Stores the filled map as a JSON string for the list panel to read.
        formView.getPageCache().put("reportProcessStatusMap",SerializationUtils.toJsonString(reportProcessStatusMap));
    }

}
