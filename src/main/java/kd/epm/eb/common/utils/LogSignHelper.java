/*
 * Reads the sign values configured for one group code from eb_logsign.
 */
package kd.epm.eb.common.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 日志标识：按组编码读取配置的标识值
 */
public class LogSignHelper {

    /**
     * Rows come sorted by id and go into an insertion-ordered set, so duplicates are dropped and
     * first-seen order is kept. No match gives an empty set.
     */
    public static Set<String> getLogSignByGropNum(String groupNum) {
        Set<String> signs = new LinkedHashSet<>();
        QueryServiceHelper.query("eb_logsign", "sign", new QFilter("groupnum", "=", groupNum).toArray(), "id")
                .forEach(row -> signs.add(row.getString("sign")));
        return signs;
    }
}
