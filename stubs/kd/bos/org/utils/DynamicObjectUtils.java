// Stands in for the platform's DynamicObjectUtils: copies one record's values into another.
package kd.bos.org.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class DynamicObjectUtils {
    private DynamicObjectUtils() {
    }

    /** Copies every value but the id. */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> e : source.values().entrySet()) {
            if (!"id".equals(e.getKey())) {
                target.set(e.getKey(), e.getValue());
            }
        }
    }
}
