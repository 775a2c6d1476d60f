package kd.epm.eb.common.examine.enums;

/**
 * 报表检查结果（状态）
 */
public enum ExamineCheckResultEnum {
    NoPass(1),
    NoPassCanAnnotation(2),
    NoPassIgnore(3),
    Annotation(4);

    private final int index;

    ExamineCheckResultEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
