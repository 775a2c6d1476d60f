/*
 * Describes a grantee, either a user or a user group, by number and name. All fields are fixed at
 * construction.
 */
package kd.epm.eb.common.permission.pojo;

import java.io.Serializable;

/**
 * 授权对象：用户或用户组
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * True for a user group, false for a single user.
     */
    private final boolean userGroup;
    private final String number;
    private final String name;

    public UserInfo(boolean userGroup, String number, String name) {
        this.userGroup = userGroup;
        this.number = number;
        this.name = name;
    }

    public boolean isUserGroup() {
        return userGroup;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
