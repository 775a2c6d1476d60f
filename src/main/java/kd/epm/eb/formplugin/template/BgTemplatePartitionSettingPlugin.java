package kd.epm.eb.formplugin.template;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelJSONUtil;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.IDimension;

/**
 * 模板分区设置：模板模型来自表单参数 TemplateModel（JSON），隐藏维以 F7 字段编辑
 */
public class BgTemplatePartitionSettingPlugin extends AbstractFormPlugin {

    ITemplateModel templateModel;

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getTemplateModel();
    }

    public ITemplateModel getTemplateModel() {
        if (templateModel == null) {
            String json = (String) getFormCustomParam("TemplateModel");
            templateModel = StringUtils.isEmpty(json) ? new FixTemplateModel() : TemplateModelJSONUtil.parseITemplateModel(json);
        }
        return templateModel;
    }

    /**
     * 体系中的维度；成员实体未设时按维度编码取
     */
    public IDimension getDimByNumber(String number) {
        DynamicObject dim = QueryServiceHelper.queryOne("epm_dimension", "id,name,number,dseq,membermodel",
                new QFilter("model", "=", getModelId()).and("number", "=", number).toArray());
        if (dim == null) {
            return null;
        }
        String memberModel = dim.getString("membermodel");
        return new DefaultDimension(dim.getLong("id"), dim.getString("name"), number, dim.getInt("dseq"),
                StringUtils.isEmpty(memberModel) ? SysDimensionEnum.getMemberTreemodelByNumber(number) : memberModel);
    }

    /**
     * 面板中加入各维度的 F7 字段（键为 sign，标题为维度名称，showNumber 时带维度编码）
     */
    public void addF7Items(FlexPanelAp panel, List<Map<String, String>> dims, boolean mustInput, boolean showNumber) {
        for (Map<String, String> dim : dims) {
            FieldAp fieldAp = new FieldAp();
            fieldAp.setKey(dim.get("sign"));
            fieldAp.setName(new LocaleString(showNumber ? dim.get("name") + "(" + dim.get("number") + ")" : dim.get("name")));
            Field field = new Field();
            field.setKey(dim.get("sign"));
            field.setMustInput(mustInput);
            fieldAp.setField(field);
            panel.getItems().add(fieldAp);
        }
    }

    public void updateControlMetadata(String key, Map<String, Object> meta) {
        getView().updateControlMetadata(key, meta);
    }

    /**
     * 控件键须为小写字母开头的字母、数字、下划线
     */
    public boolean checkControlKey(String key) {
        return key != null && key.matches("[a-z][a-z0-9_]*");
    }
}
