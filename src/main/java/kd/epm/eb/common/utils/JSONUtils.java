/*
 * Serializes any object to a JSON string with fastjson, for writing to logs.
 */
package kd.epm.eb.common.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具类（日志输出用）
 */
public class JSONUtils {

    public static String toString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
