/*
 * Finds who received the reports of one warning run, limited to the given report rows.
 */
package kd.epm.eb.control.warning;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 预算控制预警接收人：本次预警的预警单所记的接收人
 */
public class ControlWarningCustomReceiverHelper {

    /**
     * Returns distinct receiver ids in report-id order; for example, reports for users 7, 7 and 9
     * give [7, 9]. Null or empty input gives an empty list.
     */
    public List<Long> getReceiverIds(Long logId, DynamicObject[] dataObjects) {
        Set<Long> receivers = new LinkedHashSet<>();
        if (dataObjects == null || dataObjects.length == 0) {
            return new ArrayList<>();
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : dataObjects) {
            ids.add(row.getPkValue());
        }
        // Both conditions apply, so rows from another run are ignored even if their ids are
        // passed.
        QFilter filter = new QFilter("logid", "=", logId).and(new QFilter("id", "in", ids));
        QueryServiceHelper.query(ControlWarningConstant.REPORT, "receiver", filter.toArray(), "id")
                .forEach(row -> receivers.add(IDUtils.toLong(row.get("receiver"))));
        return new ArrayList<>(receivers);
    }
}
