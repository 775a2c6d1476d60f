/*
 * Parameter-setting tree nodes, each pairing a node code with the parameter form it opens; some
 * forms are shared by two nodes.
 */
package kd.epm.eb.common.enums;

/**
 * 参数设置树节点：节点编码及参数界面
 */
public enum ParamTreeTypeEnum {
    BG_REPORT_DATALOCK(21L, "eb_reportdatalockparam"),
    BG_APPROVE(22L, "eb_approveparam"),
    BGM_REPORT_DATALOCK(11L, "eb_reportdatalockparam"),
    BGM_APPROVE(12L, "eb_approveparam"),
    BGC_CONTROL(31L, "eb_budgetcontrolparam"),
    BGMD_TASK_DEPLOY(41L, "bgmd_taskdeployparam"),
    BGMD_DATA_INTEGRATION(42L, "bgmd_dataintegrationparam"),
    EB_MEMBER_F7(51L, "eb_f7_param"),
    BGM_MEMBER_F7(52L, "bgm_eb_f7_param");

    private final Long code;
    private final String formId;

    ParamTreeTypeEnum(Long code, String formId) {
        this.code = code;
        this.formId = formId;
    }

    public Long getCode() {
        return code;
    }

    public String getFormId() {
        return formId;
    }

    /**
     * 参数界面对应的（第一个）节点
     */
    public static ParamTreeTypeEnum getByFormId(String formId) {
        // Scans in declaration order and stops at the first match, so "eb_approveparam" always
        // gives BG_APPROVE (22) and never BGM_APPROVE (12); null or an unknown form gives null.
        for (ParamTreeTypeEnum type : values()) {
            if (type.formId.equalsIgnoreCase(formId)) {
                return type;
            }
        }
        return null;
    }
}
