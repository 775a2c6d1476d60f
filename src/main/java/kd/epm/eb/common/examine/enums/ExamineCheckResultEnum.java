/*
 * Check results, each with a stored index, a pass flag and a localizable description.
 */
package kd.epm.eb.common.examine.enums;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * 报表检查结果（状态）：序号存于检查结果；通过、已批注、不通过（不影响提交）视为通过
 */
public enum ExamineCheckResultEnum {
    /**
     * The pass flag decides passing, not the index: Pass, NoPassIgnore, Annotation and NoExamine
     * count as passed, while NoPass, NoPassCanAnnotation and OverRange do not.
     */
    Pass(0, true, "通过", "ExamineCheckResultEnum_0"),
    NoPass(1, false, "不通过", "ExamineCheckResultEnum_1"),
    NoPassCanAnnotation(2, false, "不通过（可批注）", "ExamineCheckResultEnum_2"),
    NoPassIgnore(3, true, "不通过（不影响提交）", "ExamineCheckResultEnum_3"),
    Annotation(4, true, "已批注", "ExamineCheckResultEnum_4"),
    OverRange(5, false, "检查数据超出范围", "ExamineCheckResultEnum_5"),
    NoExamine(6, true, "未检查", "ExamineCheckResultEnum_6");

    private final int index;
    private final boolean pass;
    private final MultiLangEnumBridge description;

    ExamineCheckResultEnum(int index, boolean pass, String description, String resId) {
        this.index = index;
        this.pass = pass;
        // One bridge is built per constant when the class loads, and its text is resolved each
        // time loadKDString is called on it.
        this.description = new MultiLangEnumBridge(description, resId);
    }

    public int getIndex() {
        return index;
    }

    public boolean isPass() {
        return pass;
    }

    public MultiLangEnumBridge getDescription() {
        return description;
    }
}
