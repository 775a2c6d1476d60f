/*
 * Holds the dimension numbers of one authorized combination in the order the caller gives. The
 * list is kept as given, not copied.
 */
package kd.epm.eb.common.permission.pojo;

import java.util.List;

/**
 * 授权维度组合：按体系维度顺序的维度编码
 */
public class PermDimGroup {

    private final List<String> dimNums;

    public PermDimGroup(List<String> dimNums) {
        this.dimNums = dimNums;
    }

    public List<String> getDimNums() {
        return dimNums;
    }
}
