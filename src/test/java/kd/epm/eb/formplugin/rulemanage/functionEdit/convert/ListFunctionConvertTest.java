/*
 * Checks that ListFunctionConvert turns a LIST rule function into a formula-editor pojo and back
 * with its data intact. seed puts an Entity dimension with a three-level member tree into model 10
 * and takes that model's cache, which both convert calls in each test receive. The helpers build
 * member conditions and LIST functions, and text renders a pojo's sub-parts as editor text. One
 * test passes the member range as a Base64-serialized condition list; the other, flagged by
 * childIsFun, passes a nested function's JSON.
 */
package kd.epm.eb.formplugin.rulemanage.functionEdit.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.rule.edit.FormulaPojo;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.common.rule.ruleFunction.IRuleFunction;
import kd.epm.eb.common.rule.ruleFunction.RuleFunction;
import kd.epm.eb.common.rule.ruleFunction.RuleFunctionFactory;
import kd.epm.eb.formplugin.PluginTestCase;

public class ListFunctionConvertTest extends PluginTestCase {

    /**
     * Cache of model 10, taken again in each seed after the rows have been inserted.
     */
    private IModelCacheHelper cache;

    @Before
    public void seed() {
        // Dimension 102 'Entity' with members Entity (301) > E01 (302) > E0101 (303), each child
        // pointing to its parent through fparentid.
        run("sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (102, 10, 'Entity', '组织', 1)",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fdseq) values"
                + " (301, 10, 102, 'Entity', '组织', 0, 1), (302, 10, 102, 'E01', '华东', 301, 1), (303, 10, 102, 'E0101', '上海', 302, 1)");
        cache = ModelCacheContext.getOrCreate(10L);
    }

    /**
     * The remove flag may be null, false or true; the first test uses all three so it can check
     * that each comes back unchanged.
     */
    private static MemberCondition condition(String number, String name, String range, Boolean remove) {
        MemberCondition condition = new MemberCondition();
        condition.setNumber(number);
        condition.setName(name);
        condition.setRange(range);
        condition.setRemoveBoolean(remove);
        return condition;
    }

    private static RuleFunction list(Map<String, Object> values) {
        // Key f1 and show string LIST are fixed here, so the round trip can check that the key
        // comes back.
        RuleFunction function = RuleFunctionFactory.getFunction("LIST");
        function.setFunctionKey("f1");
        function.setFunctionShowStr("LIST");
        function.setAllVals(values);
        return function;
    }

    private static String text(FormulaPojo pojo) {
        StringBuilder sb = new StringBuilder();
        // Each sub-pojo adds its value string, and member parts also add their number string in
        // braces, so a member reads like 华东{E01.All}.
        pojo.getSubFormulaPojoList().forEach(p -> sb.append(p.getValueString()).append("member".equals(p.getTypeString()) ? "{" + p.getNumberString() + "}" : ""));
        return sb.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void membersWithARemovedPartConvertToTheEditorAndBack() {
        Map<String, Object> values = new HashMap<>();
        values.put("dimensionList", "Entity");
        // Conditions in order: E01 with range 90 and no remove flag, Entity with range 10 not
        // removed, and E0101 with range 10 removed.
        values.put("dimemberRange", SerializationUtils.serializeToBase64(new ArrayList<>(Arrays.asList(
                condition("E01", "华东", "90", null), condition("Entity", "组织", "10", false), condition("E0101", "上海", "10", true)))));
        ListFunctionConvert convert = new ListFunctionConvert();
        FormulaPojo pojo = convert.convertToFormulaPojo(cache, list(values));
        // In this expectation, range 90 shows as .All and range 10 as .Only, and the removed
        // member is wrapped in 排除(...) after the others.
        assertEquals("@LIST(组织,华东{E01.All},组织{Entity.Only},排除(上海{E0101.Only}))", text(pojo));
        String json = JsonUtils.getJsonString(pojo);
        // The JSON must carry the newFun flag, the showFunctionEditPage callback, the dimension id
        // 102 and the pojo's own uuid; the whole JSON serves as the failure message.
        assertTrue(json, json.contains("\"newFun\":true") && json.contains("\"callbackMethodNameString\":\"showFunctionEditPage\"")
                && json.contains("\"idString\":\"102\"") && json.contains("\"uuidString\":\"" + pojo.getUuidString() + "\""));

        IRuleFunction back = convert.convertToFunction(cache, pojo);
        // Function name, key and dimension are joined with spaces so that one assertion checks all
        // three.
        assertEquals("LIST f1 Entity", back.getFunctionName() + " " + back.getFunctionKey() + " " + back.getAllValues().get("dimensionList"));
        StringBuilder sb = new StringBuilder();
        // dimemberRange comes back Base64-serialized, so it is decoded to the condition list
        // before being compared.
        for (MemberCondition c : (List<MemberCondition>) SerializationUtils.deSerializeFromBase64((String) back.getAllValues().get("dimemberRange"))) {
            sb.append(c.getNumber()).append(' ').append(c.getName()).append(' ').append(c.getRange()).append(' ').append(c.getRemoveBoolean()).append(';');
        }
        // Order, ranges and the null, false and true remove flags must all survive the round trip.
        assertEquals("E01 华东 90 null;Entity 组织 10 false;E0101 上海 10 true;", sb.toString());
    }

    @Test
    public void aNestedFunctionIsKeptAsItsJson() {
        Map<String, Object> inner = new HashMap<>();
        inner.put("dimensionList", "Entity");
        inner.put("dimemberRange", SerializationUtils.serializeToBase64(new ArrayList<>(Arrays.asList(condition("E0101", "上海", "10", null)))));
        Map<String, Object> values = new HashMap<>();
        values.put("dimensionList", "Entity");
        // With childIsFun set to the string "true", dimemberRange holds the inner function's JSON
        // instead of a serialized condition list.
        values.put("childIsFun", "true");
        values.put("dimemberRange", SerializationUtils.toJsonString(list(inner)));
        ListFunctionConvert convert = new ListFunctionConvert();
        FormulaPojo pojo = convert.convertToFormulaPojo(cache, list(values));
        // The inner LIST is rendered inline as a nested @LIST, with its single condition shown as
        // 上海{E0101.Only}.
        assertEquals("@LIST(组织,@LIST(组织,上海{E0101.Only}))", text(pojo));

        IRuleFunction back = convert.convertToFunction(cache, pojo);
        assertEquals("true", back.getAllValues().get("childIsFun"));
        // The returned range parses back as a function, which shows the nested one was kept as
        // JSON.
        RuleFunction child = RuleFunctionFactory.fromJsonString((String) back.getAllValues().get("dimemberRange"));
        assertEquals("LIST Entity", child.getFunctionName() + " " + child.getAllValues().get("dimensionList"));
    }
}
