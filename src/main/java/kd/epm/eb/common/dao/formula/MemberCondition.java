/*
 * Serializable bean for one member condition: name, number, a range code held as text, and a
 * Boolean flag; every field starts null and is set through setters.
 */
package kd.epm.eb.common.dao.formula;

import java.io.Serializable;

/**
 * 成员条件：成员及其范围（RangeEnum 序号），removeBoolean 为排除的成员
 */
public class MemberCondition implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String number;
    private String range;
    private Boolean removeBoolean;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRange() {
        return range;
    }

    /**
     * Held as text, unlike the int range codes used by the model cache.
     */
    public void setRange(String range) {
        this.range = range;
    }

    /**
     * Boxed, so it is null when never set; unboxing it then throws.
     */
    public Boolean getRemoveBoolean() {
        return removeBoolean;
    }

    public void setRemoveBoolean(Boolean removeBoolean) {
        this.removeBoolean = removeBoolean;
    }
}
