/*
 * Dialog plugin that edits the control settings (controldim, controlrange, controltype) of the
 * eb_mainsubmodel_base record whose number arrives as the shownumber custom parameter. When the
 * form is created it fills the controltype combo from the model's dimensions and loads the stored
 * record. It shows controlrange only while control is on, and controltype only when the range is
 * "2"; propertyChanged keeps that same rule while the user edits. Clicking btnok validates the
 * input, rewrites that record, returns true to the parent and closes. Both the model id and the
 * show number are read from the form's custom parameters, so the caller has to pass them.
 */
package kd.epm.eb.formplugin.sonmodel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;

import org.apache.commons.collections4.CollectionUtils;

public class BgmdMainSubDimControlPlugin extends AbstractFormPlugin implements ClickListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only btnok is registered, so click reacts to no other key.
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Without a shownumber nothing is loaded and no visibility is changed.
        String shownumber = this.getModelShowNumber();
        if (StringUtils.isNotEmpty(shownumber)) {
            // Populated before the stored value is written to controltype further down.
            initControlType();
            QFilter qFilter = new QFilter("number","=", shownumber);
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("eb_mainsubmodel_base",
                    "controldim,controltype,controlrange",
                    qFilter.toArray());
            // Both fields start hidden and stay hidden when no record matches or when control is
            // off.
            getView().setVisible(false,"controltype","controlrange");
            if (dynamicObject!=null){
                if (dynamicObject.getBoolean("controldim")){
                    getModel().setValue("controldim",true);
                    String controlrange = dynamicObject.getString("controlrange");
                    // controltype is shown only for range "2", the same rule propertyChanged
                    // applies.
                    getView().setVisible("2".equals(controlrange),"controltype");
                    getView().setVisible(true,"controlrange");
                }
                else{
                    getModel().setValue("controldim",false);
                }
                String controlrange = dynamicObject.getString("controlrange");
                // An empty stored range leaves the field's current value untouched.
                if (StringUtils.isNotEmpty(controlrange)){
                    getModel().setValue("controlrange",controlrange);
                }
                getModel().setValue("controltype",dynamicObject.getString("controltype"));
            }
        }

    }

    private void initControlType() {
        Long modelId = this.getModelId();
        // A model id of 0 leaves the combo with whatever items it already had.
        if (modelId == 0L) {
            return;
        } else {
            QFilter qFilter = new QFilter("model","=", modelId);
            // 维度顺序
            DynamicObjectCollection dimensions = QueryServiceHelper.query("epm_dimension", "number,name", qFilter.toArray(), "dseq");
            if (CollectionUtils.isNotEmpty(dimensions)) {
                List<ComboItem> items = new ArrayList(16);
                for (DynamicObject dimension : dimensions) {
                    String number = dimension.getString("number");
                    // Keeps every dimension whose number is not a system dimension, plus Entity
                    // and Account; no other system dimension is offered.
                    if(SysDimensionEnum.getEnumByNumber(number) == null || StringUtils.equals(number,SysDimensionEnum.Entity.getNumber()) || StringUtils.equals(number,SysDimensionEnum.Account.getNumber()) ){
                        ComboItem comboItem = new ComboItem();
                        comboItem.setCaption(new LocaleString(dimension.getString("name")));
                        comboItem.setValue(number);
                        items.add(comboItem);
                    }
                }
                ComboEdit comboEdit = this.getControl("controltype");
                comboEdit.setComboItems(items);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "btnok":
                Boolean controldim = (Boolean)getModel().getValue("controldim");
                String controltype = (String) getModel().getValue("controltype");
                String controlrange = (String) getModel().getValue("controlrange");
                // 管控维度仅在勾选管控且管控范围为2时显示，此时必填
                if (controldim && "2".equals(controlrange)) {
                    if (StringUtils.isEmpty(controltype)){
                        throw new KDBizException(ResManager.loadKDString("请按要求填写必填项","MainSubModel_14","epm-eb-formplugin"));
                    }
                    // The value is a comma-separated list that may hold empty pieces; for example
                    // "," splits into nothing, so at least one non-empty piece is required.
                    String[] split = controltype.split(",");
                    boolean flag =false;
                    for (String s : split) {
                        if (StringUtils.isNotEmpty(s)){
                             flag =true;
                             break;
                        }
                    }
                    if (!flag){
                        throw new KDBizException(ResManager.loadKDString("请按要求填写必填项","MainSubModel_14","epm-eb-formplugin"));

                    }
                }
                QFilter qFilter = new QFilter("number","=",getModelShowNumber());
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("eb_mainsubmodel_base",
                        "id,controldim,controltype, controlrange", qFilter.toArray());
                // If no record matches the show number, nothing is saved and the dialog stays
                // open.
                if (dynamicObject!=null){
                    dynamicObject.set("controldim",controldim);
                    if (controldim){
                        dynamicObject.set("controlrange",controlrange);
                        //子模型选择的维度
                        String controlType =controltype == null || controltype.length() < 2 ? "" : controltype.substring(1,controltype.length()-1);
                        // For range "1" the user's choice is replaced by every dimension number of
                        // this model with syncstatus 1 to 4, together with all dimensions of its
                        // parent model.
                        if ("1".equals(controlrange)){
                            QFilter dimFilter = new QFilter("model.shownumber","=", this.getModelShowNumber());
                            dimFilter.and("syncstatus","in",new Object[]{"1","2","3","4"});
                           DynamicObjectCollection subModelDims = QueryServiceHelper.query("epm_dimension",
                                    "number", dimFilter.toArray()); //本模型维度

                            DynamicObject query = QueryServiceHelper.queryOne("epm_model",
                                    "parentnumber",
                                    new QFilter[]{new QFilter("shownumber","=",this.getModelShowNumber())});
                            // The parent is found by this model's shownumber, and its parentnumber
                            // is then used as the shownumber filter for the parent's dimensions.
                            String mainModelNum = query.getString("parentnumber");
                             dimFilter = new QFilter("model.shownumber","=", mainModelNum); //主模型numberId
                            DynamicObjectCollection mainModelDims = QueryServiceHelper.query("epm_dimension",
                                    "number", dimFilter.toArray()); //主模型维度
                            //加主模型 自己创的维度可联动
                            Set<String> controlNums =new HashSet<>(16);
                            mainModelDims.addAll(subModelDims);
                            for (DynamicObject mainModelDim : mainModelDims) {
                                controlNums.add(mainModelDim.getString("number"));
                            }
                          // If neither query returns a dimension, the stripped user selection is
                          // kept.
                          if (CollectionUtils.isNotEmpty(controlNums)){
                              controlType =String.join(",",controlNums);
                          }
                        }
                        dynamicObject.set("controltype",controlType);
                    }else {
                        // With control off, both branches store "2", so an unchecked record always
                        // ends with range "2" and no dimensions.
                        dynamicObject.set("controltype","");
                        if (!"2".equals(controlrange)){
                            dynamicObject.set("controlrange","2");
                        }else {
                            dynamicObject.set("controlrange",controlrange);
                        }
                    }
                    SaveServiceHelper.update(dynamicObject);
                    // true tells the opening form that the settings were saved.
                    this.getView().returnDataToParent(true);
                    this.getView().close();
                }

                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "controldim":
                Boolean newValue = (Boolean) e.getChangeSet()[0].getNewValue();
                // Turning control on shows the range and reapplies the range "2" rule to
                // controltype, using the range value already in the model.
                if (newValue){
                    getView().setVisible(true,"controlrange");
                    Object controlrange = getModel().getValue("controlrange");
                    getView().setVisible("2".equals(controlrange),"controltype");
                }
                else {
                    getView().setVisible(false,"controltype","controlrange");
                }
                break;
            case "controlrange":
                String controlrange  = (String) e.getChangeSet()[0].getNewValue();
                getView().setVisible("2".equals(controlrange),"controltype");
                break;
        }
    }

    @Override
    public Long getModelId() {
        // The model id comes from the custom parameter under KEY_MODEL_ID, converted with
        // IDUtils.toLong.
        return IDUtils.toLong(this.getView().getFormShowParameter().getCustomParam(KEY_MODEL_ID));
    }
   private String getModelShowNumber(){
       return (String) this.getView().getFormShowParameter().getCustomParam("shownumber");
    }
}
