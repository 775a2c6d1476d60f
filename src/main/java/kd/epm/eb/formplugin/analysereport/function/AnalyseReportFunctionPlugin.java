/*
 * Shares the function being edited across wizard steps by keeping it in the page cache as a
 * Base64-serialized object.
 */
package kd.epm.eb.formplugin.analysereport.function;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.analysereport.pojo.functions.Function;
import kd.epm.eb.formplugin.AbstractFormPlugin;

/**
 * 分析报告函数向导页面：当前编辑的函数存于页面缓存，供各步骤页面取用
 */
public class AnalyseReportFunctionPlugin extends AbstractFormPlugin {

    private static final String FUNCTION_DATA = "functionData";

    /**
     * 给出函数时存入缓存；否则取缓存中的函数（无则为空）
     */
    public Function getOrCacheFunctionData(Function function) {
        // Passing a function overwrites the cached one; passing null reads it back, giving null if
        // nothing was ever cached.
        if (function != null) {
            getPageCache().put(FUNCTION_DATA, SerializationUtils.serializeToBase64(function));
            return function;
        }
        String cached = getPageCache().get(FUNCTION_DATA);
        return cached == null ? null : (Function) SerializationUtils.deSerializeFromBase64(cached);
    }
}
