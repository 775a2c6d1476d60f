/*
 * Immutable, serializable template member number with its range as an int index, such as 10 for
 * the member only or 90 for the member and all its descendants.
 */
package kd.epm.eb.common.model;

import java.io.Serializable;

/**
 * 模板中的维度成员及其范围（RangeEnum 序号）
 */
public class Member implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String number;
    private final int range;

    public Member(String number, int range) {
        this.number = number;
        this.range = range;
    }

    public String getNumber() {
        return number;
    }

    public int getRange() {
        return range;
    }
}
