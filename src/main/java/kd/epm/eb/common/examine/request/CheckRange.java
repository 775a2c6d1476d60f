/*
 * Immutable holder for one check range: an int type plus view ids and member numbers, both keyed
 * by dimension. The maps are kept by reference, so changes the caller makes to them show through
 * the getters.
 */
package kd.epm.eb.common.examine.request;

import java.util.Map;
import java.util.Set;

/**
 * 一个检查范围：各维度所用视图及成员编码
 */
public class CheckRange {
    private final int type;
    private final Map<String, Long> dimViews;
    private final Map<String, Set<String>> dimMembers;

    public CheckRange(int type, Map<String, Long> dimViews, Map<String, Set<String>> dimMembers) {
        this.type = type;
        this.dimViews = dimViews;
        this.dimMembers = dimMembers;
    }

    public int getType() {
        return type;
    }

    public Map<String, Long> getDimViews() {
        return dimViews;
    }

    public Map<String, Set<String>> getDimMembers() {
        return dimMembers;
    }
}
