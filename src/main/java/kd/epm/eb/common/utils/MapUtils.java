/*
 * Holds a helper that rebuilds a map in ascending value order.
 */
package kd.epm.eb.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map 工具类
 */
public class MapUtils {

    /**
     * 按值从小到大排序，返回有序的新 Map
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValueAsc(Map<K, V> map) {
        // A LinkedHashMap keeps the sorted insertion order, so {a=3, b=1} comes back as {b=1,
        // a=3}.
        Map<K, V> sorted = new LinkedHashMap<>();
        map.entrySet().stream()
                .sorted(Map.Entry.comparingByValue())
                .forEachOrdered(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }
}
