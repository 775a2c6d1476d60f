/*
 * Maps a dimension number to the entity key of its member tree by delegating to
 * SysDimensionEnum.getMemberTreemodelByNumber.
 */
package kd.epm.eb.business.servicehelper;

import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 维度服务
 */
public class DimensionServiceHelper {

    /**
     * 维度成员的实体：系统维度各自的成员树，其他（自定义）维度为自定义成员树
     */
    public static String getMemberKeyByDimNum(String dimNumber) {
        return SysDimensionEnum.getMemberTreemodelByNumber(dimNumber);
    }
}
