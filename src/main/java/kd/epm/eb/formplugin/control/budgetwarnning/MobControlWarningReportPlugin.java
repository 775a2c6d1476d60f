/*
 * Shows budget-control warning records in a mobile table, with amounts scaled by a unit the user
 * picks. When a new form is created it fills the unit combo and loads the warning rows for the ids
 * in the "warningid" custom parameter. These rows go into a field and, as Base64, into the page
 * cache. When the table asks for its data, a handler built at that moment gets the rows. It turns
 * each row into cells, showing rate columns as percentages and dividing other decimals by the
 * chosen unit when the row's need_unit flag is true. Any property change refreshes the view.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.mcontrol.mobtable.MobTable;
import kd.bos.form.mcontrol.mobtable.MobTablePackageDataHandler;
import kd.bos.form.mcontrol.mobtable.MobTableRowBuilder;
import kd.bos.form.mcontrol.mobtable.MobTableRowData;
import kd.bos.form.mcontrol.mobtable.events.BeforeCreateMobTableColumnsEvent;
import kd.bos.form.mcontrol.mobtable.events.IBeforeCreateMobTableColumnsListener;
import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.enums.DataUnitEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.control.calc.eums.CalculatorTypeEnum;
import kd.epm.eb.control.utils.BgControlUtils;
import kd.epm.eb.control.warning.ControlWarningHelper;

/**
 *  预算管控预警手机端表格插件
 */
