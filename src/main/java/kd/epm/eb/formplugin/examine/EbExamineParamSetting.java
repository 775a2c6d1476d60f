/*
 * Runs a dialog that edits three check parameters (a tolerance mode "failoverway", a tolerance
 * value "failoverval" and a remark color) and hands them back to the opening form. Starting values
 * arrive as custom show parameters. The color is edited in a custom control: invokeCustom sends it
 * HTML for a color picker plus a model, and the control answers through customEvent. OK asks the
 * control for its current model. The "btnok" branch of customEvent then packs all three values
 * into a map, returns it to the parent as Base64 and closes. Changing the mode clears the value
 * and rebuilds its field with a new allowed range.
 */
package kd.epm.eb.formplugin.examine;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.control.FieldAp;
import kd.epm.eb.common.pojo.CommonComponentModelPojo;
import kd.epm.eb.common.pojo.ElementPojo;
import kd.epm.eb.common.pojo.StylePojo;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.base.ElementUtils;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.rulemanage.RuleJsUtils;

public class EbExamineParamSetting extends AbstractFormPlugin implements Serializable {

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok", "btncancel");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // Each custom parameter is optional and applied only when present. The mode is set and its
        // field range rebuilt before the incoming value is assigned.
        String failoverway = (String) getView().getFormShowParameter().getCustomParam("failoverway");
        if (StringUtils.isNotEmpty(failoverway)) {
            getModel().setValue("failoverway", failoverway);
            updateFailoverVal(failoverway);
        }
        BigDecimal failoverval = (BigDecimal) getView().getFormShowParameter().getCustomParam("failoverval");
        if (failoverval != null) {
            getModel().setValue("failoverval", failoverval);
        }
        String remarkcolor = (String) getView().getFormShowParameter().getCustomParam("remarkcolor");
        if (StringUtils.isNotEmpty(remarkcolor)) {
            getModel().setValue("remarkcolor", remarkcolor);
        }

        // The same flag drives two things: it dims and locks the color picker inside invokeCustom,
        // and it disables the whole "contentpanel" container.
        Boolean isViewStatus = (Boolean) getView().getFormShowParameter().getCustomParam("isViewStatus");

        // The control is always initialised, even with an empty color, so the picker starts from
        // whatever color was passed in.
        this.invokeCustom(remarkcolor, isViewStatus);
        if (isViewStatus) {
            getView().setEnable(false,"contentpanel");
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        switch (key) {
            // OK does not close the dialog here. It asks the control to run "saveModelPojo" and
            // reply with the event name "btnok", so the values are returned only in the "btnok"
            // branch of customEvent, once the control has sent back its current color.
            case "btnok":
                //添加点击事件，自定义控件进行保存。
                RuleJsUtils.invokeCustom((CustomControl) getView().getControl("customcontrolap_color"), "saveModelPojo", null, "btnok");
                break;
                default:
                    break;
        }

    }

