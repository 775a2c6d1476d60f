/*
 * Holds the entity names of the warning scheme, the warning report and the recipient mapping, plus
 * the id of the time-progress item.
 */
package kd.epm.eb.control.warning;

/**
 * 预算控制预警常量
 */
public class ControlWarningConstant {
    /** 预警规则条件中“时间进度”项的 id */
    public static final Long TIME_PLAN_ID = 1L;

    public static final String SCHEME = "bgc_controlwarnningscheme";

    public static final String REPORT = "bgc_warningreport";

    public static final String RECIPIENT_MAPPING = "bgc_recipientmapping";
}
