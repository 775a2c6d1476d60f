/*
 * Immutable, serializable record of a dataset dimension's id, number and the view it uses; nothing
 * is validated, so any field may be null.
 */
package kd.epm.eb.common.model;

import java.io.Serializable;

/**
 * 数据集中的维度及其所用视图
 */
public class Dimension implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String number;
    private final Long viewId;

    public Dimension(Long id, String number, Long viewId) {
        this.id = id;
        this.number = number;
        this.viewId = viewId;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public Long getViewId() {
        return viewId;
    }
}
