/*
 * Holds the names of the sync columns, sync date and sync status, which are filled in per row
 * rather than read from the table.
 */
package kd.epm.eb.formplugin.sonmodel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 主子模型列表的过滤：同步信息列不在表中，其过滤在同步信息填入后按行执行
 */
public class MainSubListDataFilterUtil {

    public static final Set<String> templateProperties = new HashSet<>(Arrays.asList("syncdate", "syncstatus"));
}
