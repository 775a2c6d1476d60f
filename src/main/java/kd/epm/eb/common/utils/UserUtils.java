/*
 * Reads the current user's id and name from the request context of the running thread.
 */
package kd.epm.eb.common.utils;

import kd.bos.context.RequestContext;

/**
 * 当前用户工具类
 */
public class UserUtils {

    public static Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static String getUserName() {
        return RequestContext.get().getUserName();
    }
}
