/*
 * Lists the member permission kinds, each one bit of a permission value, and tests a value for a
 * kind.
 */
package kd.epm.eb.common.permission.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 维度成员权限类型：各占权限值（permval）中的一位；名称即引入模板的表头
 */
public enum DimMembPermType {
    /**
     * The bits 1, 2, 4, 8 and 16 do not overlap, so any mix of them fits in a byte; READ plus
     * WRITE is 3.
     */
    READ((byte) 1, "读取", "DimMembPermType_0"),
    WRITE((byte) 2, "写入", "DimMembPermType_1"),
    GIVE((byte) 4, "授权", "DimMembPermType_2"),
    MANAGER((byte) 8, "管理", "DimMembPermType_3"),
    /** 含下级：下级成员沿用本成员的权限 */
    DATAPERMEXTENDS((byte) 16, "含下级", "DimMembPermType_4");

    private final byte divNum;
    private final String name;
    private final String resId;

    DimMembPermType(byte divNum, String name, String resId) {
        this.divNum = divNum;
        this.name = name;
        this.resId = resId;
    }

    public byte getDivNum() {
        return divNum;
    }

    public String getName() {
        return ResManager.loadKDString(name, resId, "epm-eb-formplugin");
    }

    /**
     * 权限值中是否有本类型的权限
     */
    public boolean hasPerm(byte permVal) {
        // For example, permVal 3 tested for GIVE (4) gives 3 & 4 = 0, so the result is false.
        return (permVal & divNum) != 0;
    }
}
