/*
 * Chooses the text written into a template for a member. It returns the variable's name when a
 * name is wanted and the member number is a variable of that dimension; otherwise it returns the
 * caller's idOrName as given.
 */
package kd.epm.eb.spread.utils.ReportVar;

import java.util.Map;

/**
 * 模板中的变量：成员编码为变量编码时，成员以变量表示
 */
public class TemplateVarUtil {

    /**
     * 成员的名称（wantName）或 id；varNumberNameMap 为 维度编码 → (变量编码 → 变量名称)。
     * 成员为变量时名称为变量名称，否则及 id 为传入的 idOrName（写回模板时 id 按数值读取）
     */
    public static String getVarNameID(boolean wantName, String dimNumber, String memberNumber, String idOrName,
                                      Map<String, Map<String, String>> varNumberNameMap) {
        Map<String, String> vars = varNumberNameMap == null ? null : varNumberNameMap.get(dimNumber);
        // With wantName false the result is always idOrName, even for a variable, so ids are never
        // swapped. A null map or an unknown dimension also falls through to idOrName.
        if (!wantName || vars == null || !vars.containsKey(memberNumber)) {
            return idOrName;
        }
        return vars.get(memberNumber);
    }
}
