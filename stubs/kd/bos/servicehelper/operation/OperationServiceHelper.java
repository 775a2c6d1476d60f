// Stands in for the platform's OperationServiceHelper: runs a bill's status operations (submit, unsubmit, audit, unaudit) and starts its workflow.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.db.DataStore;
import kd.bos.db.EntityMeta;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.form.FormMeta;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.service.impl.WorkflowServiceImpl;

public final class OperationServiceHelper {
    /** Operation type → status it needs, status it leaves. */
    private static final String[][] STATUS = {{"submit", "A", "B"}, {"unsubmit", "B", "A"}, {"audit", "B", "C"}, {"unaudit", "C", "A"}};

    private OperationServiceHelper() {
    }

    /** The operation's type: the entity's form metadata (op.<key>=<type>), else the key. */
    public static OperationResult executeOperate(String operateKey, String entity, Object[] ids, OperateOption option) {
        String type = new FormMeta(entity).get("op." + operateKey);
        return execute(type != null ? type : operateKey, entity, ids);
    }

    public static boolean handles(String type) {
        return Arrays.stream(STATUS).anyMatch(s -> s[0].equals(type));
    }

    public static OperationResult execute(String type, String entity, Object[] ids) {
        OperationResult result = new OperationResult();
        String[] rule = Arrays.stream(STATUS).filter(s -> s[0].equals(type)).findFirst().orElseThrow(() -> new IllegalArgumentException("operation " + type));
        EntityMeta meta = EntityMeta.get(entity);
        for (Object id : ids) {
            List<Map<String, Object>> rows = DataStore.select("select fbillstatus from " + meta.table + " where fid = ?", id);
            if (rows.isEmpty() || !rule[1].equals(rows.get(0).get("fbillstatus"))) {
                result.addError(id, "单据状态不允许" + type);
                continue;
            }
            DataStore.update("update " + meta.table + " set fbillstatus = ? where fid = ?", rule[2], id);
            if ("submit".equals(type)) {
                WorkflowServiceImpl.start(entity, String.valueOf(id), RequestContext.get().getCurrUserId(), null);
            } else if ("unsubmit".equals(type)) {
                WorkflowServiceImpl.abort(String.valueOf(id));
            }
            result.getSuccessPkIds().add(id);
        }
        FormView.print("operation " + type + " on " + entity + ": " + result.getSuccessPkIds() + (result.isSuccess() ? "" : " failed " + result.getAllErrorOrValidateInfo().size()));
        return result;
    }
}
