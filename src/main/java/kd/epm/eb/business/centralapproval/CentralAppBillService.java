/*
 * Builds one notification from the results of a batch operation, with the success lines listed
 * first and the failures after them.
 */
package kd.epm.eb.business.centralapproval;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * 集中审批单服务：显示批量操作结果
 */
public class CentralAppBillService {

    private static final CentralAppBillService instance = new CentralAppBillService();

    public static CentralAppBillService getInstance() {
        return instance;
    }

    /**
     * 显示操作结果：成功的按分组列出名称，失败的按单据编号列出原因
     */
    public void showOperationResult(String opName, Map<String, Set<String>> successInfos, Map<String, String> errMessages, IFormView view, String pluginName) {
        List<String> lines = new ArrayList<>(16);
        // Each success group becomes one line of the form "group: name1、name2".
        successInfos.forEach((group, names) -> lines.add(group + ": " + String.join("、", names)));
        errMessages.forEach((billNo, message) -> lines.add(billNo + ": " + message));
        // A single failure turns the whole message into a failure tip that still lists the success
        // lines. All lines are joined with "；".
        if (errMessages.isEmpty()) {
            view.showSuccessNotification(ResManager.loadKDString("%s成功。", "CentralAppBillService_0", "epm-eb-formplugin", opName)
                    + String.join("；", lines));
        } else {
            view.showTipNotification(ResManager.loadKDString("%s失败。", "CentralAppBillService_1", "epm-eb-formplugin", opName)
                    + String.join("；", lines));
        }
    }
}
