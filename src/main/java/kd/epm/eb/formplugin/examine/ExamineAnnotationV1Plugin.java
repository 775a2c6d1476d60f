/*
 * Drives a dialog that records one annotation remark, with optional attachments, against the check
 * result reports passed in as a Base64 "examineReport" parameter. When a new record is created it
 * writes mutex rows in eb_exannotation_mutual, and pageRelease deletes rows again. Uploads and
 * removals are tracked as a Base64 list under the page-cache key "file_url". On OK, saveAnnotation
 * validates the remark and creates one annotation per distinct examine/report-process pair,
 * copying every cached attachment to each. It moves matching failing result reports to the
 * Annotation status and links them, saves both sets in one transaction, and returns "success".
 * Cancel compares the remark with a cached copy and asks before discarding changes.
 */
package kd.epm.eb.formplugin.examine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.enums.ExamineBehaviorEnum;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExamineAnnotationV1Plugin extends AbstractFormPlugin implements UploadListener {

    private final static String BUTTON_OK = "button_ok";
    private final static String BUTTON_CANCEL = "button_cancel";
    private final static String REPORTPROCESS = "reportprocess";
    private static final Log log=LogFactory.getLog(ExamineAnnotationV1Plugin.class);
    /**
     * This page-cache key is read from the parent view, not from this dialog, in loadAttachData.
     */
    private static final String CACHE_ATTACH_POPUP = "attachPopupCache";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BUTTON_OK,BUTTON_CANCEL);
        AttachmentPanel attachmentPanel = getView().getControl("attachmentpanelap");
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Mutex rows are written as soon as a new record is created, before the model is filled.
        insertMutexRecord();
        getModel().setValue("model",getFormCustomParam("model"));
        // Caches the starting remark as the baseline for the unsaved-change check on cancel.
        getPageCache().put("remark",(String) getModel().getValue("remark"));
        getPageCache().put("isAddNew","true");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The baseline is taken again after binding, so a remark loaded from an existing record
        // does not count as a change.
        getPageCache().put("remark",(String) getModel().getValue("remark"));
        loadAttachData();

    }
    /**
     * Prefers an attachment list held in the parent view's page cache. Otherwise, if the form was
     * opened with a primary key, it loads the attachments stored under that id. With neither, the
     * panel is left unbound.
     */
    private void loadAttachData() {
        List<Map<String, Object>> attachments = new ArrayList<>(16);
        String file_url = getView().getParentView().getPageCache().get(CACHE_ATTACH_POPUP);
        if (!StringUtils.isEmpty(file_url)) {
            attachments = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(file_url);
        } else {
            //附件上传信息为空
            if (getFileId() == 0) {
                return;
            }
            attachments.addAll(AttachmentServiceHelper.getAttachments("eb_examine_annotatio_v1", getFileId(), "attachmentpanelap"));
        }
        AttachmentPanel attachmentPanel = getControl("attachmentpanelap");
        attachmentPanel.bindData(attachments);
    }
    /**
     * Keeps the cached list in step with the panel. An upload appends each event entry. A removal
     * drops every cached entry whose "url" equals the removed one. For example, a cache of [a, b]
     * with b removed becomes [a]. The list is written back after every event.
     */
    private void processUpload(UploadEvent evt,boolean isRemove){
        List<Map<String,Object>> urls=null;
        if(getPageCache().get("file_url")==null){
            urls=new ArrayList<>(16);
        }else {
            urls=(List<Map<String,Object>>) SerializationUtils.deSerializeFromBase64(getPageCache().get("file_url"));
        }
        for(Object url:evt.getUrls()){
            if(isRemove){
               urls= urls.stream().filter(x->!x.get("url").equals(((Map<String,Object>)url).get("url"))).collect(Collectors.toList());
            }else {
                urls.add((Map<String,Object>)url);
            }
        }
        getPageCache().put("file_url", SerializationUtils.serializeToBase64(urls));
    }
    @Override
    public void afterUpload(UploadEvent evt) {
        processUpload(evt,false);
    }

    //保存附件数据
    private void saveAttachmentData(Map<String,Object> url,Long id,String urlstr){
        // Writes one bos_attachment row that links the stored file to the annotation id. It uses
        // the same bill type and panel key that loadAttachData queries by. Name, type, size,
        // creator and dates are copied from the upload entry.
        DynamicObject dynObj = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
        dynObj.set("fBillType","eb_examine_annotatio_v1");
        dynObj.set("fnumber",url.get("uid"));
        dynObj.set("fInterID", id);
        dynObj.set("fFileId", urlstr);
        dynObj.set("fAttachmentName", url.get("name"));
        dynObj.set("fExtName", url.get("type"));
        dynObj.set("fAttachmentSize", url.get("size"));
        dynObj.set("FBillStatus","A");
        dynObj.set("fCreateMen_Id",url.get("creator"));
        dynObj.set("fCreateTime",url.get("createdate"));
        dynObj.set("fModifyMen_Id",url.get("creator"));
        dynObj.set("fModifyTime",url.get("lastModified"));
        dynObj.set("fattachmentpanel", "attachmentpanelap");
        SaveServiceHelper.save(new DynamicObject[]{dynObj});
    }

    /**
     * 获取附件唯一标识
     */
    private Long getFileId() {
        // Returns 0 when the dialog was opened without a primary key, and loadAttachData treats 0
        // as "nothing stored yet".
        Object pkId = ((BaseShowParameter) this.getView().getFormShowParameter()).getPkId();
        if(pkId==null){
            return 0L;
        }
        return IDUtils.toLong(pkId);
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key=control.getKey();
        switch (key){
            case BUTTON_OK:
                saveAnnotation();
                break;
            case BUTTON_CANCEL:
                // Closes at once if the remark matches the cached baseline. Otherwise it asks for
                // confirmation under the callback id BUTTON_CANCEL, which confirmCallBack handles.
                String currentRemark = (String) getModel().getValue("remark");
                String oldRemark = getPageCache().get("remark");
                if (currentRemark.equals(oldRemark)) {
                    getView().close();
                } else {
                    getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\n" +
                                    "若不保存，将丢失这些更改。\n",
                            "BgTaskPackageEditPlugin_1", "epm-eb-formplugin", new Object[0]), MessageBoxOptions.OKCancel,new ConfirmCallBackListener(BUTTON_CANCEL,this));
                }
                break;
                default:
                    break;
        }
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        processUpload(evt,true);
    }

    private void saveAnnotation() {
        Object remark = getModel().getValue("remark");
        // A null or whitespace-only remark is rejected. The trimmed text is written back so that
        // every annotation stores it without surrounding spaces.
        if (remark == null || kd.bos.util.StringUtils.isBlank(remark.toString())) {
            getView().showTipNotification(ResManager.loadKDString("批注信息不允许为纯空格。",
                    "ExamineCheckReportPlugin_12", "epm-eb-formplugin", new Object[0]));
            return;
        }
        remark=remark.toString().trim();
        getModel().setValue("remark",remark);

        //回写检测结果报告，新增批注记录
        String examineReport = (String) getFormCustomParam("examineReport");
        // Without the report parameter nothing is saved, and the dialog stays open.
        if (kd.bos.util.StringUtils.isEmpty(examineReport)) {
            return;
        }
        List<DynamicObject> reports = (List<DynamicObject>) SerializationUtils.deSerializeFromBase64(examineReport);
        Set<Long> examineIds = reports.stream().map(x -> x.getLong("examine.id")).collect(Collectors.toSet());
        Set<Long> reportProcessIds = reports.stream().map(x -> x.getLong("reportprocess")).collect(Collectors.toSet());
        //查询出所有的检测结果并且根据主表、报表组合去重
        QFilter qFilter = new QFilter("examine.id", "in", examineIds).and(REPORTPROCESS, "in", reportProcessIds);
        // Matches any of the examine ids with any of the report-process ids, so it can return
        // pairs that were not selected. The key map below filters these out.
        DynamicObjectCollection allReport = QueryServiceHelper.query("eb_examine_result_report", "id,examine.id,reportprocess,status", qFilter.toArray());

        // Deduplicates the selected reports by an "examineId_reportProcessId" key, keeping the
        // first report per key. For example, two reports with examine 7 and process 3 both map to
        // "7_3" and yield one entry.
        List<DynamicObject> distinctReports = reports.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(o -> o.getLong("examine.id") + "_" + o.getLong(REPORTPROCESS)))), ArrayList::new));
        // Because the list is already deduplicated by this key, toMap sees no duplicate keys.
        Map<String, Long> distinctReportMap = distinctReports.stream().collect(Collectors.toMap(x -> x.getLong("examine.id") + "_" + x.getLong(REPORTPROCESS), x -> x.getLong("id")));
        //过滤出符合条件的检测结果报告，需要更新为批注
        List<Long> ids = allReport.stream().filter(x -> {
            if (distinctReportMap.containsKey(x.getLong("examine.id") + "_" + x.getLong(REPORTPROCESS))) {
                int status = x.getInt("status");
                if (status == ExamineCheckResultEnum.NoPass.getIndex() || status == ExamineCheckResultEnum.NoPassCanAnnotation.getIndex() || status == ExamineCheckResultEnum.NoPassIgnore.getIndex()) {
                    return true;
                }
            }
            return false;
        }).map(x -> x.getLong("id")).collect(Collectors.toList());

        //处理附件
        List<Map<String, Object>> urls = new ArrayList<>(16);
        String file_url = getPageCache().get("file_url");
        if (kd.bos.util.StringUtils.isNotEmpty(file_url)) {
            urls= (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(file_url);
        }
        List<Map<String, Object>> finalUrls = urls;

        // Each distinct pair gets its own annotation with a pre-generated id. Every cached
        // attachment is copied to the file service and registered under that id, so N pairs and M
        // files give N×M attachment rows.
        List<DynamicObject> annotations = distinctReports.stream().map(report -> {
            //新增批注表记录
            DynamicObject annotation = BusinessDataServiceHelper.newDynamicObject("eb_examine_annotatio_v1");
            //附件数据回写到附件总表
            long annotationId=ID.genLongId();
            for( Map<String, Object> url: finalUrls){
                String urlstr = AttachmentServiceHelper.saveTempToFileService(url.get("url").toString(), "epm", "eb_examine_annotatio_v1",annotationId, url.get("name").toString());
                saveAttachmentData(url,annotationId,urlstr);
            }
            annotation.set("id", annotationId);
            annotation.set("model", getFormCustomParam("model"));
            annotation.set(REPORTPROCESS, report.getLong(REPORTPROCESS));
            annotation.set("examine", report.getLong("examine.id"));
            annotation.set("modifier", getModel().getValue("modifier"));
            annotation.set("modifydate", getModel().getValue("modifydate"));
            annotation.set("remark", getModel().getValue("remark"));
            return annotation;
        }).collect(Collectors.toList());
        // This key puts the report process before the examine id, the reverse of the deduplication
        // key. The lookup below uses the same order.
        Map<String, Long> idMaps = annotations.stream().collect(Collectors.toMap(x -> x.getLong(REPORTPROCESS) + "_" + x.getLong("examine"), x -> x.getLong("id")));
        // Full objects are loaded because the status and the annotation link are changed, and
        // checkinfluence is read through the examine reference.
        DynamicObject[] updateReports = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("eb_examine_result_report"));
        for (DynamicObject dynamicObject : updateReports) {
            // The report process is read through its id property, because on a loaded object it is
            // a reference rather than a plain number.
            Long annotationId = idMaps.get(dynamicObject.getLong(REPORTPROCESS + ".id") + "_" + dynamicObject.getLong("examine.id"));
            if (annotationId != null) {
                // 校验状态 - 不通过和不通过-可批注转批注
                updateExamineReportStatus(dynamicObject);
                dynamicObject.set("annotation", annotationId);
            }

        }

        // Both saves share one transaction. On any exception it is marked for rollback, an error
        // is shown, and the dialog stays open.
        try (final TXHandle txHandle = TX.required("saveAnnotationInfo")) {
            try {
                SaveServiceHelper.save(annotations.toArray(new DynamicObject[0]));
                SaveServiceHelper.save(updateReports);
            } catch (Exception e) {
                log.error("批注失败："+e);
                txHandle.markRollback();
                this.getView().showErrorNotification(ResManager.loadKDString("批注失败。", "ApplyBgApplybillListPlugin_8", "epm-eb-formplugin", new Object[0]));
                return;
            }
        }

        // The parent receives "success" only after both saves have gone through.
        getView().returnDataToParent("success");
        getView().close();
    }

    /**
     * Applies two status rules. POSTIL with NoPass or NoPassCanAnnotation becomes Annotation. HINT
     * with NoPass or NoPassIgnore becomes Annotation. Any other combination keeps its status, but
     * the caller still links the annotation. For example, a NoPassIgnore report under POSTIL stays
     * NoPassIgnore with an annotation attached.
     */
    private void updateExamineReportStatus(DynamicObject dynamicObject) {
        //若报表检测结果中的检测结果（状态）=不通过-可批注/不通过 若此时检测控制方式=批注必填，则修改报表检测结果的检测结果（状态）=批注通过
        if (ExamineBehaviorEnum.POSTIL.getValue().equals(dynamicObject.getString("examine.checkinfluence")) && (dynamicObject.getInt("status") == ExamineCheckResultEnum.NoPassCanAnnotation.getIndex() || dynamicObject.getInt("status") == ExamineCheckResultEnum.NoPass.getIndex())) {
            dynamicObject.set("status", ExamineCheckResultEnum.Annotation.getIndex());
        }
        //若报表检测结果中的检测结果（状态）=不通过-可忽略 若此时检测控制方式=弹窗提示，则修改报表检测结果的检测结果（状态）=批注通过
        if (ExamineBehaviorEnum.HINT.getValue().equals(dynamicObject.getString("examine.checkinfluence")) && (dynamicObject.getInt("status") == ExamineCheckResultEnum.NoPassIgnore.getIndex() || dynamicObject.getInt("status") == ExamineCheckResultEnum.NoPass.getIndex())) {
            dynamicObject.set("status", ExamineCheckResultEnum.Annotation.getIndex());
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        switch (callBackId){
            case BUTTON_CANCEL:
                // Only a Yes result closes the dialog. Any other result leaves it open with the
                // edits in place.
                if(MessageBoxResult.Yes.getValue()==evt.getResult().getValue()){
                    getView().close();
                }
                break;
                default:
                    break;
        }
    }


    /**
     * 获取modelid
     */
    @Override
    public Long getModelId() {
        // Returns 0 when no model is selected.
        DynamicObject model = (DynamicObject) getModel().getValue("model");
        if (model == null) {
            return 0L;
        }
        return model.getLong("id");
    }

    private Long getReportProcessId(){
        // Follows the same pattern as getModelId and returns 0 for an empty report process.
        DynamicObject reportProcess = (DynamicObject) getModel().getValue("reportprocess");
        if (reportProcess == null) {
            return 0L;
        }
        return reportProcess.getLong("id");
    }

    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        // Mutex rows are removed whenever the page is released, whether or not the annotation was
        // saved.
        releaseMutex();
    }

    /**
     * 释放互斥数据，再次允许新增批注
     */
    private void releaseMutex(){
        // Deletes rows whose annotation_process equals the "reportprocess" custom parameter,
        // regardless of which user created them.
        DeleteServiceHelper.delete("eb_exannotation_mutual",new QFilter("annotation_process","=",getFormCustomParam("reportprocess")).toArray());
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Turns off the framework's own change check, since cancel already performs the remark
        // comparison.
        e.setCheckDataChange(false);
    }

    /**
     * 插入互斥数据
     */
    private void insertMutexRecord(){
        // Writes one row per distinct report-process id found in the report parameter, each tagged
        // with the current user. No rows are written when the parameter is empty.
        String examineReport = (String) getFormCustomParam("examineReport");
        if (kd.bos.util.StringUtils.isEmpty(examineReport)) {
            return;
        }
        List<DynamicObject> reports=(List<DynamicObject>) SerializationUtils.deSerializeFromBase64(examineReport);
        Set<Long> reportProcessIds = reports.stream().map(x -> x.getLong(REPORTPROCESS)).collect(Collectors.toSet());

        List<DynamicObject> dynamicObjects=new ArrayList<>(16);
        for(Long reportId:reportProcessIds){
            DynamicObject mutexRecord = BusinessDataServiceHelper.newDynamicObject("eb_exannotation_mutual");
            mutexRecord.set("annotation_process", reportId);
            mutexRecord.set("annotation_user", getUserId());
            dynamicObjects.add(mutexRecord);
        }
        SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
    }
}
