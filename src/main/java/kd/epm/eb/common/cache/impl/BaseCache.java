/*
 * Serializable base holding the id, number and name shared by the model, dimension and member
 * cache objects, all fixed at construction.
 */
package kd.epm.eb.common.cache.impl;

import java.io.Serializable;

/**
 * 缓存对象基类：id、编码、名称
 */
public abstract class BaseCache implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String number;
    private final String name;

    protected BaseCache(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
