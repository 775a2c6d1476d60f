/*
 * Thin static wrappers that hand out globally unique long keys from DB, either one at a time or in
 * a batch.
 */
package kd.epm.eb.common.utils;

import kd.bos.db.DB;

/**
 * 全局主键生成工具类
 */
public class GlobalIdUtil {

    public static long genGlobalLongId() {
        return DB.genGlobalLongId();
    }

    public static long[] genGlobalLongIds(int count) {
        return DB.genGlobalLongIds(count);
    }
}
