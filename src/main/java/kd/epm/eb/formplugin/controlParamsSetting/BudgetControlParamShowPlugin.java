/*
 * Backs the budget-control rule parameters page under app id "bgc". The model F7 is narrowed to
 * the user's permitted models, and the picker is told to skip its default filter. Saved JSON fills
 * two reduction switches, a balance-check precision and an optional org-unit lock. Fixed defaults
 * apply when nothing is saved. The lock field is touched only when the form actually contains that
 * control.
 */
package kd.epm.eb.formplugin.controlParamsSetting;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.model.permission.MemberPermHelper;

/**
 * 预算控制规则参数
 */
public class BudgetControlParamShowPlugin extends AbstractParamShowPlugin implements BeforeF7SelectListener {

 

	private static final String REDUCE_REDISTRIBUTE = "reduce_redistribute";
	private static final String REDUCE_ADJUST = "reduce_adjust";
	private static final String LOCK_ORGUNIT = "lock_orgunit";
	private static final String BALANCE_CHECK_PRECISION = "balancecheckprecision";//预算汇总误差阀值精度


	@Override
	public void initialize() {
		super.initialize();
		getView().getFormShowParameter().setAppId("bgc");
	}

	
	@Override
	public void registerListener(EventObject e){
		super.registerListener(e);
		BasedataEdit dataEdit = getControl("model");
		if (dataEdit != null) {
			dataEdit.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String key = e.getProperty().getName();
		switch (key){
		case "model":
			List<QFilter> customQFilters = e.getCustomQFilters();
			// The no-argument permission call supplies the model ids; they become an "id in"
			// filter on the picker.
			Set<Long> manageModelIds = MemberPermHelper.getLimitedModelListByUser();
			customQFilters.add(new QFilter("id","in", manageModelIds));
			// The custom parameter tells the opened picker not to add its default filter, leaving
			// only the filter added above.
			e.getFormShowParameter().setCustomParam("noNeedDefaultQFilter", "true");  //标记一下 不需要默认的过滤了
			break;
		default:
			break;
		}
	}
	
	
	//设置默认值
	@Override
	protected void setDefaultValue() {
		String paramJson = getParamSettings();

		// 界面上可能没有实体锁定参数控件
		boolean hasLockOrg = getControl(LOCK_ORGUNIT) != null;
		if(StringUtils.isEmpty(paramJson)){
			// With no saved JSON, both switches default to false and the precision defaults to the
			// string "-1".
			getModel().setValue(REDUCE_REDISTRIBUTE, false);
			getModel().setValue(REDUCE_ADJUST, false);
			getModel().setValue(BALANCE_CHECK_PRECISION, "-1");
			if(hasLockOrg){
				getModel().setValue(LOCK_ORGUNIT, false);
			}
		}else {
			Map paramMap = SerializationUtils.fromJsonString(paramJson,Map.class);

			// Stored values are copied directly, so a missing key sets the field to null.
			getModel().setValue(REDUCE_REDISTRIBUTE, paramMap.get(REDUCE_REDISTRIBUTE));
			getModel().setValue(REDUCE_ADJUST, paramMap.get(REDUCE_ADJUST));

			// Only the precision has a fallback: JSON lacking "balancecheckprecision" still yields
			// "-1".
			Object balanceCheckPrecision = paramMap.get(BALANCE_CHECK_PRECISION) == null ? "-1" : paramMap.get(BALANCE_CHECK_PRECISION);
			getModel().setValue(BALANCE_CHECK_PRECISION, balanceCheckPrecision);
			if(hasLockOrg) {
				// Reading the lock value is guarded too, so forms without the control are never
				// written to.
				getModel().setValue(LOCK_ORGUNIT, paramMap.get(LOCK_ORGUNIT));
			}
		}
	}
 


}
