/*
 * Read-only view of one fixed-template data area, giving its start cell and its float setting.
 */
package kd.epm.eb.spread.template.afix.multisetting;

/**
 * 固定模板的一个数据区域：起始单元格及浮动取数范围（0 为不取）
 */
public interface IMultiAreaSetting {

    String getAreaRangeStart();

    int getFloatOnWhere();
}
