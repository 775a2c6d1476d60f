/*
 * Backs the warning-rule edit form. The filter grid is bound to the bgc_warningrulecondition
 * entity, each column's comparison types are cut down to a fixed whitelist, the time-plan column
 * is relabelled, and the saved condition is restored from the JSON in the "condition" field. On
 * the save operation the number and name are checked and the grid condition is validated: it must
 * build query filters, each row may hold one value, and that value must be numeric except on
 * time-progress rows. The condition is then serialized to JSON and written back into "condition",
 * so the grid and that field stay in step across load and save.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.epm.eb.common.utils.NumberCheckUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.control.ConditionUtils;
import kd.epm.eb.control.calc.eums.CalculatorTypeEnum;
import kd.epm.eb.control.warning.ControlWarningConstant;
import kd.epm.eb.formplugin.AbstractFormPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.validator.routines.BigDecimalValidator;

/**
 * 预警规则插件
 *
 */
public class ControlWarningRulePlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener {

    private static final String WARNING_SEND_TYPE = "warningsendtype";

    private static final String CONDITION = "condition";

    private static final String FILTER_GRIDAP = "filtergridap";

    /**
     * Ids of the comparison types each filter column may keep; afterBindData removes every other
     * type from the columns.
     */
    private static final List<String> ALLOWED_COMPARE_TYPES=Arrays.asList("67","83","21","36","19","65","37","9");

    /**
     * Maximum length, in characters, of the serialized condition JSON; a longer condition aborts
     * the save.
     */
    private static final int CONDITION_MAX_LENGTH=2000;

    private static final String OPER_SAVE = "save";

    private static final String CACHE_CHRONOLOGICAL_PROGRESS = "cache_chronologicalProgress";


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Sets the grid's source entity before binding, the same entity number that save later
        // passes to ConditionUtils to build filters.
        FilterGrid filterGrid=this.getView().getControl(FILTER_GRIDAP);
        filterGrid.setEntityNumber("bgc_warningrulecondition");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FilterGrid filterGrid=this.getView().getControl(FILTER_GRIDAP);
        /* 获取filterGrid的控件的filterColumns，调整标题和比较类型 */
        List<Map<String, Object>> filterColumns = filterGrid.getFilterColumns();

