/*
 * Builds a dialog that lists every metric member of a model, except the root metric, as editable
 * rows of decimal places, report-unit usage, unit and must-input flags, and sends the edited
 * settings back to the parent view. On new data, loadData queries the metrics and sets defaults
 * from each data type. It then lays over them any styles kept in the template model, which is read
 * from the parent's page cache or a custom parameter. afterBindData locks cells the data type
 * cannot use, and propertyChanged keeps the unit column in step with the report-unit flag. On
 * confirm, the rows become MetricCellStyleInfo objects in a Base64-serialized map.
 */
package kd.epm.eb.formplugin.template;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;
import kd.epm.eb.common.utils.MetricUtils;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelJSONUtil;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;

/**
 * 指标样式设置界面
 *
 */
public class BgMetricStyleSettingPlugin extends AbstractFormPlugin {
    /**
     * The same key is read from the parent's page cache first and then from the form's custom
     * parameters.
     */
    private final static String TEMPLATE_MODEL = "TemplateModel";
    /**
     * Holds the template model once it is resolved, so getTemplateModel parses the template JSON
     * at most once for each plugin instance.
     */
    private ITemplateModel templateModel;
    private static final String ENTRYENTITY = "entryentity";
    private final static String CTRLKEY_NUMBER = "number";
    private final static String CTRLKEY_NAME = "name";
    private final static String CTRLKEY_DATATYPE = "datatype";
    private final static String CTRLKEY_DECIMALNUM = "decimalnum";
    private final static String CTRLKEY_COMBO_USERPTUNIT = "combo_userptunit";
    private final static String CTRLKEY_COMBO_UNIT = "combo_unit";
    private final static String CTRLKEY_COMBO_MUSTINPUT = "combo_mustinput";

    /**
     * Combo values for yes and no; booleanToCombValue maps true and false onto these two strings.
     */
    private final static String YES = "1";
    private final static String NO = "2";
    /**
     * Unit combo values; UNIT0 is the value given when a row that supports units is not using the
     * report unit.
     */
    private final static String UNIT0 = "unit0";
    private final static String UNIT2 = "unit2";
    private final static String UNIT3 = "unit3";
    private final static String UNIT4 = "unit4";
    private final static String UNIT6 = "unit6";
    private final static String UNIT8 = "unit8";