    @SuppressWarnings("unchecked")
    public void invokeCustom(String color, Boolean isViewStatus) {
        //自定义控件模型
        //自定义控件调用js方法，将模型传给js，传到共享构件绑定属性
        //构建js模型
        String htmlString = LambdaUtils.get(() -> {
            List<ElementPojo> elementPojoList = new ArrayList<>(16);
            ElementPojo zeroElementPojo = LambdaUtils.get(() -> {
                ElementPojo elementPojo = ElementUtils.createDivElementPojo();
                elementPojo.setClassStringList(com.google.common.collect.Lists.newArrayList("block"));
                elementPojoList.add(elementPojo);
                return elementPojo;
            });
            ElementPojo colorElementPojo = LambdaUtils.get(() -> {
                ElementPojo elementPojo = ElementUtils.create("el-color-picker");
                final Map<String, String> attributeMap = new LinkedHashMap<>();
                attributeMap.put("v-model", "commonComponentModelPojo.prefabricatedValueString");
                elementPojo.setAttributeMap(attributeMap);
                final StylePojo stylePojo = new StylePojo();
                // In view mode the picker stays visible but is faded to opacity 0.6, and pointer
                // events are turned off so it cannot be clicked.
                if (isViewStatus)
                {
                    stylePojo.setOpacityString("0.6");
                    stylePojo.setPointerEventsString("none");
                }
                stylePojo.setWidthString("40px");
                stylePojo.setHeightString("20px");
                elementPojo.setStylePojo(stylePojo);
                // The parent link nests the picker inside the "block" div when the list is
                // rendered by getString.
                elementPojo.setParentElementPojo(zeroElementPojo);
                elementPojoList.add(elementPojo);
                return elementPojo;
            });
            return ElementUtils.getString(elementPojoList, false);
        });
        //数据模型
        CommonComponentModelPojo colorCommonComponentModelPojo = new CommonComponentModelPojo();
        colorCommonComponentModelPojo.setInsideHtmlString(htmlString);
        colorCommonComponentModelPojo.setPrefabricatedValueString(color);
        StylePojo colorRootStylePojo = new StylePojo();
        colorCommonComponentModelPojo.setRootStylePojo(colorRootStylePojo);
        RuleJsUtils.invokeCustom((CustomControl) getView().getControl("customcontrolap_color"), "updateModelPojo", JsonUtils.getWithoutNullJsonString(colorCommonComponentModelPojo), "saveModelPojo");

    }



    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String propKey = e.getProperty().getName();
        // Only the first entry of the change set is read.
        Object newVal = e.getChangeSet()[0].getNewValue();
        switch (propKey) {
            case "failoverway":
                // The value is cleared because the allowed range depends on the mode. For example,
                // 5 is valid under mode "A" but outside [0,1] for any other mode.
                getModel().setValue("failoverval", null);
                updateFailoverVal(newVal);
                break;
            default:
                break;
        }
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String actionName = e.getEventName();
        switch (actionName) {
            // The event arguments are JSON holding a "commonComponentModelPojo" object. Only its
            // prefabricated value (the picked color) is copied into "remarkcolor".
            case "saveModelPojo":{
                String eventArgsString = e.getEventArgs();
                //JsonNode格式
                JsonNode jsonNode = JsonUtils.readTree(eventArgsString);
                //模型对象
                CommonComponentModelPojo modelPojo = JsonUtils.readValue(jsonNode.get("commonComponentModelPojo"), CommonComponentModelPojo.class);
                getModel().setValue("remarkcolor",modelPojo.getPrefabricatedValueString());
                break;
            }
            // Copies the color first so that the "remarkcolor" read below holds the control's
            // latest value, then collects all three fields from the model.
            case "btnok":{
                String eventArgsString = e.getEventArgs();
                //JsonNode格式
                JsonNode jsonNode = JsonUtils.readTree(eventArgsString);
                //模型对象
                CommonComponentModelPojo modelPojo = JsonUtils.readValue(jsonNode.get("commonComponentModelPojo"), CommonComponentModelPojo.class);
                getModel().setValue("remarkcolor",modelPojo.getPrefabricatedValueString());
                Map<String, Object> backData = new HashMap<>(16);

                BigDecimal failoverval = (BigDecimal) getModel().getValue("failoverval");
                String failoverway = (String) getModel().getValue("failoverway");
                String remarkcolor = (String) getModel().getValue("remarkcolor");
                backData.put("failoverval", failoverval);
                backData.put("failoverway", failoverway);
                backData.put("remarkcolor", remarkcolor);

                // The parent receives a Base64 string, not a map. It must deserialise it to get
                // the keys failoverval, failoverway and remarkcolor.
                getView().returnDataToParent(SerializationUtils.serializeToBase64(backData));
                getView().close();
                break;
            }
            default:
                break;

        }
    }



    /**
     * Replaces the view's "failoverval" control with freshly built metadata: required, 10 decimal
     * places, zero shown. Mode "A" allows [0,9999999] and any other mode allows [0,1]. For
     * example, 250 is accepted under "A", while otherwise only values such as 0.05 fit.
     */
    private void updateFailoverVal(Object newVal) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setKey("failoverval");
        fieldAp.setName(new LocaleString(ResManager.loadKDString("容差值", "EbExamineEditPlugin_0", "epm-eb-formplugin", new Object[0])));
        DecimalField field = new DecimalField();
        field.setKey("failoverval");
        fieldAp.setField(field);
        field.setMustInput(true);
        field.setScale(10);
        field.setZeroShow(true);
        if (newVal.equals("A")) {
            field.setDataScope("[0,9999999]");
        } else {
            field.setDataScope("[0,1]");
        }
        getView().updateControlMetadata(fieldAp.getKey(), fieldAp.createControl());
    }
}
