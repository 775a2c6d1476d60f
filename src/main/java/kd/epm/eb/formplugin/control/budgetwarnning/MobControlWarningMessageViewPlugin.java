/*
 * Mobile form that lists the current user's warning messages and acts on them. When new data is
 * created, the warning message-type id is resolved and the message center is asked for the first
 * 20 matching messages. Each message fills a row of entryentity with its title, content and mobile
 * URL. Clicking a row button either opens that URL or parses its query string into custom
 * parameters and opens the form named by mb_formId as a floating form. Once found, the type id is
 * kept in the page cache and reused.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaCommonUtil;
import kd.bos.workflow.message.api.IMessageCenterService;
import kd.bos.workflow.service.WorkflowService;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

public class MobControlWarningMessageViewPlugin extends AbstractMobFormPlugin implements RowClickEventListener {
    @Override
    public void initialize() {
        super.initialize();
        // Both row buttons inside entryentity are routed to this plugin's click method, which
        // tells them apart by control key.
        this.addClickListeners(new String[]{"entryentity", "buttonap"});
        this.addClickListeners(new String[]{"entryentity", "buttonap1"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IMessageCenterService messageService = ServiceFactory.getService(IMessageCenterService.class);
        //分页开始
        int start = 0;
        int limit = 20;
        String entityNumber = "";
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        String title = "";
        String tag = "";
        // The warning type id in decimal string form, used as the msg_type filter below.
        String msgType=getWarnMsgType().toString();
        Boolean unread = false;
        String linkMsgType = "";
        String userIdStr = String.valueOf(userId);
        List<Map<String, Object>> messages;
        Map<String, Object> filterParams = new HashMap<String, Object>(8);
        if (WfUtils.isNotEmpty(msgType)) {
            //校验类型是否存在
            boolean isMsgTypeExist = Boolean.FALSE;
            DynamicObject[] msgTypes = BusinessDataServiceHelper.load("msg_type", "id, number", null);
            if (msgTypes != null) {
                for (DynamicObject typeObject : msgTypes) {
                    if (typeObject.getString("number").equals(msgType)) {
                        isMsgTypeExist = Boolean.TRUE;
                        break;
                    }
                }
            }
        }
        filterParams.put("entitynumber", entityNumber);
        filterParams.put("tags", tag);
        filterParams.put("msg_type", msgType);
        filterParams.put("title", title);
        filterParams.put("linkMsgType", linkMsgType);
        filterParams.put("unread", unread);

        // The user id is passed as a string, together with the filter map built above.
        messages = messageService.getMessageByFilter(userIdStr, start, limit, filterParams);
        if (messages != null) {
            // Rows are cleared before refilling, so each call shows only the fetched page and does
            // not append to earlier rows.
            this.getModel().beginInit();
            this.getModel().getEntryEntity("entryentity").clear();
            for (Map<String, Object> message : messages) {
                DynamicObject row = getModel().getEntryEntity("entryentity").addNew();
                row.set("title", message.get("title"));
                row.set("content", message.get("content"));
                row.set("mobcontenturl", message.get("mobcontenturl"));
            }
            this.getModel().endInit();
        }
    }

    @Override
    public void click(EventObject evt) {
        // The current row supplies the message URL; the clicked control's key chooses the action.
        int index= this.getModel().getEntryCurrentRowIndex("entryentity");
        String billurl = (String) this.getModel().getValue("mobcontenturl", index);
        String key=((Control) evt.getSource()).getKey();
        // A row without a mobile URL makes either button do nothing.
        if (StringUtils.isNotEmpty(billurl)) {
            if("buttonap".equals(key)){
                // 打开预警消息详情
                this.getView().openUrl(billurl);
            }else{// 预警反馈，打开执行表单
                Map<String, Object> paramMap = parseUrlParams(billurl);
                Map<String, Object> para = new HashMap<>();
                FormShowParameter parameter = this.getView().getFormShowParameter();
                if (parameter != null) {
                    // Starts from this view's own custom parameters, then sets formId from the
                    // URL's mb_formId value.
                    para = parameter.getCustomParams();
                }
                if (null == para) {
                    para = new HashMap<>();
                }
                para.put("formId",paramMap.get("mb_formId"));
                final FormShowParameter formShowParameter = FormShowParameter.createFormShowParameter(para);
                // Every parsed URL parameter, mb_formId included, is also copied onto the new form
                // as a custom parameter.
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    formShowParameter.setCustomParam(entry.getKey(), entry.getValue());
                }
                formShowParameter.setCustomParam("mobileMobFlag", "wf_mobilelist_mob");
                formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
                this.getView().showForm(formShowParameter);
            }
        }
    }

    /**
     * Takes the text after the last '?', or the whole string if there is none, splits it on '&',
     * then splits each pair on '='. Pairs without '=' are skipped, empty values map to null, and
     * only the part before a second '=' is kept. For example, "p?x=1&pCaption=&k=a=b&y" gives
     * {x:"1", pCaption:null, k:"a"}. Only pCaption and mCaption values are passed through
     * YunzhijiaCommonUtil.decode.
     */
    public static Map<String, Object> parseUrlParams(String url) {
        Map<String, Object> paramMap = new HashMap<>();
        String[] urlParts = url.split("\\?");
        String[] params = urlParts[urlParts.length - 1].split("&");
        String urlPartKey = null, urlPartValue = null, urlPartValueTemp = null;
        for (String param : params) {
            if (param.contains("=")) {
                String[] keyValue = param.split("=");
                urlPartKey = keyValue[0];
                urlPartValue = null;
                urlPartValueTemp = null;
                if (keyValue.length > 1) {
                    urlPartValueTemp = keyValue[1];
                }
                if (StringUtils.isNotEmpty(urlPartKey) && StringUtils.isNotEmpty(urlPartValueTemp)) {
                    if ("pCaption".equals(urlPartKey) || "mCaption".equals(urlPartKey)) {
                        urlPartValue = YunzhijiaCommonUtil.decode(urlPartValueTemp);
                    } else {
                        urlPartValue = urlPartValueTemp;
                    }
                }
                paramMap.put(urlPartKey, urlPartValue);
            }
        }
        return paramMap;
    }

    /**
     * Reads the page-cached id first. On a miss, it scans the current user's message-center
     * navigation data under "message" for the entry numbered "warning" and caches that entry's id.
     * If nothing matches, nothing is cached and the lookup runs again on the next call.
     */
    private Long getWarnMsgType(){
        String type = this.getPageCache().get("WarnMsgType");
        if(StringUtils.isEmpty(type)){
            Long userId = Long.parseLong(RequestContext.get().getUserId());
            WorkflowService wfService = kd.bos.workflow.service.impl.ServiceFactory.getService(WorkflowService.class);
            HashMap<String, List<TaskCenterNavigationEntity>> taskData = wfService.getTaskService().getMCNavigationData(userId);
            if (taskData != null && taskData.get("message") != null) {
                for (TaskCenterNavigationEntity entry : taskData.get("message")) {
                    if("warning".equals(entry.getNumber())){
                        type = entry.getId().toString();
                        this.getPageCache().put("WarnMsgType",type);
                        break;
                    }
                }
            }
        }
        return IDUtils.toLong(type) ;
    }

}
