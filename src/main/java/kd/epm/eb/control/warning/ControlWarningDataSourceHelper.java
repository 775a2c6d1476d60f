/*
 * Turns matching warning schemes into saved warning reports for one run. getData loads the schemes
 * and looks up the recipient mapping of each scheme's model, once per model. It then writes one
 * report for each pair of scheme and recipient of the scheme's org, copying the amount fields
 * listed in AMOUNTS. ControlWarningCustomReceiverHelper and ControlWarningHelper later read these
 * reports back. getCommonFilterColumns separately supplies filter fields for the scheme list.
 */
package kd.epm.eb.control.warning;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.control.calc.eums.CalculatorTypeEnum;

/**
 * 预算控制预警数据源：取满足条件的预警数据，按接收人映射生成本次预警的预警单
 */
public class ControlWarningDataSourceHelper {

    /**
     * Field names shared by the scheme and the report. ControlWarningHelper reads the same list,
     * so a new amount must exist on both entities.
     */
    static final String[] AMOUNTS = {"budget", "actual", "occupation", "execute", "balance", "rate"};

    /**
     * 本次预警的预警单：每行预警数据、每个接收人一张
     *
     * @param formulaIds 公式筛出的预警数据 id，null 时不限
     */
    public DynamicObjectCollection getData(Long logId, List<QFilter> qFilters, Set<Long> formulaIds) {
        // Copied so the caller's list is not changed; null means no extra filter.
        List<QFilter> filters = new ArrayList<>();
        if (qFilters != null) {
            filters.addAll(qFilters);
        }
        if (formulaIds != null) {
            filters.add(new QFilter("id", "in", formulaIds));
        }
        // Every loaded scheme needs model and org set, since both are dereferenced below.
        DynamicObject[] schemes = BusinessDataServiceHelper.load(ControlWarningConstant.SCHEME,
                "id,model,org,account," + String.join(",", AMOUNTS), filters.toArray(new QFilter[0]));
        Map<Long, Map<Long, Set<Long>>> receivers = new LinkedHashMap<>();
        List<DynamicObject> reports = new ArrayList<>();
        for (DynamicObject scheme : schemes) {
            Long modelId = IDUtils.toLong(scheme.getDynamicObject("model").getPkValue());
            // Mappings are loaded once per model and reused, so ten schemes of one model cause a
            // single mapping load.
            Map<Long, Set<Long>> orgPersons = receivers.computeIfAbsent(modelId, this::getOrgPersons);
            Long orgId = IDUtils.toLong(scheme.getDynamicObject("org").getPkValue());
            // An org with no enabled mapping gets no report. Two schemes whose org maps to users 1
            // and 2 give four reports.
            for (Long userId : orgPersons.getOrDefault(orgId, new LinkedHashSet<>())) {
                DynamicObject report = BusinessDataServiceHelper.newDynamicObject(ControlWarningConstant.REPORT);
                report.set("logid", logId);
                report.set("scheme", scheme.getPkValue());
                report.set("model", modelId);
                report.set("org", orgId);
                // The account is copied as the reference object, while model and org are stored by
                // id.
                report.set("account", scheme.getDynamicObject("account"));
                for (String amount : AMOUNTS) {
                    report.set(amount, scheme.getBigDecimal(amount));
                }
                report.set("receiver", userId);
                reports.add(report);
            }
        }
        // All reports are saved in one call before being returned, so callers receive persisted
        // rows.
        SaveServiceHelper.save(reports.toArray(new DynamicObject[0]));
        return new DynamicObjectCollection(null, null, reports);
    }

    /**
     * 体系下启用的接收人映射：组织 -> 人员
     */
    private Map<Long, Set<Long>> getOrgPersons(Long modelId) {
        Map<Long, Set<Long>> orgPersons = new LinkedHashMap<>();
        QFilter filter = new QFilter("model", "=", modelId);
        for (DynamicObject mapping : BusinessDataServiceHelper.load(ControlWarningConstant.RECIPIENT_MAPPING, "id,entryentity", filter.toArray())) {
            for (DynamicObject row : mapping.getDynamicObjectCollection("entryentity")) {
                // Disabled rows and rows without an org are skipped.
                if (!row.getBoolean("status") || row.getDynamicObject("org") == null) {
                    continue;
                }
                // Persons from several mapping rows or documents for the same org are merged,
                // without duplicates and in first-seen order.
                Set<Long> persons = orgPersons.computeIfAbsent(IDUtils.toLong(row.getDynamicObject("org").getPkValue()), k -> new LinkedHashSet<>());
                for (DynamicObject person : row.getDynamicObjectCollection("person")) {
                    // The person field holds several entries, and each entry's fbasedataid carries
                    // the user reference.
                    persons.add(IDUtils.toLong(person.getDynamicObject("fbasedataid").getPkValue()));
                }
            }
        }
        return orgPersons;
    }

    /**
     * 预警方案列表的常用过滤字段：各计算项
     */
    public List<Map<String, Object>> getCommonFilterColumns() {
        List<Map<String, Object>> columns = new ArrayList<>();
        // Only the balance and rate items are offered, each as a map of fieldName and
        // fieldCaption.
        for (CalculatorTypeEnum type : new CalculatorTypeEnum[] {CalculatorTypeEnum.BALANCE, CalculatorTypeEnum.RATE}) {
            Map<String, Object> column = new LinkedHashMap<>();
            column.put("fieldName", type.getNumber());
            column.put("fieldCaption", type.getAlias());
            columns.add(column);
        }
        return columns;
    }
}
