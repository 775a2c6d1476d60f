// Stands in for the platform's ID service: new ids from the store's one sequence.
package kd.bos.id;

import kd.bos.db.DataStore;

public final class ID {
    private ID() {
    }

    public static long genLongId() {
        return DataStore.nextId();
    }

    public static long[] genLongIds(int count) {
        return kd.bos.db.DB.genGlobalLongIds(count);
    }
}
