/*
 * Reports whether a dimension is user defined; a null dimension gives false.
 */
package kd.epm.eb.common.utils;

import kd.epm.eb.common.cache.impl.Dimension;

/**
 * 预算维度服务
 */
public class BgDimensionServiceHelper {

    /**
     * 是否用户自定义维度（非系统预置维度）
     */
    public static boolean hasUserDefinedDimension(Dimension dimension) {
        return dimension != null && !dimension.isPreset();
    }
}
