package kd.epm.eb.formplugin.rulemanage;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.ext.form.control.CustomControl;

/**
 * 调用自定义控件的前端方法；前端处理后以 eventName 回发 customEvent
 */
public class RuleJsUtils {

    public static void invokeCustom(CustomControl control, String method, String args, String eventName) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("method", method);
        data.put("args", args);
        data.put("eventName", eventName);
        control.setData(data);
    }
}
