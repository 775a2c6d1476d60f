/*
 * Base for the step pages of an analysis-report function wizard. Each step fetches the Function
 * object from the parent page's AnalyseReportFunctionPlugin on first use, reads its own step data
 * under the key a subclass supplies, and locks itself when opened with an isView parameter. It
 * also builds query filters that scope lookups to the function's model and business model, and
 * optionally to the dimensions chosen in the member-filter step.
 */
package kd.epm.eb.formplugin.analysereport.function;

import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.business.dataperm.EbMembPerm;
import kd.epm.eb.common.analysereport.constants.FunctionStepEnum;
import kd.epm.eb.common.analysereport.pojo.functions.Function;
import kd.epm.eb.common.analysereport.pojo.functions.steps.FunctionStepData;
import kd.epm.eb.common.analysereport.pojo.functions.steps.MemberFilter;
import kd.epm.eb.common.analysereport.pojo.functions.steps.MemberRange;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.utils.CommonMethod;
import kd.epm.eb.common.utils.CommonServiceHelper;

public abstract class AbstractStepPlugin extends AbstractFormPlugin
		implements CommonMethod, BeforeF7SelectListener, EbMembPerm {

	/**
	 * Fetched from the parent page on first use and then reused, so every later read goes to the
	 * same Function instance.
	 */
	private Function functionData;

	@Override
	public void afterCreateNewData(EventObject e) {
		loadStepData();
	}

	@Override
	public void afterBindData(EventObject e) {
		// 查看态，锁定所有的界面
		if (notEmpty(getCustomFormParam("isView"))) {
			lock4View();
		}
	}
	
	/**
	 * 查看态，锁定
	 */
	public abstract void lock4View();

	/**
	 * 切换step的时候，加载
	 */
	public abstract void loadStepData();

	protected abstract String getStepKey();

	/**
	 * 保存之前更新步骤的数据
	 */
	public abstract FunctionStepData selectStepData();

	protected <T extends FunctionStepData> T getStepDataFromCache() {
		String stepKey = getStepKey();
		Function functionObj = getFunctionObj();
		// Unchecked cast: the caller's target type must match the class stored under this step
		// key, or a ClassCastException surfaces where the result is assigned.
		return (T) functionObj.getStepData(stepKey);
	}

	protected Function getFunctionObj() {
		if (functionData == null) {
			AnalyseReportFunctionPlugin functionPagePlugin = getFunctionPagePlugin();
			functionData = functionPagePlugin.getOrCacheFunctionData(null);
		}
		return functionData;
	}

	private AnalyseReportFunctionPlugin getFunctionPagePlugin() {
		// The parent view must host an AnalyseReportFunctionPlugin; otherwise every Function-based
		// accessor here fails with a KDBizException.
		AnalyseReportFunctionPlugin functionPagePlugin = CommonServiceHelper.getFormPlugin(getView().getParentView(),
				AnalyseReportFunctionPlugin.class);
		if (functionPagePlugin == null) {
			throw new KDBizException("function page error");
		}
		return functionPagePlugin;
	}

	public Long getModelId() {
		Function functionObj = getFunctionObj();
		return functionObj.getModelId();
	}

	protected Long getBizModelId() {
		Function functionObj = getFunctionObj();
		return functionObj.getBusModelId();
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		// 提供默认实现
	}

	protected void addBaseFilter(List<QFilter> qFilters) {
		QFilter qModel = new QFilter("model", "=", getModelId());
		QFilter qBizModel = new QFilter("bizmodel", "=", getBizModelId());
		qFilters.add(qModel);
		qFilters.add(qBizModel);
	}

	protected void addDimGroupFilter(List<QFilter> qFilters, int funcDimType) {
		addBaseFilter(qFilters);
		// Type 1 matches exactly the referenced dimension list, and type 3 also accepts an empty
		// list. Any other value, such as 2 from the boolean overload, matches only the empty
		// string.
		boolean needFuncDimFilter = (funcDimType == 1 || funcDimType == 3);
		Set<String> refFunctionDimNums = getRefFunctionDimNums();
		StringBuilder sb = new StringBuilder();
		if (refFunctionDimNums != null && needFuncDimFilter) {
			IModelCacheHelper iModelCacheHelper = getIModelCacheHelper();
			Long bizModelId = getBizModelId();
			List<Dimension> dimensionList = iModelCacheHelper.getDimensionListByBusModel(bizModelId);
			// The list follows the business model's dimension order, not the set's order. For
			// example, with {Entity, Account} and Account listed first in the model, the result is
			// "Account,Entity". This matters because the string is compared by equality.
			dimensionList.forEach(dimension -> {
				if (refFunctionDimNums.contains(dimension.getNumber())) {
					sb.append(dimension.getNumber()).append(',');
				}
			});
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		QFilter qFilter = new QFilter("reffunctiondimnums", "=", sb.toString());
		// If the list is empty, the filter is already equal to "", so the extra or-clause is
		// skipped.
		if (funcDimType == 3 && sb.length() > 0) {
			qFilter.or("reffunctiondimnums", "=", "");
		}
		qFilters.add(qFilter);
	}

	protected void addDimGroupFilter(List<QFilter> qFilters, boolean needFuncDimFilter) {
		// true maps to type 1 and false to type 2.
		addDimGroupFilter(qFilters, needFuncDimFilter ? 1 : 2);
	}

	protected Set<String> getRefFunctionDimNums() {
		MemberFilter stepData = (MemberFilter) getFunctionObj().getStepData(FunctionStepEnum.MEMBERFILTER);
		if (stepData != null) {
			return stepData.getMemberRanges().stream()
					.map(MemberRange::getDimNum)
					.collect(Collectors.toSet());
		}
		// Null when there is no member-filter step, so addDimGroupFilter matches only groups with
		// an empty dimension list.
		return null;
	}

}
