/*
 * Maps each application type to a numeric-string index and an application number, and looks a
 * constant up again from its stored index.
 */
package kd.epm.eb.common.enums;

/**
 * 应用类型：体系的 reporttype 存其序号
 */
public enum ApplicationTypeEnum {
    EB("1", "eb"),
    BGM("2", "bgm"),
    BG("3", "bg"),
    BGMD("4", "bgmd"),
    BGBD("5", "bgbd");

    private final String index;
    private final String appnum;

    ApplicationTypeEnum(String index, String appnum) {
        this.index = index;
        this.appnum = appnum;
    }

    public String getIndex() {
        return index;
    }

    public String getAppnum() {
        return appnum;
    }

    /**
     * The match is exact and case-sensitive, so "3" gives BG; an unknown index or null gives null,
     * and callers must check the result.
     */
    public static ApplicationTypeEnum getEnumByIndex(String index) {
        for (ApplicationTypeEnum type : values()) {
            if (type.index.equals(index)) {
                return type;
            }
        }
        return null;
    }
}