        // Each column map from getFilterColumns is edited in place: its caption and its
        // compareTypes list.
        for (Map<String, Object> map : filterColumns) {
            String fieldName = (String) map.get("fieldName");
            /* 时间进度字段显示比率的别名 */
            if ("rate.time_plan".equals(fieldName)) {
                ILocaleString name=new LocaleString(CalculatorTypeEnum.RATE.getAlias());
                map.put("fieldCaption", name.getLocaleValue());
            }

            // Entries may be CompareTypeDto objects or LinkedHashMap objects with an "id" key, and
            // both forms are handled; an entry of any other kind keeps result false and stays in
            // the list.
            ArrayList arrayList = (ArrayList)map.get("compareTypes");
            //只保留允许的比较类型
            arrayList.removeIf(k->{
                boolean result = false;
                if(k instanceof CompareTypeDto){
                    result = !ALLOWED_COMPARE_TYPES.contains(((CompareTypeDto)k).getId());
                }else if(k instanceof LinkedHashMap){
                    result = !ALLOWED_COMPARE_TYPES.contains(((LinkedHashMap) k).get("id"));
                }
                return result;
            });

        }
        // A null field value becomes "", which takes the branch that clears the rows.
        String filterObj = this.getModel().getValue(CONDITION) == null ? "": this.getModel().getValue(CONDITION).toString();
        FilterCondition filterCondition=null;
        if(StringUtils.isNotEmpty(filterObj)){
            filterCondition = SerializationUtils.fromJsonString(filterObj, FilterCondition.class);
        }else {
            // 没有已保存的条件时，清空过滤行
            if(filterGrid.getFilterGridState()!=null && filterGrid.getFilterGridState().getFilterCondition() !=null
                    && CollectionUtils.isNotEmpty( filterGrid.getFilterGridState().getFilterCondition().getFilterRow())){
                filterCondition = filterGrid.getFilterGridState().getFilterCondition();
                filterCondition.getFilterRow().clear();
            }
        }
        filterGrid.SetValue(filterCondition);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // Only the save operation is checked here; other operations pass through untouched.
        if(OPER_SAVE.equals(operate.getOperateKey())){
            // Failing validate only flags the cancel; the checks below still run and can still
            // throw.
            if (!validate()) {
                args.setCancel(true);
            }
            // The rule message from checkNumberRule, when not empty, aborts the save as a business
            // exception.
            String tips = NumberCheckUtils.checkNumberRule(getModel().getValue("number").toString());
            if (StringUtils.isNotEmpty(tips)) {
                throw new KDBizException(tips);
            }
            FilterGrid filterGrid=this.getView().getControl(FILTER_GRIDAP);

            //验证是否填写过滤条件
            FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
            FilterCondition filterCondition = filterGridState.getFilterCondition();
            String condition=null;
            // With no grid condition, condition stays null and the "condition" field is cleared
            // below.
            if (filterCondition != null) {
                //校验条件是否有效
                FilterBuilder filterBuilder = ConditionUtils.get().getFilterBuilder("bgc_warningrulecondition", filterCondition);
                // A condition that yields no query filters counts as empty and stops the save.
                if (filterBuilder == null || CollectionUtils.isEmpty(filterBuilder.getQFilters())) {
                    throw new KDBizException(ResManager.loadKDString("预警规则条件不能为空", "ControlWarningRulePlugin_5", "epm-eb-formplugin", new Object[0]));
                }
                // All row errors are collected first, then reported together, one per line.
                List<String> errorRateMessages = checkFilterCondition(filterCondition);
                if (CollectionUtils.isNotEmpty(errorRateMessages)) {
                    throw new KDBizException(StringUtils.join(errorRateMessages, "\r\n"));
                }
                condition=SerializationUtils.toJsonString(filterCondition);
                if (condition.length() > CONDITION_MAX_LENGTH) {
                    throw new KDBizException(ResManager.loadKDString("预警规则条件超出限制长度，请重新设置", "ControlWarningRulePlugin_2", "epm-eb-formplugin", new Object[0]));
                }
            }
            // Runs whether or not a condition exists, so the field always mirrors the grid at save
            // time.
            this.getModel().setValue(CONDITION,condition);
        }
    }

    /**
     * 校验筛选条件是否合法
     * @param filterCondition 过滤条件
     * @return 异常提示
     */
    private List<String> checkFilterCondition(FilterCondition filterCondition) {
        // Returns one message per bad row, with 1-based row numbers; a null or empty condition
        // gives an empty list. For example, a second row (i = 1) on field "balance" with the value
        // "abc" yields the numeric-only message for row 2, naming the BALANCE alias.
        List<String> errorRateMessages = new ArrayList<>(16);
        if (filterCondition == null || CollectionUtils.isEmpty(filterCondition.getFilterRow())) {
            return errorRateMessages;
        }
        for (int i = 0; i < filterCondition.getFilterRow().size(); i++) {
            SimpleFilterRow simpleFilterRow = filterCondition.getFilterRow().get(i);
            if (simpleFilterRow == null) {
                continue;
            }
            List<FilterValue> values = simpleFilterRow.getValue();
            String filterName = getConditionFilterName(simpleFilterRow);
            // 选时间进度时，不需要校验数值
            boolean isChronologicalProgress=false;
            // A row counts as time progress if any of its base-data ids equals TIME_PLAN_ID. Both
            // sides are compared as strings, so numeric and text ids still match.
            List<FilterValue> baseDataIds = simpleFilterRow.getBaseDataIds();
            if(CollectionUtils.isNotEmpty(baseDataIds)){
                for (FilterValue baseDataId :baseDataIds ) {
                    if(String.valueOf(baseDataId.getValue()).equals(String.valueOf(ControlWarningConstant.TIME_PLAN_ID))){
                        isChronologicalProgress=true;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(values)) {
                // More than one value in a row is reported with the comma message, so a valid row
                // carries at most one value.
                if (values.size() > 1) {
                    errorRateMessages.add(ResManager.loadResFormat("第%1行%2录入的值不允许包含英文逗号", "ControlWarningRulePlugin_4", "epm-eb-formplugin", new Object[]{i + 1, filterName}));
                } else if (values.get(0).getValue() != null) {
                    String inputValue = values.get(0).getValue().toString();
                    // Empty input passes, and time-progress rows skip the numeric check. Any other
                    // value must parse as a BigDecimal: "12.5" passes, "12%" fails.
                    if (StringUtils.isNotEmpty(inputValue) && !isChronologicalProgress &&!BigDecimalValidator.getInstance().isValid(inputValue)) {
                        errorRateMessages.add(ResManager.loadResFormat(
                                "第%1行%2的值只允许录入数值", "ControlWarningRulePlugin_3",
                                "epm-eb-formplugin", new Object[]{i + 1, filterName}));
                    }
                }
            }
        }
        return errorRateMessages;
    }
    /**
     * Maps the known calculator field names to their display aliases for error messages; any other
     * field name is returned unchanged.
     */
    private String getConditionFilterName(SimpleFilterRow simpleFilterRow) {
        if (simpleFilterRow == null) {
            return "";
        }
        String fieldName = simpleFilterRow.getFieldName();
        switch (fieldName) {
            case "balance":
                fieldName = CalculatorTypeEnum.BALANCE.getAlias();
                break;
            case "actual":
                fieldName = CalculatorTypeEnum.ACTUAL.getAlias();
                break;
            case "occupation":
                fieldName = CalculatorTypeEnum.OCCUPATION.getAlias();
                break;
            case "execute":
                fieldName = CalculatorTypeEnum.EXECUTE.getAlias();
                break;
            case "rate.time_plan":
                fieldName = CalculatorTypeEnum.RATE.getAlias();
                break;
            default:
                break;
        }
        return fieldName;
    }

    /**
     * Checks run only when number is non-null, and at most one tip is shown. The Chinese-character
     * test comes first, then the blank test: number is trimmed before it, name is tested as is.
     */
    private boolean validate(){
        boolean result = true ;
        IDataModel model = this.getModel();
        Object value = model.getValue("number");
        Object name = model.getValue("name");
        //code 不可为中文
        if (Objects.nonNull(value)){
            if (value.toString().matches(".*[\u4e00-\u9fa5].*")){
                result = false ;
                getView().showTipNotification(ResManager.loadKDString("编码不能输入中文", "ControlWarningRulePlugin_0",
                        "epm-eb-formplugin", new Object[0]));
            }else if (StringUtils.isEmpty(value.toString().trim()) || StringUtils.isEmpty(name.toString())) {
                result = false;
                getView().showTipNotification(ResManager.loadKDString("编码或名称不能仅输入空格", "ControlWarningRulePlugin_1",
                        "epm-eb-formplugin", new Object[0]));
            }
        }

        return result;
    }

    public boolean triggerPropChange() {
        return true;
    }

}
