/*
 * Ways a failed check is enforced, carried as the string value "1" for a prompt or "2" for a
 * required annotation.
 */
package kd.epm.eb.common.enums;

/**
 * 检查控制方式：弹窗提示、批注必填
 */
public enum ExamineBehaviorEnum {
    HINT("1"),
    POSTIL("2");

    private final String value;

    ExamineBehaviorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
