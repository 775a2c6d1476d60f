/*
 * Converts a list-style rule function between its editor token form (a FormulaPojo with a list of
 * sub-tokens) and its stored form (a RuleFunction whose value map holds a dimension number and a
 * member range). convertToFunction reads the dimension from the third sub-token and stores either
 * a nested child function as JSON or the "member" tokens as Base64-serialized MemberCondition
 * objects. convertToFormulaPojo rebuilds the tokens in the order function name, "(", dimension,
 * ",", members or child tokens, an optional remove group, then ")". The "childIsFun" key written
 * by one method picks the branch taken by the other, so both must keep using it the same way.
 */
package kd.epm.eb.formplugin.rulemanage.functionEdit.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.rule.edit.FormulaPojo;
import kd.epm.eb.common.rule.ruleFunction.IRuleFunction;
import kd.epm.eb.common.rule.ruleFunction.RuleFunction;
import kd.epm.eb.common.rule.ruleFunction.RuleFunctionFactory;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.utils.base.StrUtils;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.formplugin.rulemanage.RuleJsUtils;
import kd.epm.eb.formplugin.rulemanage.utils.RuleUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class ListFunctionConvert implements IFunctionConvert {
    @Override
    public IRuleFunction convertToFunction(IModelCacheHelper modelCacheHelper, FormulaPojo functionFormulaPojo) {
        RuleFunction ruleFunction = RuleFunctionFactory.getFunction(functionFormulaPojo.getToolEnumKeyString());
        ruleFunction.setFunctionKey(functionFormulaPojo.getKeyString());
        ruleFunction.setFunctionShowStr(functionFormulaPojo.getValueString());
        Map<String, Object> allValues = new HashMap<>();
        ruleFunction.setAllVals(allValues);
        List<FormulaPojo> subFormulaPojoList = functionFormulaPojo.getSubFormulaPojoList();
        // The dimension token is expected at index 2, after the function token and the "(" text
        // that convertToFormulaPojo adds; a list with fewer than three tokens throws
        // IndexOutOfBoundsException.
        FormulaPojo dimensionFormulaPojo = subFormulaPojoList.get(2);
        String dimNumber = dimensionFormulaPojo.getNumberString();
        allValues.put(FunctionItemEnum.DIMENSIONLIST.getKey(),
                dimNumber);
        // When a child function is present, the member tokens are ignored and the range holds the
        // child function as JSON, which convertToFormulaPojo reads back with
        // RuleFunctionFactory.fromJsonString.
        if (functionFormulaPojo.getChildFormulaPojo() != null) {
            FormulaPojo childFormulaPojo = functionFormulaPojo.getChildFormulaPojo();
            IRuleFunction childFun = RuleJsUtils.functionFormulaPojoToRuleFunction(modelCacheHelper, childFormulaPojo);
            allValues.put(
                    "childIsFun",
                    "true");
            allValues.put(
                    FunctionItemEnum.DIMEMBERRANGE.getKey(),
                    SerializationUtils.toJsonString(childFun));
        } else {
            // Only tokens typed "member" become conditions, so separators and other tokens are
            // dropped; list order is kept.
            List<MemberCondition> memberConditionList = subFormulaPojoList.stream()
                    .filter(item -> "member".equals(item.getTypeString()))
                    .map(item -> {
                        String memberNumber = item.getNumberString();
                        // The token number carries a range suffix after its last dot: for "X.Y.Z",
                        // the member number is "X.Y" and the range number is "Z"; with no dot,
                        // lastIndexOf gives -1 and substring(0, -1) throws.
                        int lastIndexOfInt = memberNumber.lastIndexOf(".");
                        String rangeNumber = memberNumber.substring(lastIndexOfInt + 1);
                        RangeEnum rangeEnum = RangeEnum.getRangeByNumber(rangeNumber);
                        // The member must exist in the cache for this dimension, since its name
                        // and number are copied below.
                        Member member = modelCacheHelper.getMember(dimNumber, memberNumber.substring(0, lastIndexOfInt));
                        MemberCondition memberCondition = new MemberCondition();
                        memberCondition.setName(member.getName());
                        memberCondition.setNumber(member.getNumber());
                        // The range is stored as the string form of the enum's index, not the
                        // suffix text parsed above.
                        memberCondition.setRange(Convert.toStr(rangeEnum.getIndex()));
                        // The remove flag is carried over so that convertToFormulaPojo can split
                        // normal members from removed ones.
                        memberCondition.setRemoveBoolean(item.getRemoveBoolean());
                        return memberCondition;
                    })
                    .collect(Collectors.toList());
            allValues.put(FunctionItemEnum.DIMEMBERRANGE.getKey(),
                    SerializationUtils.serializeToBase64(memberConditionList));
        }
        return ruleFunction;
    }

    @Override
    public FormulaPojo convertToFormulaPojo(IModelCacheHelper modelCacheHelper, IRuleFunction ruleFunction) {
        String functionName = ruleFunction.getFunctionName();
        String functionKey = ruleFunction.getFunctionKey();
        FormulaPojo functionFormulaPojo = new FormulaPojo();
        // A new uuid is generated on every call, so converting the same function twice yields
        // tokens with different ids.
        functionFormulaPojo.setUuidString(StrUtils.getUuidIdWithDataString());
        functionFormulaPojo.setTypeString("function");
        functionFormulaPojo.setNewFun(true);
        functionFormulaPojo.setToolEnumKeyString(functionName);
        functionFormulaPojo.setKeyString(functionKey);
        functionFormulaPojo.setValueString(ruleFunction.getFunctionShowStr());
        List<FormulaPojo> subFormulaPojoList = new ArrayList<>();
        functionFormulaPojo.setSubFormulaPojoList(subFormulaPojoList);
        // The leading token shows "@" plus the function name and, through its callback name, opens
        // the function edit page.
        FormulaPojo indivisibleFormulaPojo = new FormulaPojo();
        indivisibleFormulaPojo.setTypeString("indivisible");
        indivisibleFormulaPojo.setCallbackMethodNameString("showFunctionEditPage");
        indivisibleFormulaPojo.setValueString("@" + functionName);
        subFormulaPojoList.add(indivisibleFormulaPojo);
        subFormulaPojoList.addAll(RuleJsUtils.getTextFormulaPojoList("("));
        Map<String, Object> allValues = ruleFunction.getAllValues();
        String dimNumber = (String) allValues.get(
                FunctionItemEnum.DIMENSIONLIST.getKey());
        // The dimension must exist in the cache; its number goes into the token's number string,
        // which convertToFunction reads back at sub-token index 2.
        Dimension dimension = modelCacheHelper.getDimension(dimNumber);
        FormulaPojo dimensionFormulaPojo = new FormulaPojo();
        dimensionFormulaPojo.setTypeString("indivisible");
        dimensionFormulaPojo.setValueString(dimension.getName());
        dimensionFormulaPojo.setIdString(dimension.getId().toString());
        dimensionFormulaPojo.setNumberString(dimension.getNumber());
        subFormulaPojoList.add(dimensionFormulaPojo);
        subFormulaPojoList.addAll(RuleJsUtils.getTextFormulaPojoList(","));
        if (allValues.containsKey("childIsFun")) {
            String funStr = (String) allValues.get(
                    FunctionItemEnum.DIMEMBERRANGE.getKey());
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            FormulaPojo childFormulaPojo = RuleJsUtils.ruleFunctionToFunctionFormulaPojo(modelCacheHelper, childFun);
            functionFormulaPojo.setChildFormulaPojo(childFormulaPojo);
            // The child's tokens are shown inline in this token list, and the child is also
            // attached as the child token so that convertToFunction takes its child branch.
            subFormulaPojoList.addAll(childFormulaPojo.getSubFormulaPojoList());
        } else {
            LambdaUtils.run(() -> {
                List<MemberCondition> memberConditionList = (List<MemberCondition>) SerializationUtils.deSerializeFromBase64(
                        (String) allValues.get(FunctionItemEnum.DIMEMBERRANGE.getKey()));
                // Left holds conditions whose remove flag is not TRUE (null and false both count
                // as normal); right holds those flagged TRUE.
                Pair<List<MemberCondition>, List<MemberCondition>> matchedAndNotMatchedListPair = LambdaUtils.getMatchedAndNotMatchedListPair(
                        memberConditionList, item -> (!Boolean.TRUE.equals(item.getRemoveBoolean())));
                List<MemberCondition> normalMemberConditionList = matchedAndNotMatchedListPair.getLeft();
                subFormulaPojoList.addAll(RuleUtils.convertMemberConditionListToFormulaPojoList(modelCacheHelper,
                        dimNumber, normalMemberConditionList));
                List<MemberCondition> removeMemberConditionList = matchedAndNotMatchedListPair.getRight();
                // This return leaves only the lambda; the function's closing ")" is still added
                // after the branch.
                if (CollectionUtils.isEmpty(removeMemberConditionList)) {
                    return;
                }
                // Removed members follow the normal ones as ", remove-token ( members )".
                subFormulaPojoList.addAll(RuleJsUtils.getTextFormulaPojoList(","));
                subFormulaPojoList.add(RuleJsUtils.getRemoveFormulaPojo());
                subFormulaPojoList.addAll(RuleJsUtils.getTextFormulaPojoList("("));
                subFormulaPojoList.addAll(RuleUtils.convertMemberConditionListToFormulaPojoList(modelCacheHelper,
                        dimNumber, removeMemberConditionList));
                subFormulaPojoList.addAll(RuleJsUtils.getTextFormulaPojoList(")"));
            });
        }
        // Closes the parenthesis opened after the function token, in both branches.
        subFormulaPojoList.addAll(RuleJsUtils.getTextFormulaPojoList(")"));
        return functionFormulaPojo;
    }

}
