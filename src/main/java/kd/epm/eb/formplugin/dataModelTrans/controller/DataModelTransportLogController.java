/*
 * Writes and updates transport log records in bgmd_modeltransport_log for model imports and
 * exports. createLog inserts a record and returns its generated id. The background work then
 * passes that id to updateProgress and updateLog. Both update methods reload the record by id and
 * do nothing when it no longer exists.
 */
package kd.epm.eb.formplugin.dataModelTrans.controller;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class DataModelTransportLogController {

    private static final Log log = LogFactory.getLog(DataModelTransportLogController.class);

    private static class InnerClass {
        public static final DataModelTransportLogController instance = new DataModelTransportLogController();
    }

    /**
     * 私有构造，通过getInstance获取实例
     */
    private DataModelTransportLogController() {
    }

    public static DataModelTransportLogController getInstance() {
        return InnerClass.instance;
    }

    /**
     * A new record starts with status "2", progress "0%" and the current user as creater. The id
     * comes from the first element of the save result.
     */
    public Long createLog(String modelNumber, String modelName, String type) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bgmd_modeltransport_log");

        dynamicObject.set("modelname", modelName);
        dynamicObject.set("modelnumber", modelNumber);
        dynamicObject.set("type", type);
        dynamicObject.set("status", "2");
        dynamicObject.set("progress", "0%");
        dynamicObject.set("creater", RequestContext.get().getCurrUserId());
        Object[] save = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return ((DynamicObject) save[0]).getLong("id");
    }

    /**
     * Stores progress as text, so 45 becomes "45%". A missing record is ignored.
     */
    public void updateProgress(Long id, int progress) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, "bgmd_modeltransport_log");
        if (dynamicObject == null) {
            return;
        }
        dynamicObject.set("progress", progress + "%");
        SaveServiceHelper.update(dynamicObject);
    }

    /**
     * Status is always written. Progress is written only when it is above zero, and the error
     * message and url only when they are not blank. For example, updateLog(id, s, null, "", 0)
     * changes the status alone and keeps the earlier progress, message and url.
     */
    public void updateLog(Long id, String status, String errorMessage, String url, int progress) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, "bgmd_modeltransport_log");
        if (dynamicObject == null) {
            return;
        }
        dynamicObject.set("status", status);

        if (progress > 0) {
            dynamicObject.set("progress", progress + "%");
        }

        if (StringUtils.isNotBlank(errorMessage)) {
            dynamicObject.set("errormessage", errorMessage);
        }

        if (StringUtils.isNotBlank(url)) {
            dynamicObject.set("url", url);
        }

        SaveServiceHelper.update(dynamicObject);
    }
}
