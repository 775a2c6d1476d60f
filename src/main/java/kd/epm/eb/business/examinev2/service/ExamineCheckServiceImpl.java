/*
 * Runs balance checks for one report. singleCheck reads every formula row of the model's check
 * rules and skips the rules whose accounts do not touch the report's check ranges. For each range
 * it calls check, which sums the budget data of the left and right accounts per entity and period
 * and compares the sums through holds. A rule with any failed comparison gets its result from
 * failResult, which depends on the rule's check influence and annotation state. The per-rule
 * results replace the stored results of the report process, and the strongest failure found
 * becomes the overall result.
 */
package kd.epm.eb.business.examinev2.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.enums.ExamineBehaviorEnum;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;
import kd.epm.eb.common.examine.request.CheckRange;
import kd.epm.eb.common.examine.request.ReportCheckRange;
import kd.epm.eb.common.examine.request.SingleExamineCheckRequest;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 勾稽检查服务：体系的检查规则（公式见 eb_examineformula）为“左方科目之和 运算符 右方科目之和”，按组织、期间比较检查范围内的预算数
 */
public class ExamineCheckServiceImpl {

    private static final ExamineCheckServiceImpl INSTANCE = new ExamineCheckServiceImpl();

    /** 不通过的严重程度，自重至轻 */
    private static final ExamineCheckResultEnum[] SEVERITY = {ExamineCheckResultEnum.NoPass, ExamineCheckResultEnum.NoPassCanAnnotation,
            ExamineCheckResultEnum.NoPassIgnore, ExamineCheckResultEnum.Annotation};

    public static ExamineCheckServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 检查一张报表：检查范围不含规则的任何科目时不检查该规则；没有要检查的规则时为空。
     * 各规则的结果替换报表原有的检查结果；总体结果取最重的不通过，都通过为通过
     */
    public ExamineCheckReport singleCheck(SingleExamineCheckRequest request) {
        ReportCheckRange range = request.getReportCheckRange();
        Long processId = range.getReportProcessId();
        List<ExamineCheckReport.Detail> details = new ArrayList<>(4);
        List<DynamicObject> results = new ArrayList<>(4);
        // Each formula row is handled on its own, in rule-number order, and produces its own
        // result row.
        for (DynamicObject rule : QueryServiceHelper.query("eb_examineformula", "examine.id as id,examine.number as number,examine.name as name,"
                + "examine.checkinfluence as checkinfluence,leftaccount,operator,rightaccount",
                new QFilter("examine.model", "=", request.getModelId()).toArray(), "examine.number")) {
            List<String> left = split(rule.getString("leftaccount"));
            List<String> right = split(rule.getString("rightaccount"));
            List<String> messages = new ArrayList<>(4);
            boolean related = false;
            for (CheckRange checkRange : range.getCheckRangeList()) {
                Set<String> accounts = checkRange.getDimMembers().get("Account");
                // A range without an Account set counts as related to every rule. Otherwise the
                // rule is skipped for that range only when none of its left or right accounts is
                // in the set.
                if (accounts != null && left.stream().noneMatch(accounts::contains) && right.stream().noneMatch(accounts::contains)) {
                    continue;
                }
                related = true;
                messages.addAll(check(request.getModelId(), range.getDatasetId(), checkRange, left, rule.getString("operator"), right));
            }
            if (!related) {
                continue;
            }
            // Messages from all related ranges are pooled, so one failing range is enough to make
            // the rule fail.
            ExamineCheckResultEnum result = messages.isEmpty() ? ExamineCheckResultEnum.Pass : failResult(rule, processId);
            if (result != ExamineCheckResultEnum.Pass) {
                details.add(new ExamineCheckReport.Detail(rule.getString("number"), rule.getString("name"), result, messages));
            }
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("eb_examine_result_report");
            row.set("model", request.getModelId());
            row.set("examine", rule.getLong("id"));
            row.set("reportprocess", processId);
            row.set("status", result.getIndex());
            results.add(row);
        }
        // When no rule applied, this returns null and leaves the stored results untouched.
        if (results.isEmpty()) {
            return null;
        }
        // The delete runs only after every check has finished. It clears all stored results of
        // this report process, including results for rules not checked this time.
        DeleteServiceHelper.delete("eb_examine_result_report", new QFilter("reportprocess", "=", processId).toArray());
        SaveServiceHelper.save(results.toArray(new DynamicObject[0]));
        ExamineCheckResultEnum total = ExamineCheckResultEnum.Pass;
        for (ExamineCheckResultEnum severity : SEVERITY) {
            if (details.stream().anyMatch(d -> d.getResult() == severity)) {
                total = severity;
                break;
            }
        }
        return new ExamineCheckReport(processId, total, details);
    }

