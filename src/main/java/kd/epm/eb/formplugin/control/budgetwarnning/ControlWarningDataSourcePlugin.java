/*
 * Supplies early-warning data for budget control warning schemes and accepts only the
 * bgc_controlwarnningscheme entity. buildFilter turns the configured filter condition into a
 * QFilter list. getData first refuses merged message sending. It then evaluates the schedule's
 * formula expression against each loaded scheme and passes the matching ids, the filters and the
 * warning log id to ControlWarningDataSourceHelper. A null id set means no formula applies; an
 * empty set ends the run with an empty collection.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.earlywarn.formula.EWFormulaHandler;
import kd.bos.service.earlywarn.var.IVariableMode;
import kd.bos.service.earlywarn.var.SourceFieldVariable;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.control.warning.ControlWarningDataSourceHelper;

public class ControlWarningDataSourcePlugin implements IEarlyWarnDataSource {

    private static final Log log = LogFactory.getLog(ControlWarningDataSourcePlugin.class);


    @Override
    public List<QFilter> buildFilter(String entityNumber, FilterCondition filterCondition, EarlyWarnContext earlyWarnContext) {
        // A missing or row-less condition yields an empty list rather than null, so no filtering
        // is applied.
        if(null==filterCondition || filterCondition.getFilterRow()==null || filterCondition.getFilterRow().isEmpty()){
            return new ArrayList<>();
        }

        // An empty entity number is accepted and treated as the scheme entity; any other number is
        // rejected.
        if (!StringUtils.isEmpty(entityNumber) && !"bgc_controlwarnningscheme".equals(entityNumber)) {
            throw new KDBizException(ResManager.loadKDString("预警对象数据源只配置为预警方案(bgc_controlwarnningscheme)", "ControlWarningDataSourcePlugin_1", "epm-eb-formplugin"));
        }

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("bgc_controlwarnningscheme");
        //条件过滤
        FilterBuilder filterBuilder = new FilterBuilder(mainEntityType, filterCondition);
        filterBuilder.buildFilter();
        QFilter filter =filterBuilder.getQFilter();
        // At most one filter is produced, and a null result from the builder leaves the list
        // empty.
        List<QFilter> filters = Lists.newArrayListWithExpectedSize(1);
        if(filter !=null){
            filters.add(filter);
        }

        return filters;
    }

    /**
     * 获取数据
     */
    @Override
    public DynamicObjectCollection getData(String entityNumber, List<QFilter> qFilterList, EarlyWarnContext earlyWarnContext){
        // Null is returned when there is no schedule, which differs from the empty collection
        // returned when the formula matches nothing.
        if(earlyWarnContext ==null || earlyWarnContext.getWarnSchedule()==null){
            return null;
        }
        // Merged sending is refused before any formula work or data loading happens.
        if(earlyWarnContext.getWarnSchedule().getMessageConfig()!=null && earlyWarnContext.getWarnSchedule().getMessageConfig().isMergeSendMessage()){
            throw new KDBizException(ResManager.loadKDString("预算控制预警平台不支持合并消息发送", "ControlWarningDataSourcePlugin_0", "epm-eb-formplugin"));
        }
        Set<Long> formulaIds = getFormulaIds(earlyWarnContext);
        log.info("budget-control-warning-log : formulaIds:"+ JSONUtils.toString(formulaIds));
        //表达式返回空时，不再获取数据
        if(formulaIds!=null && formulaIds.isEmpty()){
            return new DynamicObjectCollection();
        }
        return getDataHelper().getData(earlyWarnContext.getEarlyWarnLogId(), qFilterList, formulaIds);
    }

    /**
     * 数据获取帮助类
     */
    protected ControlWarningDataSourceHelper getDataHelper(){
        return new ControlWarningDataSourceHelper();
    }


    /**
     * 表达式校验
     */
    protected Set<Long> getFormulaIds(EarlyWarnContext earlyWarnContext){
        // Returns null when there is no condition or no expression, and getData treats that
        // differently from an empty set.
        if(earlyWarnContext ==null || earlyWarnContext.getWarnSchedule()==null || earlyWarnContext.getWarnSchedule().getWarnCondition()==null){
            return null;
        }
        if(earlyWarnContext.getWarnSchedule().getWarnCondition().getFormulaCondition() ==null
                || StringUtils.isEmpty(earlyWarnContext.getWarnSchedule().getWarnCondition().getFormulaCondition().getExpression())){
            return null;
        }

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("bgc_controlwarnningscheme");
        EWFormulaHandler formulaHandler = new EWFormulaHandler(earlyWarnContext, (BillEntityType) mainEntityType);
        // Only source-field variables of the formula become columns to load.
        Set<String> formulaFields = addFormulaSourceFields(formulaHandler.getVars());

        //加载表达式来源字段数据
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bgc_controlwarnningscheme", StringUtils.join(formulaFields, ","),null);

        return filterAndFillData(formulaFields, dynamicObjects, formulaHandler);

    }

    /**
     * Evaluates the formula on each row and collects the id of every row where it is true. An
     * empty load gives an empty set, which makes getData return an empty collection.
     */
    private Set<Long> filterAndFillData(Set<String> formulaFields, DynamicObject[] dynamicObjects, EWFormulaHandler formulaHandler) {
        Set<Long> pkList = Sets.newHashSet();
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return pkList;
        }
        Map<String, DynamicProperty> fieldProps = new HashMap<>(formulaFields.size());

        // Properties are resolved once from the first row's type, so every row is read with those
        // same properties.
        IDataEntityType dataEntityType = dynamicObjects[0].getDataEntityType();

        for (String field : formulaFields) {
            DynamicProperty dynamicProperty = getFieldProp(field, dataEntityType);

            fieldProps.put(field, dynamicProperty);
        }
        try {
            for (DynamicObject row : dynamicObjects) {
                // The result is cast to boolean, so a null or non-Boolean value throws. That
                // exception, like any other, is logged and rethrown as a KDBizException asking the
                // user to check the expression.
                if((boolean)formulaHandler.getValue(fieldProps, row)){
                    pkList.add(row.getLong("id"));
                }
            }

        } catch (Exception exp) {
            log.error(exp);
            throw new KDBizException(ResManager.loadKDString("表达式执行出错，请检查表达式。", "DefaultEarlyWarnBillDataSource_0",
                    "bos-earlywarn"));
        }
        return pkList;
    }


    /**
     * Resolves a field path, which may be dotted, to its property. For "org.name", "org" must be a
     * BasedataProp, and "name" is then looked up in its complex type. An empty field or a missing
     * name gives null.
     */
    private DynamicProperty getFieldProp(String field, IDataEntityType dataEntityType) {
        if (StringUtils.isEmpty(field)) {
            return null;
        }
        String[] keys = StringUtil.split(field, ".");

        if (keys.length == 1) {
            IDataEntityProperty prop = dataEntityType.getProperties().get(field);
            return prop == null ? null : (DynamicProperty) prop;
        }

        IDataEntityType propertyType = dataEntityType;
        IDataEntityProperty property = null;

        for (int i = 0; i < keys.length; i++) {
            property = propertyType.getProperties().get(keys[i]);

            if (i == keys.length - 1) {
                break;
            }

            // Only basedata properties can be stepped through; a non-basedata intermediate,
            // including a missing one, ends the walk with null.
            if (property instanceof BasedataProp) {
                propertyType = ((BasedataProp) property).getComplexType();
            } else {
                property = null;
                break;
            }
        }

        return property == null ? null : (DynamicProperty) property;
    }

    private Set<String> addFormulaSourceFields(List<IVariableMode> vars) {
        Set<String> formulaFields = new HashSet<>();

        // Each full property name is added to a set, so repeated uses of one field are loaded
        // once.
        for (IVariableMode var : vars) {
            if (var instanceof SourceFieldVariable) {
                SourceFieldVariable srcField = (SourceFieldVariable) var;
                String fieldName = srcField.getFullPropName();
                formulaFields.add(fieldName);
            }
        }

        return formulaFields;
    }

    /**
     * 列表常用过滤条件字段
     */
    @Override
    public List<Map<String, Object>> getCommonFilterColumns(String s) {
        // The argument is ignored; the columns come from a fresh helper.
        return new ControlWarningDataSourceHelper().getCommonFilterColumns();
    }

    @Override
    public TreeNode getSingleMessageFieldTree(String s) {
        // No message field tree is offered for single messages.
        return null;
    }

    @Override
    public TreeNode getMergeMessageFieldTree(String s) {
        // No tree is offered for merged messages either; getData refuses merged sending anyway.
        return null;
    }


}
