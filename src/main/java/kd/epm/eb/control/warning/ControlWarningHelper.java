/*
 * Loads warning reports into plain maps for display, with org and account given as names and the
 * AMOUNTS fields as raw values.
 */
package kd.epm.eb.control.warning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 预算控制预警单查询
 */
public class ControlWarningHelper {

    /**
     * 预警单数据：键为手机表格列（组织、科目及各计算项），金额随单位换算（need_unit）
     *
     * @param onlyMine 是否只取当前用户接收的预警单
     */
    public static List<Map<String, Object>> queryWarnDatas(Set<Long> warningIds, boolean onlyMine) {
        QFilter filter = new QFilter("id", "in", warningIds);
        if (onlyMine) {
            // onlyMine narrows the same query to reports whose receiver is the current user.
            filter.and(new QFilter("receiver", "=", UserUtils.getUserId()));
        }
        List<Map<String, Object>> datas = new ArrayList<>();
        // Reports come back in id order, one map per report.
        for (DynamicObject report : BusinessDataServiceHelper.load(ControlWarningConstant.REPORT, "*", filter.toArray(), "id")) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("id", report.getPkValue());
            // A missing org or account reference gives a null name rather than an error.
            data.put("org", report.getDynamicObject("org") == null ? null : report.getDynamicObject("org").getString("name"));
            data.put("account", report.getDynamicObject("account") == null ? null : report.getDynamicObject("account").getString("name"));
            for (String amount : ControlWarningDataSourceHelper.AMOUNTS) {
                data.put(amount, report.getBigDecimal(amount));
            }
            // TRUE on every row; the amounts themselves are left unconverted here and may be null.
            data.put("need_unit", Boolean.TRUE);
            datas.add(data);
        }
        return datas;
    }
}
