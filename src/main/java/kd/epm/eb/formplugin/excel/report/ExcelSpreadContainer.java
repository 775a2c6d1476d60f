/*
 * Collects results and messages of an Excel operation, keyed by category, for return to the Excel
 * add-in.
 */
package kd.epm.eb.formplugin.excel.report;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Excel 端的结果容器：操作结果与提示信息，返回给 Excel 插件
 */
public class ExcelSpreadContainer {

    /**
     * Insertion-ordered; a repeated key replaces the earlier value but keeps its first position.
     */
    private final Map<String, String> operateMaps = new LinkedHashMap<>();

    public Map<String, String> getOperateMaps() {
        return operateMaps;
    }
}
