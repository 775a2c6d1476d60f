// Stands in for the platform's DBServiceHelper: new ids from the store's one sequence.
package kd.bos.servicehelper;

import kd.bos.db.DB;

public final class DBServiceHelper {
    private DBServiceHelper() {
    }

    public static long genGlobalLongId() {
        return DB.genGlobalLongId();
    }
}
