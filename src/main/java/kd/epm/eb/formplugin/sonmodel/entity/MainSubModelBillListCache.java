/*
 * Serializable holder of one list's selection state: the ids the user ticked, the ids ticked by
 * default, and a map from row id to row index.
 */
package kd.epm.eb.formplugin.sonmodel.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 主子模型列表的选择缓存：用户勾选的、默认勾选的行及行 id 到行号
 */
public class MainSubModelBillListCache implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty set, unlike the other two fields, which stay null until they are set.
     */
    private Set<Long> userSelectIds = new HashSet<>(16);
    private Set<Long> defaultSelectIds;
    private Map<Long, Integer> billListIdAndIndexMap;

    public Set<Long> getUserSelectIds() {
        return userSelectIds;
    }

    public void setUserSelectIds(Set<Long> userSelectIds) {
        this.userSelectIds = userSelectIds;
    }

    public Set<Long> getDefaultSelectIds() {
        return defaultSelectIds;
    }

    public void setDefaultSelectIds(Set<Long> defaultSelectIds) {
        this.defaultSelectIds = defaultSelectIds;
    }

    public Map<Long, Integer> getBillListIdAndIndexMap() {
        return billListIdAndIndexMap;
    }

    public void setBillListIdAndIndexMap(Map<Long, Integer> billListIdAndIndexMap) {
        this.billListIdAndIndexMap = billListIdAndIndexMap;
    }
}
