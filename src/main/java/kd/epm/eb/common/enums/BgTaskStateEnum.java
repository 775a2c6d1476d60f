/*
 * Report process states, each with the number stored as its status code and a display name that is
 * localized when read.
 */
package kd.epm.eb.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 报表流程状态：编码存于 t_eb_reportprocess.fstatus，名称为界面显示的状态文字
 */
public enum BgTaskStateEnum {
    INCOMPLETE("0", "未开始", "BgTaskStateEnum_0"),
    UNDERWAY("1", "审批中", "BgTaskStateEnum_1"),
    COMPLETED("2", "已审批", "BgTaskStateEnum_2"),
    READONLY("3", "只读", "BgTaskStateEnum_3");

    private final String number;
    private final String name;
    private final String resId;

    BgTaskStateEnum(String number, String name, String resId) {
        this.number = number;
        this.name = name;
        this.resId = resId;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        // Resolves the text again on every call in the current language, passing the built-in
        // Chinese text as the default for the resource id.
        return ResManager.loadKDString(name, resId, "epm-eb-formplugin");
    }
}
