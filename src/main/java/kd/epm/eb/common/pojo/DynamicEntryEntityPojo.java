/*
 * Carries the parameters for a dynamic entry page as a string map, which is null until set.
 */
package kd.epm.eb.common.pojo;

import java.io.Serializable;
import java.util.Map;

/**
 * 动态分录页面的参数
 */
public class DynamicEntryEntityPojo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<String, String> paramMap;

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }
}
