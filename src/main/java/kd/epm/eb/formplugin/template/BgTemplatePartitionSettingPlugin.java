/*
 * Edits the hidden (viewpoint) dimensions of a template model in a dialog, then hands the updated
 * model back to the parent page as JSON. The model is read lazily from the form parameter into the
 * templateModel field. afterCreateNewData fills each hidden-dimension field through the var
 * plugin. Clicking a field opens a single-select member F7, and its close callback stores the pick
 * in the page cache under the field key. The cached "allPoint" list ties field keys (sign) to
 * dimensions; on OK each point is checked, old entries are removed, new ones are written, and the
 * JSON is returned before the dialog closes.
 */
package kd.epm.eb.formplugin.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelJSONUtil;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.IDimension;

/**
 * 模板分区设置：模板模型来自表单参数 TemplateModel（JSON），隐藏维以 F7 字段编辑（变量插件 BgTemplatePartitionSettingVarPlugin），
 * 确定时写回模板并回传
 */
public class BgTemplatePartitionSettingPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";

    /**
     * Set on the first call to getTemplateModel and reused after that; afterCreateNewData reads it
     * directly, straight after that call.
     */
    ITemplateModel templateModel;

    private final BgTemplatePartitionSettingVarPlugin varPlugin = BgTemplatePartitionSettingVarPlugin.getInstance();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the OK button gets a listener here, but click also handles the keys of
        // hidden-dimension fields.
        addClickListeners(BTN_OK);
    }

    /**
     * 隐藏维面板：模板各隐藏维的 F7 字段，填入其成员（变量显示变量名称）
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // LinkedHashSet keeps the order of the viewpoint entries and drops repeated dimension
        // numbers.
        Set<String> dimNumbers = new LinkedHashSet<>(16);
        getTemplateModel().getViewpointmembentry().forEach(entry -> dimNumbers.add(entry.getDimension().getNumber()));
        // Must come after the getTemplateModel call above, since that call is what sets the
        // templateModel field passed here.
        varPlugin.loadViewPointEntryVar(templateModel, this, dimNumbers);
        varPlugin.initDataViewpintVar(getVarNumberNameMap(), this, getModel(), dimNumbers);
    }

    /**
     * 体系的变量：维度编码 → (变量编码 → 变量名称)
     */
    private Map<String, Map<String, String>> getVarNumberNameMap() {
        Map<String, Map<String, String>> vars = new HashMap<>(16);
        // Loads every period variable of the current model in one query each time the page is
        // created.
        for (DynamicObject var : QueryServiceHelper.query("eb_periodvariable", "number,name,dimension.number as dimnumber",
                new QFilter("model", "=", getModelId()).toArray())) {
            // Groups the rows by dimension number. For example, rows (V1, Entity) and (V2, Entity)
            // give {Entity={V1=name1, V2=name2}}, and a variable number repeated within one
            // dimension keeps the later name.
            vars.computeIfAbsent(var.getString("dimnumber"), k -> new HashMap<>(8)).put(var.getString("number"), var.getString("name"));
        }
        return vars;
    }

    /**
     * 隐藏维字段由变量插件提供，点击时选成员
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        // Fields whose key matches no cached point keep their default control.
        if (getViewPoint(e.getKey()) != null) {
            varPlugin.getControlViewpointVar(e, getModelId(), this, getModel());
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_OK.equals(key)) {
            fillBack2TemplateModel();
            return;
        }
        Map<String, String> point = getViewPoint(key);
        if (point != null) {
            // Preselection for the F7 is the first cached member's id when it is all digits, so
            // "123" gives {123}; a missing cache, an empty list or a non-numeric id leaves the set
            // empty.
            Set<Long> oldValues = new HashSet<>(1);
            List<Map<String, String>> members = getCache(key, List.class);
            if (members != null && !members.isEmpty() && NumberUtils.isDigits(members.get(0).get("id"))) {
                oldValues.add(Long.valueOf(members.get(0).get("id")));
            }
            // The field key becomes the callback action id, which closedCallBack uses to find the
            // field again.
            varPlugin.openSingleViewpointF7(getModelId(), point.get("number"), oldValues, this, new CloseCallBack(this, key));
        }
    }

    /**
     * 选定的隐藏维成员记入字段及页面缓存
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String key = e.getActionId();
        // A cancelled or empty selection, or an unknown key, leaves both the field and the cache
        // unchanged.
        if (getViewPoint(key) == null || !(e.getReturnData() instanceof ListSelectedRowCollection)
                || ((ListSelectedRowCollection) e.getReturnData()).isEmpty()) {
            return;
        }
        // Only the first selected row is kept.
        ListSelectedRow row = ((ListSelectedRowCollection) e.getReturnData()).get(0);
        Map<String, String> member = new HashMap<>(8);
        member.put("id", String.valueOf(row.getPrimaryKeyValue()));
        member.put("number", row.getNumber());
        member.put("name", row.getName());
        member.put("scope", String.valueOf(RangeEnum.ONLY.getIndex()));
        // Stored as a one-element list, in the shape that click reads back to preselect the
        // member.
        putCache(key, Collections.singletonList(member));
        getModel().setValue(key, row.getName());
    }

    /**
     * 确定：各隐藏维须有成员，其成员及维度视图写回模板，模板（JSON）回传
     */
    private void fillBack2TemplateModel() {
        templateModel = getTemplateModel();
        // With no cached points, nothing is checked or removed and the model goes back exactly as
        // loaded.
        List<Map<String, String>> points = getCache("allPoint", List.class, ArrayList::new);
        List<Map<String, String>> view = new ArrayList<>(points.size());
        Set<String> visibleDims = new HashSet<>(16);
        for (Map<String, String> point : points) {
            // Each check adds to view and visibleDims. The first failed check stops the save, so
            // nothing is removed or returned to the parent.
            if (!varPlugin.fillBack2TemplateModelCheckViewPanelVar(point, view, visibleDims, this)) {
                return;
            }
        }
        // Old entries are dropped only for the dimensions the checks recorded; entries of other
        // dimensions stay.
        templateModel.getViewpointmembentry().removeIf(entry -> visibleDims.contains(entry.getDimension().getNumber()));
        for (Map<String, String> point : view) {
            varPlugin.fillBack2TemplateModelPutViewPanelVar(point, this);
        }
        // The parent receives the JSON before the dialog closes.
        getView().returnDataToParent(TemplateModelJSONUtil.toJSONString(templateModel));
        getView().close();
    }

    /**
     * 字段键对应的隐藏维（页面缓存 allPoint 中 sign 为该键的），无则为空
     */
    private Map<String, String> getViewPoint(String key) {
        List<Map<String, String>> points = getCache("allPoint", List.class, ArrayList::new);
        // Compares signs ignoring case and returns the first match.
        return points.stream().filter(point -> point.get("sign").equalsIgnoreCase(key)).findFirst().orElse(null);
    }

    public ITemplateModel getTemplateModel() {
        if (templateModel == null) {
            String json = (String) getFormCustomParam("TemplateModel");
            // An empty or missing parameter yields a new, empty FixTemplateModel.
            templateModel = StringUtils.isEmpty(json) ? new FixTemplateModel() : TemplateModelJSONUtil.parseITemplateModel(json);
        }
        return templateModel;
    }

    /**
     * 体系中的维度；成员实体未设时按维度编码取
     */
    public IDimension getDimByNumber(String number) {
        // One query by model and number; returns null when the model has no such dimension.
        DynamicObject dim = QueryServiceHelper.queryOne("epm_dimension", "id,name,number,dseq,membermodel",
                new QFilter("model", "=", getModelId()).and("number", "=", number).toArray());
        if (dim == null) {
            return null;
        }
        String memberModel = dim.getString("membermodel");
        // For example, a row for number Entity with an empty membermodel takes the tree model
        // SysDimensionEnum gives for Entity.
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
            // With showNumber, name 组织 and number Entity give the title "组织(Entity)". One field is
            // added per map, in list order, and both the field ap and its field are keyed by sign.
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
        // For example, "dim_1" passes, while "Dim1", "1a", "" and null fail.
        return key != null && key.matches("[a-z][a-z0-9_]*");
    }
}
