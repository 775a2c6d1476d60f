/*
 * Answers whether a model is of the BGMD application type, using a single existence query.
 */
package kd.epm.eb.common.utils;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

/**
 * 体系服务
 */
public class ModelServiceHelper {

    /**
     * 是否 BGMD 体系（有业务模型的体系）
     */
    public static boolean isBGMDModel(Long modelId) {
        // Both filters must hold: the id matches and reporttype equals the BGMD index. A missing
        // model gives false.
        return QueryServiceHelper.exists("epm_model", new QFilter[]{new QFilter("id", "=", modelId),
                new QFilter("reporttype", "=", ApplicationTypeEnum.BGMD.getIndex())});
    }
}
