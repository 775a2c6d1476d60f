/*
 * Backs the data-integration settings page under the BGMD app id. It restricts the model F7
 * through PluginUtils and loads one entity-filter switch from saved JSON, defaulting it to false.
 * The static getEntityfilterswitchBoolean reads the same switch outside the form. It does this by
 * fetching the saved parameter map for a model under the BGMD_DATA_INTEGRATION tree code.
 */
package kd.epm.eb.formplugin.controlParamsSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.ParamTreeTypeEnum;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.controlParamsSetting.ControlParamsSettingUtil;
import kd.epm.eb.formplugin.utils.PluginUtils;
import kd.epm.eb.model.permission.MemberPermHelper;

import org.apache.commons.collections4.MapUtils;

/**
 *  数据集成参数设置编辑界面插件
 * */
public class DataIntegrationParamShowPlugin extends AbstractParamShowPlugin implements BeforeF7SelectListener {

	private static final String ENTITY_FILTER_SWITCH = "entityfilterswitch";


	@Override
	public void initialize() {
		super.initialize();
		getView().getFormShowParameter().setAppId(ApplicationTypeEnum.BGMD.getAppnum());
	}


	@Override
	public void registerListener(EventObject e){
		super.registerListener(e);
		BasedataEdit dataEdit = getControl("model");
		if (dataEdit != null) {
			dataEdit.addBeforeF7SelectListener(this);
		}
		// Registers item clicks on the "toolbarap" toolbar; itemClick only hands them to the
		// parent class.
		this.addItemClickListeners(new String[]{"toolbarap"});
	}


	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
	}

	//设置默认值
	@Override
	protected void setDefaultValue() {
		String paramJson = getParamSettings();

		// Starting from an empty map lets the lookup below run without a null check when nothing
		// is saved.
		Map paramMap = Collections.emptyMap();
		if(StringUtils.isNotEmpty(paramJson)){
			paramMap = SerializationUtils.fromJsonString(paramJson,Map.class);
		}
		// A null or absent value writes false; otherwise the stored value must be a Boolean for
		// the cast.
		if(Objects.nonNull(paramMap.get(ENTITY_FILTER_SWITCH))){
			getModel().setValue(ENTITY_FILTER_SWITCH, (Boolean) paramMap.get(ENTITY_FILTER_SWITCH));
		}else{
			getModel().setValue(ENTITY_FILTER_SWITCH, false);
		}
	}


	/**
	 * F7选择之前的动作
	 * @param beforeF7SelectEvent
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String key = beforeF7SelectEvent.getProperty().getName();
		switch (key) {
			case "model":
				// A fresh filter list of capacity 1 is passed for PluginUtils to apply the
				// manager-based model restriction.
				PluginUtils.setModelByManager(beforeF7SelectEvent, new ArrayList<>(1), getView());
				break;
			default:
				break;
		}
	}

	@Override
	public Set<Long> getPermModelList(){
		return MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.BGMD);
	}


	public static boolean getEntityfilterswitchBoolean(Long modelIdLong){
		Map paramMap = ControlParamsSettingUtil.getParamMap(modelIdLong, ParamTreeTypeEnum.BGMD_DATA_INTEGRATION.getCode());
		// Both a null and an empty parameter map yield false, so models with no saved settings
		// read as off.
		if(MapUtils.isEmpty(paramMap)){
			return false;
		}
		// Boolean.TRUE.equals returns true only for an actual Boolean true; null or any other type
		// gives false.
		return Boolean.TRUE.equals(paramMap.get(ENTITY_FILTER_SWITCH));
	}

}
