/*
 * Starts a model export as a background job. exportModel first checks its arguments, then creates
 * a transport log record and stores that record's id and the selected model number on the request.
 * dispatchTask then builds the job description and its progress form and hands both to JobForm.
 * The request reaches the task only as a Base64 string in the job parameters. The page plugin is
 * called back with the export action id when the form closes.
 */
package kd.epm.eb.formplugin.dataModelTrans.controller;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.dataModelTrans.constant.DataModelConstant;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelExportRequest;
import kd.epm.eb.formplugin.dataModelTrans.enums.DataModelTransportType;
import kd.epm.eb.formplugin.report.excel.controller.ReportExportDataController;

/** 
 * 体系引出
 */

public class DataModelExportController {
    
    private static final Log log = LogFactory.getLog(ReportExportDataController.class);
    
    private static class InnerClass {
        // 静态内部类实现延迟加载的单例
        private static final DataModelExportController INSTANCE = new DataModelExportController();
    }
   
    /**
     * 获取单例对象的方法
     */
    public static DataModelExportController getInstance() {
        return DataModelExportController.InnerClass.INSTANCE;
    }

    /**
     * 私有构造，通过getInstance获取实例
     */
    private DataModelExportController() {
    }
    
    /**
     * 体系引出
     * @param dataModelExportRequest    体系引出参数
     * @param formView          表单view
     * @param abstractFormPlugin        插件
     * @param selectNumber      选择的数据的number
     * @param selectName        选择的数据的名称
     */
    public void exportModel( DataModelExportRequest dataModelExportRequest, IFormView formView,
                             AbstractFormPlugin abstractFormPlugin, String selectNumber, String selectName ) {
        //参数非空校验
        if( dataModelExportRequest == null ||
                formView == null  || abstractFormPlugin == null ) {
            // A null argument ends the call before any log record is written, and nothing is
            // reported.
            return;
        }
        // The log record is created before dispatch, so its id can travel inside the serialized
        // request to the task.
        Long transportLogId = DataModelTransportLogController.getInstance().createLog(selectNumber, selectName, DataModelTransportType.EXPORT.getCode());
        dataModelExportRequest.setTransportLogId(transportLogId);
        dataModelExportRequest.setSelectModelNumber(selectNumber);
        dispatchTask( dataModelExportRequest, formView, abstractFormPlugin);
    }
    
    /**
     * 创建体系引出的后台任务信息
     */
    private JobInfo createJobInfo( DataModelExportRequest dataModelExportRequest, IFormView formView) {
        JobInfo jobInfo = new JobInfo();
        // The task class is named by a string and loaded by the scheduler at run time, so renaming
        // or moving that class breaks this job without a compile error.
        jobInfo.setTaskClassname("kd.epm.eb.formplugin.dataModelTrans.async.task.DataModelExportTask");//后台任务
        String jobName = ResManager.loadKDString("体系引出", "DataModelExportController_01", "epm-eb-formplugin");
        jobInfo.setName(jobName);
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setCanStop(true);
        jobInfo.setFailNotify(true);
        // setTimeout and setExecuteTime both get 3600 (60 * 60 in the second case).
        jobInfo.setTimeout(3600);
        jobInfo.setOverTime(true);
        jobInfo.setExecuteTime(60 * 60);
        jobInfo.setJobType(JobType.REALTIME);// 实时后台任务
        // The job runs as the current user.
        jobInfo.setRunByUserId(UserUtils.getUserId());
        jobInfo.setAppId(formView.getFormShowParameter().getServiceAppId());
        jobInfo.setFailNotify(true);
        jobInfo.setSuccessNotify(true);

        // 传递自定义参数.用于任务中的实例化
        Map<String, Object> customParams = new HashMap<>(DataModelConstant.INITSIZE);
        // These parameters let the background task rebuild its link to this page and app; the task
        // reads them back by these exact keys.
        customParams.put("pageId", formView.getPageId());
        customParams.put("appId", formView.getFormShowParameter().getServiceAppId());
        FormConfig formConfig=formView.getFormShowParameter().getFormConfig();
        customParams.put("formConfig", formConfig.getEntityTypeId());
        customParams.put("parentPageId", formView.getFormShowParameter().getPageId());//传递父窗口Id
        customParams.put("rootPageId", formView.getFormShowParameter().getRootPageId());
        // The request is turned into a Base64 string so it can travel in the parameter map; the
        // task has to deserialize it under the key dataModelExportRequest.
        customParams.put("dataModelExportRequest", SerializationUtils.serializeToBase64(dataModelExportRequest));
        
        jobInfo.setParams(customParams);
        return jobInfo;
    }

    private JobFormInfo createJobFormInfo(JobInfo jobInfo, IFormView formView, AbstractFormPlugin abstractFormPlugin) {
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setJobInfo(jobInfo);
        String caption = ResManager.loadKDString("体系引出", "DataModelExportController_01", "epm-eb-formplugin");
        jobFormInfo.setCaption(caption);
        jobFormInfo.setCanBackground(true);
        jobFormInfo.setTimeout(3600);

        // 结果窗口显示和相应操作------
        jobFormInfo.setClickClassName("kd.epm.eb.formplugin.dataModelTrans.async.task.DataModelExportTaskClick");
        // When the job form closes, the framework calls back abstractFormPlugin with the export
        // action id.
        jobFormInfo.setCloseCallBack(new CloseCallBack(abstractFormPlugin, DataModelConstant.DATAMODELEXPORTTASKACTION));
        // --------------

        jobFormInfo.setParentPageId(formView.getFormShowParameter().getPageId());
        jobFormInfo.setRootPageId(formView.getFormShowParameter().getRootPageId());
        return jobFormInfo;
    }

    private void dispatchTask( DataModelExportRequest dataModelExportRequest, IFormView formView,
                               AbstractFormPlugin abstractFormPlugin ) {
        // The job description has to exist first, because the job form wraps it.
        JobInfo jobInfo = createJobInfo( dataModelExportRequest, formView);
        JobFormInfo jobFormInfo = createJobFormInfo(jobInfo, formView, abstractFormPlugin);
        // Shows the progress form on formView and hands the job to the scheduler.
        JobForm.dispatch(jobFormInfo, formView);
    }

}
