/*
 * Map from member number to member name that keeps insertion order.
 */
package kd.epm.eb.common.model;

import java.util.LinkedHashMap;

/**
 * 一个维度的成员信息：成员编码 → 成员名称
 */
public class DynamicInfoCollection extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;
}
