/*
 * Shows a set of tasks being handed to another user and, on confirmation, records the handover and
 * notifies the receiver. The opening form passes a Base64-serialized map under the custom
 * parameter "taskParam". It is decoded once to fill a read-only grid and again on confirmation,
 * where it must also hold "modelId" and "periodId". Confirming requires a receiver. It then saves
 * a transfer record with one detail row per task, returns "success" to the parent form and closes.
 * The message to the receiver is sent on a pool thread, so the form closes without waiting for it.
 */
package kd.epm.eb.formplugin.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.task.dto.TaskTransferDto;
import kd.epm.eb.formplugin.utils.CodeRuleUtil;

/**
 * 任务转交
 *
 */
public class BgMyTaskTransferSettingPlugin extends AbstractFormPlugin {

    /**
     * Key of the task grid on this form; the saved record's detail collection uses the same key.
     */
    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * Entity key of the saved transfer record. It is also the form id in the message link.
     */
    private static final String TASK_TRANSFER_RECORD = "eb_tasktransfer_record";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration the confirm button would not reach click.
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        String taskParam = (String)getView().getFormShowParameter().getCustomParam("taskParam");
        // The grid only displays the passed tasks, so the user cannot edit it.
        getView().setEnable(false, "entryentity");

        // The map is expected to hold a list of TaskTransferDto under "taskTransferList".
        Map<String, Object> paramMap = (Map) SerializationUtils.deSerializeFromBase64(taskParam);
        List<TaskTransferDto> taskTransferList = (List<TaskTransferDto>)paramMap.get("taskTransferList");
        fillEntryEntity(taskTransferList);
    }

    private void fillEntryEntity(List<TaskTransferDto> taskTransferList) {

        int entryRowCounts = taskTransferList.size();
        // All rows are created in one call, and the returned row indexes line up with the list
        // order. For three tasks, rows holds three indexes, and i walks them in step with the
        // loop.
        int[] rows = getModel().batchCreateNewEntryRow(ENTRY_ENTITY, entryRowCounts);

        int i = 0;
        for(TaskTransferDto taskTransferDto : taskTransferList) {
            getModel().setValue("task_package_name", taskTransferDto.getTaskPackageName(), rows[i]);
            getModel().setValue("task_name", taskTransferDto.getTaskName(), rows[i]);
            getModel().setValue("task_state_name", taskTransferDto.getTaskStateName(), rows[i]);
            getModel().setValue("org_name", taskTransferDto.getOrgName(), rows[i]);
            getModel().setValue("budget_period_name", taskTransferDto.getPeriodName(), rows[i]);

            i++;
        }
        // Refreshes the grid so the values set on the new rows are shown.
        getView().updateView(ENTRY_ENTITY);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        if ("btnok".equals(key)) {
            // Reads the id of the user picked in the "receiver" field. The IDUtils check stops the
            // flow when none is chosen.
            Long receiverId = getModel().getDataEntity().getLong("receiver" + ".id");
            if (IDUtils.isNull(receiverId)) {
                getView().showTipNotification(
                        ResManager.loadKDString("请选择接收用户。",
                                "BgTaskTransferSettingPlugin_1", "epm-eb-formplugin",
                                new Object[0]));
                return;
            }

            // The parameter is decoded again here rather than kept from afterCreateNewData.
            String taskParam = (String)getView().getFormShowParameter().getCustomParam("taskParam");

            Map<String, Object> paramMap = (Map) SerializationUtils.deSerializeFromBase64(taskParam);
            Long modelId = (Long)paramMap.get("modelId");
            Long periodId = (Long)paramMap.get("periodId");

            List<TaskTransferDto> taskTransferList = (List<TaskTransferDto>)paramMap.get("taskTransferList");
            OrmLocaleValue localeValue = (OrmLocaleValue)getModel().getValue("transfer_reason");
            // A missing reason becomes an empty string, so the record and the message never carry
            // null.
            String transferReason = localeValue.getLocaleValue() == null ? "" : localeValue.getLocaleValue();

            // 保存日志
            Long recordId = saveTaskTransferLog(modelId, periodId, taskTransferList, receiverId, transferReason);
            // The lambda captures the task list, receiver, reason and record id. Sending happens
            // after this handler returns, and a failure there does not affect the saved record.
            EpmThreadPools.CommPools.execute(() -> {
                // 发送信息
                sendMessage(taskTransferList, receiverId, transferReason, recordId);
            });

            //关闭
            getView().returnDataToParent("success");
            getView().close();
        }
    }

    private void sendMessage(List<TaskTransferDto> taskTransferList, Long receiverId, String transferReason, Long recordId) {
        // The set drops repeated package names; tasks from packages A, A and B give "A,B". The
        // joined order follows the set, not the task list.
        Set<String> taskPackageNameSet = new HashSet<>(16);
        for (TaskTransferDto taskTransferDto : taskTransferList) {
            taskPackageNameSet.add(taskTransferDto.getTaskPackageName());
        }
        String taskPackageNames = String.join(",", taskPackageNameSet);

        ILocaleString title = new LocaleString();
        title.setLocaleValue(ResManager.loadKDString("预算编制任务转交确认", "BgTaskTransferSettingPlugin_2",
                "epm-eb-formplugin",
                new Object[0]));
        StringBuilder msgContent = new StringBuilder();
        // The first line names the current user and the joined packages, and the second line gives
        // the reason.
        msgContent.append(ResManager.loadResFormat("%1将%2的任务转交给你", "BgMyTaskTransferSettingPlugin_1", "epm-eb-formplugin",
                new Object[]{RequestContext.get().getUserName(), taskPackageNames})).append("\n");
        msgContent.append(ResManager.loadResFormat("转交原因：%1", "BgMyTaskTransferSettingPlugin_2", "epm-eb-formplugin",
                new Object[]{transferReason}));

        ILocaleString content = new LocaleString();
        content.setLocaleValue(msgContent.toString());

        ILocaleString tag = new LocaleString();
        tag.setLocaleValue(
                ResManager.loadKDString("任务转交", "BgTaskTransferSettingPlugin_4", "epm-eb-formplugin", new Object[0]));

        // The message has a single recipient, the chosen receiver.
        List<Long> userIds = new ArrayList<>(1);
        userIds.add(receiverId);
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMessageTitle(title);
        messageInfo.setMessageContent(content);
        messageInfo.setUserIds(userIds);
        messageInfo.setSenderId(UserUtils.getUserId());
        messageInfo.setSendTime(new Date(System.currentTimeMillis()));
        messageInfo.setMessageTag(tag);
        // The link opens the transfer record form for the saved record id.
        messageInfo.setContentUrl(UrlService.getDomainContextUrl()
                + "/?formId=" + TASK_TRANSFER_RECORD
                + "&pkId=" + recordId);
        MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * Builds one record with a detail row per task, saves it and returns the new id.
     */
    private Long saveTaskTransferLog(Long modelId, Long periodId, List<TaskTransferDto> taskTransferList, Long receiverId, String transferReason) {
        DynamicObject taskTransferRecord = BusinessDataServiceHelper.newDynamicObject(TASK_TRANSFER_RECORD);

        // The bill number comes from the coding rule of the record entity.
        taskTransferRecord.set("billno", CodeRuleUtil.getCodeRuleNumber(TASK_TRANSFER_RECORD, null));
        taskTransferRecord.set("billstatus", "A");
        taskTransferRecord.set("model", modelId);
        taskTransferRecord.set("period", periodId);
        taskTransferRecord.set("executor", receiverId);
        taskTransferRecord.set("transfer_user", UserUtils.getUserId());
        taskTransferRecord.set("transfer_reason", transferReason);
        taskTransferRecord.set("transfer_date", new Date());

        DynamicObjectCollection transferDetailColl = taskTransferRecord.getDynamicObjectCollection(ENTRY_ENTITY);
        // Detail rows are numbered from 1 in the order of the task list.
        int seq = 1;
        for (TaskTransferDto taskTransferDto : taskTransferList) {
           DynamicObject transferDetail = transferDetailColl.addNew();
           transferDetail.set("seq", seq++);
           transferDetail.set("task_package", taskTransferDto.getTaskPackageId());
           transferDetail.set("task", taskTransferDto.getTaskId());
           transferDetail.set("taskstate", taskTransferDto.getTaskStateCode());
           transferDetail.set("entity", taskTransferDto.getOrgId());
           transferDetail.set("start_date", taskTransferDto.getStartData());
           transferDetail.set("end_date", taskTransferDto.getEndDate());
        }

        // recordId stays 0 unless the save returns exactly one object, and that 0 then goes into
        // the message link.
        Long recordId = 0L;
        Object[] saveResult = SaveServiceHelper.save(new DynamicObject[]{taskTransferRecord});
        if (saveResult != null && saveResult.length == 1) {
           DynamicObject dynamicObject = (DynamicObject)saveResult[0];
           recordId = dynamicObject.getLong("id");
        }
        return recordId;
    }
}