public class MobControlWarningReportPlugin extends AbstractMobFormPlugin implements BeforeF7SelectListener,
		IBeforeCreateMobTableColumnsListener {

	private static final Log log = LogFactory.getLog(MobControlWarningReportPlugin.class);
	@Override
	public void initialize() {
		super.initialize();
		MobTable mobtable = this.getControl("mobtableap");
		if (mobtable != null) {
			// The rows are read when the packaging event fires, not at registration, so they come
			// from the field or the page cache as they stand then.
			mobtable.addMobTablePackageDataHandlerListener(event -> event.setMobTablePackageDataHandler(new MobTableDataHandler(getWarnDatas())));
		}
		// Without this registration propertyChanged would not fire, so a unit change would not
		// refresh the view.
		this.getModel().addDataModelChangeListener(this);

	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The combo is filled and set to YUAN before the rows are stored, so comboxunit already
		// holds a valid unit when rows are formatted.
		initUnitCombox();
		setWarnDatas(ControlWarningHelper.queryWarnDatas(getWarningId(), false));
	}

	/**
	 * Offers five unit options in a fixed order and selects YUAN as the default.
	 */
	private void initUnitCombox(){
		ComboEdit cbxunit = this.getControl("comboxunit");
		List<ComboItem> comboItems = new ArrayList<ComboItem>(16);
		comboItems.add(new ComboItem(new LocaleString(DataUnitEnum.YUAN.getName()), DataUnitEnum.YUAN.getNumber()));
		comboItems.add(new ComboItem(new LocaleString(DataUnitEnum.THOUSAND.getName()), DataUnitEnum.THOUSAND.getNumber()));
		comboItems.add(new ComboItem(new LocaleString(DataUnitEnum.TENTHOUSAND.getName()), DataUnitEnum.TENTHOUSAND.getNumber()));
		comboItems.add(new ComboItem(new LocaleString(DataUnitEnum.MILLIONS.getName()), DataUnitEnum.MILLIONS.getNumber()));
		comboItems.add(new ComboItem(new LocaleString(DataUnitEnum.BILLIONS.getName()), DataUnitEnum.BILLIONS.getNumber()));
		cbxunit.setComboItems(comboItems);
		getView().getModel().setValue("comboxunit", DataUnitEnum.YUAN.getNumber());
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Any field change refreshes the whole view, not just a change to the unit combo.
		this.getView().updateView();
	}
	
	/**
	 * 获取预警单号
	 */
	protected Set<Long> getWarningId(){
		// Returns an empty set when the parameter is missing or empty.
		Set<Long> ids = Sets.newHashSet();
		String idStr = getView().getFormShowParameter().getCustomParam("warningid");
		if(StringUtils.isNotEmpty(idStr)){
			// Ids are comma-separated, e.g. "101,102,101" yields {101, 102}, because the set drops
			// the duplicate.
			String[] idArray = idStr.split(",");
			for(String id : idArray){
				ids.add(IDUtils.toLong(id));
			}
		}
		return ids;
	}

	/**
	 * Holds the loaded rows in memory; null means they have not yet been read from the page cache
	 * entry "warnDatas".
	 */
	private List<Map<String,Object>> warnDatas = null;

	private List<Map<String, Object>> getWarnDatas() {
		// If the cache entry is empty this stays null, and the handler then returns no rows.
		if (warnDatas == null){
			String warnDatasStr = getPageCache().get("warnDatas");
			if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(warnDatasStr)) {
				warnDatas = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(warnDatasStr);
			}
		}
		return warnDatas;
	}

	private void setWarnDatas(List<Map<String, Object>> datas) {
		warnDatas = datas;
		// Passing null stores null under the key, so a later read finds nothing to restore.
		getPageCache().put("warnDatas", datas == null ? null : SerializationUtils.serializeToBase64(datas));
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		
		
	}


	@Override
	public void beforeCreateMobTableColumns(BeforeCreateMobTableColumnsEvent event) {
		
	}

	/**
	 * Builds table rows from the list it was given when constructed, reading the current unit from
	 * the model each time.
	 */
	private class MobTableDataHandler extends MobTablePackageDataHandler {
		private List<Map<String,Object>> warnDatas;
		public MobTableDataHandler(List<Map<String,Object>> warnDatas){
			this.warnDatas = warnDatas;
		}
		
		

		@Override
	    public MobTableHandleResult handleData(MobTablePackageDataHandlerArgs args) {
			MobTableHandleResult mobTableHandleResult = new MobTableHandleResult();
	        mobTableHandleResult.setMobTableRowDataList(createMobTableRowDatas(
	  			  args.getMobTableColumns(), warnDatas));
	        return mobTableHandleResult;
		}
		
		public List<MobTableRowData> createMobTableRowDatas(List<MobTableColumn> mobTableColumns,List<Map<String,Object>> warnDatas){
			// Missing rows or missing columns give an empty table rather than an error.
			if(warnDatas == null || warnDatas.isEmpty() || mobTableColumns == null || mobTableColumns.isEmpty()){
				return Lists.newArrayList();
			}
			log.info("budget-control-warning-log : createMobTableRowDatas = " + JSONUtils.toString(warnDatas));
			// A null value becomes the text "null", which matches no unit number, so YUAN stays in
			// effect.
			String unitString =  String.valueOf(getModel().getValue("comboxunit"));
			DataUnitEnum unit = DataUnitEnum.YUAN;
			for(DataUnitEnum du : DataUnitEnum.values()){
				if(du.getNumber().equals(unitString)){
					unit = du;
				}
			}
			// With a unit value of 10000, an amount of 123456 becomes 12.3456 (four places, half
			// up) before formatting.
			BigDecimal unitValue = new BigDecimal(unit.getValue());
			List<MobTableRowData> rowDatas = Lists.newArrayListWithCapacity(warnDatas.size());
			MobTableRowData row = null;
			int rowIndex = 0;
			Format format = BgControlUtils.getDecimalFormatByInternetSet();
			// A rate of 0.1234 is shown as "12.34%".
			DecimalFormat formatRate = new DecimalFormat("#,##0.00%");
			for(Map<String,Object> warnData : warnDatas){
				// Each row starts as a template for its index and is added before its cells are
				// filled.
				row = MobTableRowBuilder.buildTemplateRowData(rowIndex, mobTableColumns);
				rowDatas.add(row);
				for(MobTableColumn col : mobTableColumns){
					// Null or absent values leave the template cell unchanged.
					if(warnData.get(col.getFieldKey()) != null){
						if(warnData.get(col.getFieldKey()) instanceof BigDecimal){
							BigDecimal value = (BigDecimal) warnData.get(col.getFieldKey());
							// Rate columns are matched case-insensitively and are never scaled by
							// the unit.
							if(CalculatorTypeEnum.RATE.getNumber().equalsIgnoreCase(col.getFieldKey()) 
									|| CalculatorTypeEnum.RATE_OLD.getNumber().equalsIgnoreCase(col.getFieldKey())){
								row.setValue(col.getFieldKey(), formatRate.format(value));
							}else{
								if(Boolean.TRUE.equals(warnData.get("need_unit"))){
									value = value.divide(unitValue, 4, RoundingMode.HALF_UP);
								}
								row.setValue(col.getFieldKey(), format.format(value));
							}
						}else{
							// Values that are not BigDecimal are passed through unformatted.
							row.setValue(col.getFieldKey(), warnData.get(col.getFieldKey()));
						}
					}
				}
				// The row index advances once per warning record, so indexes match list positions.
				rowIndex ++;
			}
			return rowDatas;
		}
	}
}
