package kd.epm.eb.formplugin.rulemanage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.rule.edit.FormulaPojo;
import kd.epm.eb.common.rule.ruleFunction.IRuleFunction;
import kd.epm.eb.common.rule.ruleFunction.RuleFunction;
import kd.epm.eb.formplugin.rulemanage.functionEdit.convert.IFunctionConvert;
import kd.epm.eb.formplugin.rulemanage.functionEdit.convert.ListFunctionConvert;

/**
 * 调用自定义控件的前端方法；前端处理后以 eventName 回发 customEvent。规则函数与编辑器公式段的转换
 */
public class RuleJsUtils {

    /**
     * The only converter is registered under "LIST"; lookups need that exact, case-sensitive name.
     */
    private static final Map<String, IFunctionConvert> CONVERTS = new HashMap<>(8);

    static {
        CONVERTS.put("LIST", new ListFunctionConvert());
    }

    /**
     * The front end receives the method name, its arguments as one prepared string, and the event
     * name to send back, in that order.
     */
    public static void invokeCustom(CustomControl control, String method, String args, String eventName) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("method", method);
        data.put("args", args);
        data.put("eventName", eventName);
        control.setData(data);
    }

    public static IRuleFunction functionFormulaPojoToRuleFunction(IModelCacheHelper modelCacheHelper, FormulaPojo functionFormulaPojo) {
        // The converter is chosen by the segment's tool enum key string.
        return getConvert(functionFormulaPojo.getToolEnumKeyString()).convertToFunction(modelCacheHelper, functionFormulaPojo);
    }

    public static FormulaPojo ruleFunctionToFunctionFormulaPojo(IModelCacheHelper modelCacheHelper, RuleFunction ruleFunction) {
        return getConvert(ruleFunction.getFunctionName()).convertToFormulaPojo(modelCacheHelper, ruleFunction);
    }

    private static IFunctionConvert getConvert(String functionName) {
        IFunctionConvert convert = CONVERTS.get(functionName);
        // An unregistered name, including null, raises KDBizException with the name in its
        // message.
        if (convert == null) {
            throw new KDBizException(ResManager.loadKDString("不支持的函数：%1", "RuleJsUtils_0", "epm-eb-formplugin", functionName));
        }
        return convert;
    }

    /**
     * 文本的公式段：每个字符一段
     */
    public static List<FormulaPojo> getTextFormulaPojoList(String text) {
        // One segment per char: "ab" gives "a" and "b", an empty text gives an empty list, and a
        // character outside the Basic Multilingual Plane gives two segments.
        List<FormulaPojo> list = new ArrayList<>(text.length());
        for (char c : text.toCharArray()) {
            FormulaPojo pojo = new FormulaPojo();
            pojo.setTypeString("text");
            pojo.setValueString(String.valueOf(c));
            list.add(pojo);
        }
        return list;
    }

    /**
     * 排除关键字的公式段
     */
    public static FormulaPojo getRemoveFormulaPojo() {
        // An indivisible segment, so it is handled as one unit, with key "remove" and the
        // localized label as its value.
        FormulaPojo pojo = new FormulaPojo();
        pojo.setTypeString("indivisible");
        pojo.setKeyString("remove");
        pojo.setValueString(ResManager.loadKDString("排除", "RuleJsUtils_1", "epm-eb-formplugin"));
        return pojo;
    }
}
