/*
 * Names the two permission groups and gives each a localized display name.
 */
package kd.epm.eb.common.permission.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 成员权限分组：数据权限（读取、写入、授权、含下级）与维度管理权限
 */
public enum PermGroupEnum {
    /**
     * Permission records store the constant name, so renaming a constant breaks the stored rows.
     */
    DATA("数据", "PermGroupEnum_0"),
    MANAGER("管理", "PermGroupEnum_1");

    private final String name;
    private final String resId;

    PermGroupEnum(String name, String resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return ResManager.loadKDString(name, resId, "epm-eb-formplugin");
    }
}