    private static List<String> split(String accounts) {
        // Splitting on commas does no trimming. A null or empty string gives an empty list.
        return StringUtils.isEmpty(accounts) ? new ArrayList<>(0) : Arrays.asList(accounts.split(","));
    }

    /**
     * 按组织、期间汇总两方科目的预算数并比较，返回不成立的“组织 期间: 左 运算符 右”
     */
    private static List<String> check(Long modelId, Long datasetId, CheckRange range, List<String> left, String operator, List<String> right) {
        // One query fetches both sides, so the filter uses the union of the left and right
        // accounts.
        Set<String> accounts = new HashSet<>(left);
        accounts.addAll(right);
        List<QFilter> filters = new ArrayList<>(5);
        filters.add(new QFilter("model", "=", modelId));
        filters.add(new QFilter("dataset", "=", datasetId));
        filters.add(new QFilter("account", "in", accounts));
        Map<String, Set<String>> members = range.getDimMembers();
        // Entity and period filters are added only when the range lists them; otherwise every
        // entity or period of the dataset is read.
        if (members.get("Entity") != null) {
            filters.add(new QFilter("entity", "in", members.get("Entity")));
        }
        if (members.get("BudgetPeriod") != null) {
            filters.add(new QFilter("period", "in", members.get("BudgetPeriod")));
        }
        Map<String, BigDecimal[]> sums = new TreeMap<>();
        for (DynamicObject row : QueryServiceHelper.query("eb_budgetdata", "entity,period,account,value", filters.toArray(new QFilter[0]))) {
            // Data is grouped under an "entity period" key. The TreeMap orders the messages by
            // that key, and an entity-period pair with no data rows is never compared.
            BigDecimal[] pair = sums.computeIfAbsent(row.getString("entity") + " " + row.getString("period"),
                    k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
            BigDecimal value = row.getBigDecimal("value");
            // An account that appears on both sides adds its value to both sums.
            if (left.contains(row.getString("account"))) {
                pair[0] = pair[0].add(value);
            }
            if (right.contains(row.getString("account"))) {
                pair[1] = pair[1].add(value);
            }
        }
        List<String> messages = new ArrayList<>(4);
        sums.forEach((key, pair) -> {
            // For example, a left sum of 100.00 against a right sum of 80 with "=" gives compare
            // 1, which fails and yields "E1 P1: 100 = 80".
            if (!holds(pair[0].compareTo(pair[1]), operator)) {
                messages.add(key + ": " + pair[0].stripTrailingZeros().toPlainString() + " " + operator + " "
                        + pair[1].stripTrailingZeros().toPlainString());
            }
        });
        return messages;
    }

    private static boolean holds(int compare, String operator) {
        // A null operator, and any operator not listed below, is treated as equality.
        switch (operator == null ? "=" : operator) {
            case ">":
                return compare > 0;
            case "<":
                return compare < 0;
            case ">=":
                return compare >= 0;
            case "<=":
                return compare <= 0;
            case "<>":
                return compare != 0;
            default:
                return compare == 0;
        }
    }

    /**
     * 不通过时的结果：批注必填的规则已批注为已批注、否则可批注；弹窗提示的不影响提交；其余为不通过
     */
    private static ExamineCheckResultEnum failResult(DynamicObject rule, Long processId) {
        String behavior = rule.getString("checkinfluence");
        // For rules that require an annotation, the result depends on whether an annotation record
        // exists for this report process and rule.
        if (ExamineBehaviorEnum.POSTIL.getValue().equals(behavior)) {
            boolean annotated = QueryServiceHelper.exists("eb_examine_annotatio_v1", new QFilter[]{
                    new QFilter("reportprocess", "=", processId), new QFilter("examine", "=", rule.getLong("id"))});
            return annotated ? ExamineCheckResultEnum.Annotation : ExamineCheckResultEnum.NoPassCanAnnotation;
        }
        // Hint rules give NoPassIgnore. Any other check influence, including null, gives NoPass.
        return ExamineBehaviorEnum.HINT.getValue().equals(behavior) ? ExamineCheckResultEnum.NoPassIgnore : ExamineCheckResultEnum.NoPass;
    }
}
