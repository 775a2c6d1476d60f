/*
 * Parses check-rule formulas that reference members as [dimension].[member] and rewrites them for
 * display. The usual order is: findMembInfoStr collects the references, mapDimMembNums groups
 * member numbers by dimension, qureyDimMembInfo looks up member names in the model cache, and
 * changeFormulaShow swaps in those names and template names. All four rely on the same MEMB_INFO
 * pattern.
 */
package kd.epm.eb.business.examine;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.model.DynamicInfoCollection;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 检查规则公式：公式以 [维度编码].[成员编码] 引用成员，以 [Template].[模板id] 引用预算模板
 */
public class ExamineServiceHelper {

    public static final String TEMPLATE = "Template";

    /**
     * Each bracket must hold at least one character and no brackets. Group 1 is the dimension
     * number or Template, and group 2 is the member number or template id.
     */
    private static final Pattern MEMB_INFO = Pattern.compile("\\[([^\\[\\]]+)\\]\\.\\[([^\\[\\]]+)\\]");

    /**
     * 取出公式中的成员引用，如 [Account].[A01]
     */
    public static void findMembInfoStr(List<String> membInfoStrList, String formula) {
        if (formula == null) {
            return;
        }
        Matcher matcher = MEMB_INFO.matcher(formula);
        // References are added in the order they appear, and duplicates are kept, so
        // "[Account].[A01]+[Account].[A01]" adds two entries.
        while (matcher.find()) {
            membInfoStrList.add(matcher.group());
        }
    }

    /**
     * 成员引用按维度归并：维度编码 → 成员编码；归入 dimMembNums（为空时新建）
     */
    public static Map<String, Set<String>> mapDimMembNums(Map<String, Set<String>> dimMembNums, List<String> membInfoStrList) {
        // The map passed in is filled and returned rather than copied.
        Map<String, Set<String>> result = dimMembNums == null ? new LinkedHashMap<>(16) : dimMembNums;
        for (String membInfoStr : membInfoStrList) {
            Matcher matcher = MEMB_INFO.matcher(membInfoStr);
            // matches() requires the whole string to be a single reference, so an entry with extra
            // text around it is skipped. The linked set keeps first-seen order and drops repeats.
            if (matcher.matches()) {
                result.computeIfAbsent(matcher.group(1), k -> new LinkedHashSet<>()).add(matcher.group(2));
            }
        }
        return result;
    }

    /**
     * 查询体系中这些成员的名称：维度编码 → (成员编码 → 成员名称)；体系中没有的维度、成员不在其中
     */
    public static Map<String, DynamicInfoCollection> qureyDimMembInfo(Map<String, Set<String>> dimMembNums, Long modelId) {
        Map<String, DynamicInfoCollection> result = new HashMap<>(16);
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        for (Map.Entry<String, Set<String>> entry : dimMembNums.entrySet()) {
            // A dimension the model lacks is left out of the result. A known dimension with no
            // matching members still gets an empty collection.
            if (modelCache.getDimension(entry.getKey()) == null) {
                continue;
            }
            DynamicInfoCollection info = new DynamicInfoCollection();
            for (String number : entry.getValue()) {
                Member member = modelCache.getMember(entry.getKey(), number);
                if (member != null) {
                    info.put(number, member.getName());
                }
            }
            result.put(entry.getKey(), info);
        }
        return result;
    }

    /**
     * 公式的显示：主维度的成员显示为 [成员名称]，其他维度为 [维度编码].[成员名称]，模板为 [模板名称]；查不到的保持原样
     */
    public static String changeFormulaShow(String formula, Map<String, DynamicInfoCollection> dimMembInfo,
                                           Map<Long, String> templateInfo, Dimension mainDim) {
        if (formula == null) {
            return null;
        }
        Matcher matcher = MEMB_INFO.matcher(formula);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String dimNumber = matcher.group(1);
            String number = matcher.group(2);
            String show = matcher.group();
            if (TEMPLATE.equals(dimNumber)) {
                // The number inside a Template reference is turned into a long id and looked up in
                // templateInfo. If no name is found, the original text is kept.
                String name = templateInfo.get(IDUtils.toLong(number));
                show = name == null ? show : "[" + name + "]";
            } else if (dimMembInfo.get(dimNumber) != null && dimMembInfo.get(dimNumber).get(number) != null) {
                String name = dimMembInfo.get(dimNumber).get(number);
                // With main dimension Account, "[Account].[A01]" for a member named Cash shows as
                // "[Cash]", and "[Entity].[E1]" for HQ shows as "[Entity].[HQ]".
                show = mainDim != null && dimNumber.equals(mainDim.getNumber()) ? "[" + name + "]" : "[" + dimNumber + "].[" + name + "]";
            }
            // quoteReplacement makes any "$" or "\" in a name appear literally instead of being
            // read as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(show));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
