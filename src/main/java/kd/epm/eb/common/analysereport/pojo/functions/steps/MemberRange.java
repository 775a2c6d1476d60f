/*
 * Serializable holder of one dimension number, set and read through its accessors, with
 * serialVersionUID fixed at 1.
 */
package kd.epm.eb.common.analysereport.pojo.functions.steps;

import java.io.Serializable;

/**
 * 成员过滤中一个维度的成员范围
 */
public class MemberRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dimNum;

    public String getDimNum() {
        return dimNum;
    }

    public void setDimNum(String dimNum) {
        this.dimNum = dimNum;
    }
}
