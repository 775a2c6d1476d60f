/*
 * Fills the sync columns of list rows from the main/sub model sync records, then drops the rows
 * that fail the user's filters on those columns.
 */
package kd.epm.eb.formplugin.sonmodel.sync.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 主子模型同步服务：主模型数据同步到子模型的记录
 */
public class BgmdMainSubModelSyncService {

    /**
     * 按子模型的同步记录填入各行的同步日期、同步状态，再按用户对同步列的过滤去掉不符的行
     */
    public void renderSyncInfoToBillList(DynamicObjectCollection rows, String subModelNumber, String entityNumber, List<QFilter> userFilter) {
        // Only records of this sub model and this entity are read.
        QFilter filter = new QFilter("submodelnumber", "=", subModelNumber).and("entitynumber", "=", entityNumber);
        Map<Long, DynamicObject> records = new HashMap<>(16);
        for (DynamicObject record : QueryServiceHelper.query("eb_mainsubmodel_sync", "sourceid,syncdate,syncstatus", filter.toArray())) {
            // Records are keyed by source id; if two records share one, the later one in query
            // order wins.
            records.put(record.getLong("sourceid"), record);
        }
        for (DynamicObject row : rows) {
            DynamicObject record = records.get(row.getLong("id"));
            // Rows with no matching record get a null sync date and status.
            row.set("syncdate", record == null ? null : record.get("syncdate"));
            row.set("syncstatus", record == null ? null : record.getString("syncstatus"));
        }
        if (userFilter != null) {
            // A row stays only when every user filter matches it, tested against the row's own
            // field values; a null filter list keeps all rows.
            rows.removeIf(row -> !userFilter.stream().allMatch(f -> f.test(row::get)));
        }
    }
}
