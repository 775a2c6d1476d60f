/*
 * Immutable, serializable pair of a custom property value's id and its long number; both are fixed
 * at construction, and nothing checks either one for null.
 */
package kd.epm.eb.common.entity.property;

import java.io.Serializable;

/**
 * 自定义属性值：长编码为 属性编码!属性值编码
 */
public class CustomPropertyValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String longNumber;

    public CustomPropertyValue(Long id, String longNumber) {
        this.id = id;
        this.longNumber = longNumber;
    }

    public Long getId() {
        return id;
    }

    public String getLongNumber() {
        return longNumber;
    }
}
