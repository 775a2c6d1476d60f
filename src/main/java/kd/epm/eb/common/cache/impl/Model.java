/*
 * Model cache entry built from an epm_model row; the reporttype value decides which application
 * the model belongs to.
 */
package kd.epm.eb.common.cache.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

/**
 * 体系缓存：编码及应用类型
 */
public class Model extends BaseCache {
    private static final long serialVersionUID = 1L;

    private final String reportType;

    /**
     * Private, so of() is the only way to build one.
     */
    private Model(Long id, String number, String name, String reportType) {
        super(id, number, name);
        this.reportType = reportType;
    }

    /**
     * 由体系（epm_model）数据包构造
     */
    public static Model of(DynamicObject model) {
        return new Model(model.getLong("id"), model.getString("number"), model.getString("name"),
                model.getString("reporttype"));
    }

    /**
     * 是否 EB 体系
     */
    public boolean isModelByEB() {
        // Compares the enum index with the stored report type; a null reporttype gives false here
        // and in isModelByNewEB.
        return ApplicationTypeEnum.EB.getIndex().equals(reportType);
    }

    /**
     * 是否新 EB（BG）体系
     */
    public boolean isModelByNewEB() {
        return ApplicationTypeEnum.BG.getIndex().equals(reportType);
    }
}
