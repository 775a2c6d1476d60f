package kd.epm.eb.common.enums;

/**
 * 范围F7的界面类型
 */
public enum F7RangeTypeEnum {
    /** 精简界面 */
    MINI
}
