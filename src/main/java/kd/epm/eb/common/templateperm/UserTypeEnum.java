/*
 * Lists the two kinds of permission subject, each tied to the identifier of its base data entity.
 */
package kd.epm.eb.common.templateperm;

/**
 * 授权对象类型：编码即其基础资料的标识
 */
public enum UserTypeEnum {
    USER("bos_user"),
    USERGROUP("bos_usergroup");

    private final String code;

    UserTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