    @Override
    public void afterCreateNewData(EventObject e) {
        this.loadData();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btn_confirm", "btn_cancel");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The switch acts only on the confirm key; any other key falls through to default and does
        // nothing.
        String clickKey = ((Control) evt.getSource()).getKey();
        switch (clickKey) {
            case "btn_confirm":
                // 获选项：单元格样式
                Map<String, Object> map = new HashMap<>(16);
                Object defaultShowSetting = this.getModel().getValue("defaultshowsetting");
                if (defaultShowSetting != null) {
                    // The key is put only when a value exists, so the parent may get a map without
                    // defaultShowSetting; a non-numeric value would make parseInt throw.
                    map.put("defaultShowSetting", Integer.parseInt(defaultShowSetting.toString()));
                }
                DynamicObjectCollection entryentity = this.getModel().getEntryEntity(ENTRYENTITY);
                if (entryentity != null) {
                    List<MetricCellStyleInfo> metricCellStyleInfos = new ArrayList<>(16);
                    for (DynamicObject o : entryentity) {
                        MetricCellStyleInfo metricCellStyleInfo = new MetricCellStyleInfo();
                        metricCellStyleInfo.setMetricNumber(o.getString(CTRLKEY_NUMBER));
                        metricCellStyleInfo.setDatatype(o.getInt(CTRLKEY_DATATYPE));
                        // Decimal places are null for rows whose type has no decimal support,
                        // because loadData clears them for those rows.
                        String fm = MetricUtils.decimal2FormatStr((Integer)o.get(CTRLKEY_DECIMALNUM));
                        // Rate metrics get a percent sign after the numeric format, so the stored
                        // format for rates differs from currency and non-monetary ones.
                        if (MetricDataTypeEnum.RATE.getIndex().equals(o.getString(CTRLKEY_DATATYPE))) {
                            fm = fm + "%";
                        }
                        metricCellStyleInfo.setFm(fm);
                        metricCellStyleInfo.setUseRptunit(o.getBoolean(CTRLKEY_COMBO_USERPTUNIT));
                        metricCellStyleInfo.setUnit(o.getString(CTRLKEY_COMBO_UNIT));
                        metricCellStyleInfo.setMustInput(o.getBoolean(CTRLKEY_COMBO_MUSTINPUT));
                        metricCellStyleInfos.add(metricCellStyleInfo);
                    }
                    map.put("metricCellStyleInfos", metricCellStyleInfos);
                }

                // 回传
                this.getView().returnDataToParent(SerializationUtils.serializeToBase64(map));
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Passes the parent's defaultshowsetting parameter straight into the form field, so
        // confirm can send it back.
        this.getModel().setValue("defaultshowsetting", this.getView().getFormShowParameter().getCustomParam("defaultshowsetting"));

        // 参数：模型
        Long modelId = Convert.toLong(this.getView().getFormShowParameter().getCustomParam(KEY_MODEL_ID));

        // 指标数据
        QFilter modelFilter = new QFilter("model", "=", modelId);
        // Leaves out the root node of the metric dimension, so only real metric members become
        // rows.
        QFilter notRootFilter = new QFilter("number", "!=", SysDimensionEnum.Metric.getNumber());
        // Sorting by datatype groups rows of the same type together in the grid.
        DynamicObjectCollection eb_metric = QueryServiceHelper.query("epm_metricmembertree", "id,name,number,datatype,decimalnum", new QFilter[]{modelFilter, notRootFilter}, "datatype");

        // 数据实体
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity(ENTRYENTITY);
        // Removes old rows before rebuilding, so loading again does not duplicate metrics; the
        // collection taken above still gives the row type and takes the new rows.
        this.getModel().deleteEntryData(ENTRYENTITY);
        if (eb_metric != null) {
            // 模板中指标样式
            Map<String, MetricCellStyleInfo> map = this.getMetricStyleMap();

            for (DynamicObject o : eb_metric) {
                String dataType = o.getString("datatype");

                // Each row reuses the metric member's id as its primary key.
                DynamicObject dynamicObject = new DynamicObject(entryentity.getDynamicObjectType(), o.get("id"));
                dynamicObject.set(CTRLKEY_NUMBER, o.getString("number"));
                dynamicObject.set(CTRLKEY_NAME, o.getString("name"));
                dynamicObject.set(CTRLKEY_DATATYPE, dataType);
                // Every row starts with must-input set to no until a template style overrides it.
                dynamicObject.set(CTRLKEY_COMBO_MUSTINPUT, NO);
                if (!this.isSupportDecimal(dataType)) { // 不支持小数位数
                    dynamicObject.set(CTRLKEY_DECIMALNUM, null);
                } else {
                    dynamicObject.set(CTRLKEY_DECIMALNUM, o.getString("decimalnum"));
                }
                // Defaults by type: currency gets report unit yes and no unit, non-monetary gets
                // report unit no and UNIT0, rate gets report unit no and no unit, and any other
                // type gets neither.
                if(!this.isSupportUnit(dataType)){
                    if (MetricDataTypeEnum.RATE.getIndex().equals(dataType)){
                        dynamicObject.set(CTRLKEY_COMBO_USERPTUNIT, NO);
                    }else {
                        dynamicObject.set(CTRLKEY_COMBO_USERPTUNIT, null);
                    }
                    dynamicObject.set(CTRLKEY_COMBO_UNIT, null);
                }else{
                    if(MetricDataTypeEnum.CURRENCY.getIndex().equals(dataType)){
                        dynamicObject.set(CTRLKEY_COMBO_USERPTUNIT, YES);
                    }else{
                        dynamicObject.set(CTRLKEY_COMBO_USERPTUNIT, NO);
                        dynamicObject.set(CTRLKEY_COMBO_UNIT, UNIT0);
                    }
                }

                // A template style is matched by metric number, and only its non-null fields
                // replace the defaults set above.
                MetricCellStyleInfo metricCellStyleInfo = map.get(o.getString("number"));
                if (metricCellStyleInfo != null) {
                    if (metricCellStyleInfo.getFm() != null) {
                        // Turns the stored format string back into a count of decimal places for
                        // the decimalnum cell.
                        dynamicObject.set(CTRLKEY_DECIMALNUM, MetricUtils.formatStr2Decimal(metricCellStyleInfo.getFm()));
                    }
                    if (metricCellStyleInfo.getUseRptunit() != null) {
                        dynamicObject.set(CTRLKEY_COMBO_USERPTUNIT, this.booleanToCombValue(metricCellStyleInfo.getUseRptunit()));
                    }
                    if (metricCellStyleInfo.getUnit() != null) {
                        dynamicObject.set(CTRLKEY_COMBO_UNIT, metricCellStyleInfo.getUnit());
                    }
                    if (metricCellStyleInfo.getMustInput() != null) {
                        dynamicObject.set(CTRLKEY_COMBO_MUSTINPUT, this.booleanToCombValue(metricCellStyleInfo.getMustInput()));
                    }
                }

                // Runs after the template overlay, so a row that uses the report unit never keeps
                // a unit, even if the template stored one.
                if (YES.equals(dynamicObject.getString(CTRLKEY_COMBO_USERPTUNIT))) {
                    dynamicObject.set(CTRLKEY_COMBO_UNIT, null);
                }

                entryentity.add(dynamicObject);
            }
        }
    }

    /**
     * 模板中指标样式
     */
    private Map<String, MetricCellStyleInfo> getMetricStyleMap() {
        // Keyed by metric number; if the template lists one number twice, the later entry replaces
        // the earlier one.
        Map<String, MetricCellStyleInfo> map = new HashMap<>(16);

        // Fills the templateModel field as a side effect, so later calls reuse the parsed model.
        this.templateModel = this.getTemplateModel();
        if (templateModel != null) {
            List<MetricCellStyleInfo> metricCellStyleInfos = templateModel.getMetricCellStyleInfo();
            if (metricCellStyleInfos != null) {
                for (MetricCellStyleInfo metricCellStyleInfo : metricCellStyleInfos) {
                    map.put(metricCellStyleInfo.getMetricNumber(), metricCellStyleInfo);
                }
            }
        }
        return map;
    }

    /**
     * 模板设置
     */
    private ITemplateModel getTemplateModel() {
        // A cached model is returned at once, with no second read of the cache or parameters.
        if (this.templateModel != null) {
            return this.templateModel;
        }
        // Needs a parent view that offers a page cache; the cached template takes priority over
        // the form's custom parameter.
        IPageCache pageCache = this.getView().getParentView().getService(IPageCache.class);
        String template = pageCache.get(TEMPLATE_MODEL);
        if (StringUtils.isEmpty(template)) {
            template = (String) this.getView().getFormShowParameter().getCustomParam(TEMPLATE_MODEL);
        }
        if (StringUtils.isEmpty(template)) {
            // With no template text from either source, an empty FixTemplateModel is used, so only
            // type defaults apply.
            this.templateModel = new FixTemplateModel();
        } else {
            this.templateModel = TemplateModelJSONUtil.parseITemplateModel(template);
        }
        return this.templateModel;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding, so the rows loadData added exist and can be locked by row index.
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity(ENTRYENTITY);
        if (entryentity != null) {
            for (int i = 0; i < entryentity.size(); i++) {
                DynamicObject dynamicObject = entryentity.get(i);
                if (dynamicObject != null) {
                    String dataType = dynamicObject.getString(CTRLKEY_DATATYPE);
                    // Types that support decimals (currency, non-monetary and rate) have
                    // must-input locked; every other type has decimals locked, so must-input stays
                    // editable only for those other types.
                    if (!this.isSupportDecimal(dataType)) { // 不支持小数位数
                        this.getView().setEnable(false, i, CTRLKEY_DECIMALNUM);
                    } else {// 支持小数位数，必需填写置灰
                        this.getView().setEnable(false, i, CTRLKEY_COMBO_MUSTINPUT);
                    }
                    if(!this.isSupportUnit(dataType)){
                        // Rate and any other type outside currency and non-monetary have both unit
                        // columns locked, matching the values loadData gave them.
                        this.getView().setEnable(false, i, CTRLKEY_COMBO_USERPTUNIT, CTRLKEY_COMBO_UNIT);
                    }
                    // A row using the report unit also has its unit cell locked, in line with the
                    // cleared unit set in loadData.
                    if (YES.equals(dynamicObject.getString(CTRLKEY_COMBO_USERPTUNIT))) {
                        this.getView().setEnable(false, i, CTRLKEY_COMBO_UNIT);
                    }
                }
            }
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only the first entry in the change set is read, giving the new value and the row it
        // applies to.
        Object newValue = e.getChangeSet()[0].getNewValue();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        switch (propName) {
            case CTRLKEY_COMBO_USERPTUNIT:
                // Example: switching report unit to yes locks the unit cell and clears it;
                // switching to no unlocks it and resets it to UNIT0.
                boolean isYes = YES.equals(newValue);
                this.getView().setEnable(!isYes, rowIndex, CTRLKEY_COMBO_UNIT);
                this.getModel().setValue(CTRLKEY_COMBO_UNIT, isYes ? null : UNIT0, rowIndex);
                break;
            default:
                break;
        }
    }

    /**
     * 是否支持单位
     */
    private boolean isSupportUnit(String dataType) {
        // Only currency and non-monetary metrics carry a unit.
        return MetricDataTypeEnum.CURRENCY.getIndex().equals(dataType)
                || MetricDataTypeEnum.NONMONETARY.getIndex().equals(dataType);
    }

    /**
     * 是否支持小数位数
     */
    private boolean isSupportDecimal(String dataType) {
        // Rate metrics carry decimal places but no unit, so this set is the unit set plus rate.
        return MetricDataTypeEnum.CURRENCY.getIndex().equals(dataType)
                || MetricDataTypeEnum.NONMONETARY.getIndex().equals(dataType)
                || MetricDataTypeEnum.RATE.getIndex().equals(dataType);
    }

    /**
     * Maps a Boolean from a stored style onto the yes and no combo values, and returns null for
     * null.
     */
    private String booleanToCombValue(Boolean value) {
        if (value != null) {
            return value ? YES : NO;
        }
        return null;
    }


}
