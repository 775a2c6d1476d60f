/*
 * Starts a model import as a background job, in the same way as the export controller. importModel
 * checks its arguments, creates a transport log record of import type and puts its id on the
 * request. dispatchTask builds the job description and the progress form, then dispatches them on
 * the calling view. The request travels to the task as a Base64 string in the job parameters. The
 * page plugin is called back with the import action id when the form closes.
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
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.dataModelTrans.constant.DataModelConstant;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelImportRequest;
import kd.epm.eb.formplugin.dataModelTrans.enums.DataModelTransportType;

public class DataModelImportController {

    private static class InnerClass {
        // 静态内部类实现延迟加载的单例
        public static final DataModelImportController INSTANCE = new DataModelImportController();
    }

    /**
     * 获取单例对象的方法
     */
    public static DataModelImportController getInstance() {
        return DataModelImportController.InnerClass.INSTANCE;
    }

    /**
     * 私有构造，通过getInstance获取实例
     */
    private DataModelImportController() {
    }

    /**
     * 体系引入
     * @param request    体系导入参数
     */
    public void importModel(DataModelImportRequest request, IFormView formView, AbstractFormPlugin abstractFormPlugin, String modelNumber, String modelName
            ) {
        // A null argument returns silently, before a log record exists.
        if( request == null || formView == null  || abstractFormPlugin == null ) {
            return;
        }

        // The log record is created first so its id is already inside the request when that
        // request is serialized below.
        Long transportLogId = DataModelTransportLogController.getInstance().createLog(modelNumber, modelName, DataModelTransportType.IMPORT.getCode());

        // The import request carries only the log id; no model number is set on it here.
        request.setTransportLogId(transportLogId);
        dispatchTask( request, formView, abstractFormPlugin);
    }


    private JobInfo createJobInfo(DataModelImportRequest dataModelImportRequest, IFormView formView) {
        JobInfo jobInfo = new JobInfo();
        // Task class named by string and resolved at run time; renaming that class needs this
        // literal updated.
        jobInfo.setTaskClassname("kd.epm.eb.formplugin.dataModelTrans.async.task.DataModelImportTask");
        String jobName = ResManager.loadKDString("体系引入", "DataModelImportController_01", "epm-eb-formplugin");
        jobInfo.setName(jobName);
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setCanStop(true);
        jobInfo.setFailNotify(true);
        // setTimeout and setExecuteTime both get 3600 (60 * 60 in the second case).
        jobInfo.setTimeout(3600);
        jobInfo.setOverTime(true);
        jobInfo.setExecuteTime(60 * 60);
        jobInfo.setJobType(JobType.REALTIME);//实时后台任务
        jobInfo.setRunByUserId(UserUtils.getUserId());
        jobInfo.setAppId(formView.getFormShowParameter().getServiceAppId());

        Map<String, Object> customParams = new HashMap<>(DataModelConstant.INITSIZE);
        // Page and app identifiers the task uses to reach back to this page; the keys must match
        // what the task reads.
        customParams.put("pageId", formView.getPageId());
        customParams.put("appId", formView.getFormShowParameter().getServiceAppId());
        FormConfig formConfig=formView.getFormShowParameter().getFormConfig();
        customParams.put("formConfig", formConfig.getEntityTypeId());
        customParams.put("parentPageId", formView.getFormShowParameter().getPageId());
        customParams.put("rootPageId", formView.getFormShowParameter().getRootPageId());

        //引入参数序列化后传给后台任务
        customParams.put("dataModelImportRequest", SerializationUtils.serializeToBase64(dataModelImportRequest));

        jobInfo.setParams(customParams);
        return jobInfo;
    }

    private JobFormInfo createJobFormInfo(JobInfo jobInfo, IFormView formView, AbstractFormPlugin abstractFormPlugin) {
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setJobInfo(jobInfo);

        String caption = ResManager.loadKDString("体系引入", "DataModelImportController_01", "epm-eb-formplugin");

        jobFormInfo.setCaption(caption);
        jobFormInfo.setCanBackground(true);
        // The form's timeout equals the job's timeout of 3600.
        jobFormInfo.setTimeout(3600);

        jobFormInfo.setClickClassName("kd.epm.eb.formplugin.dataModelTrans.async.task.DataModelExportTaskClick");
        // The import action id lets the page plugin's close handler tell this job from an export.
        jobFormInfo.setCloseCallBack(new CloseCallBack(abstractFormPlugin, DataModelConstant.DATAMODELIMPORTTASKACTION));
        jobFormInfo.setParentPageId(formView.getFormShowParameter().getPageId());
        jobFormInfo.setRootPageId(formView.getFormShowParameter().getRootPageId());
        return jobFormInfo;
    }

    private void dispatchTask( DataModelImportRequest dataModelImportRequest, IFormView formView,
                               AbstractFormPlugin abstractFormPlugin ) {
        // Builds the job description before the form that wraps it, then dispatches the form on
        // formView.
        JobInfo jobInfo = createJobInfo(dataModelImportRequest, formView);

        JobFormInfo jobFormInfo = createJobFormInfo(jobInfo, formView, abstractFormPlugin);

        JobForm.dispatch(jobFormInfo, formView);
    }

}
