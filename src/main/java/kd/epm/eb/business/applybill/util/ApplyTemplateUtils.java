/*
 * Reads an apply template's stored column configuration into a ColumnList, and builds entry field
 * layouts from a column list. getEntrycfgByApplyTemplateID parses the template's entrycfg JSON. It
 * copies the entityinfomap object and keeps only dimension and relation-dimension columns.
 * addFieldAps walks a column list in order and appends one FieldAp per column to the given
 * EntryAp. It uses a combo field for enum measure columns and a text field for everything else.
 * The two methods share no state, and each call works only on its arguments and the database.
 */
package kd.epm.eb.business.applybill.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.applytemplatecolumn.BaseColumn;
import kd.epm.eb.common.applytemplatecolumn.ColumnList;
import kd.epm.eb.common.applytemplatecolumn.DimensionColumn;
import kd.epm.eb.common.applytemplatecolumn.FieldTypeEnum;
import kd.epm.eb.common.applytemplatecolumn.MeasureColumn;
import kd.epm.eb.common.applytemplatecolumn.RelationDimensionColumn;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 申报模板工具
 */
public class ApplyTemplateUtils {

    /**
     * 申报模板的列配置：模板的 entrycfg（JSON：entityinfomap 及 columns，列有 type=dimension|relationdimension、key、dimensionId）；无配置时为空
     */
    public static ColumnList getEntrycfgByApplyTemplateID(Long templateId) {
        // Only the entrycfg field is queried. A missing template and a blank configuration both
        // give null, not an empty ColumnList, so callers must check for null.
        DynamicObject template = QueryServiceHelper.queryOne("eb_applytemplate", "entrycfg", new QFilter("id", "=", templateId).toArray());
        if (template == null || StringUtils.isEmpty(template.getString("entrycfg"))) {
            return null;
        }
        JSONObject cfg = JSON.parseObject(template.getString("entrycfg"));
        ColumnList columnList = new ColumnList();
        JSONObject tables = cfg.getJSONObject("entityinfomap");
        if (tables != null) {
            columnList.getEntityinfomap().putAll(tables);
        }
        JSONArray columns = cfg.getJSONArray("columns");
        // A missing columns array counts as empty, so the result then holds only the entityinfomap
        // entries.
        for (Object item : columns == null ? new JSONArray() : columns) {
            JSONObject col = (JSONObject) item;
            BaseColumn column;
            if ("dimension".equals(col.getString("type"))) {
                DimensionColumn dim = new DimensionColumn();
                // getLongValue gives 0 when dimensionId is absent, so such a column carries
                // dimension id 0.
                dim.setDimensionId(col.getLongValue("dimensionId"));
                column = dim;
            } else if ("relationdimension".equals(col.getString("type"))) {
                RelationDimensionColumn rel = new RelationDimensionColumn();
                rel.setDimensionId(col.getLongValue("dimensionId"));
                column = rel;
            } else {
                continue;
            }
            column.setKey(col.getString("key"));
            columnList.getColumns().add(column);
        }
        return columnList;
    }

    /**
     * 按列生成分录的字段布局：枚举列为下拉字段，其余为文本字段；不可编辑的列锁定。entryEntity、extParam 未用时传 null
     */
    public static void addFieldAps(EntryAp entryAp, Object entryEntity, List<BaseColumn> columns, boolean isMainEntry, Object extParam) {
        for (BaseColumn column : columns) {
            Field field;
            // Both conditions must hold, because only MeasureColumn supplies enum data. An
            // enum-typed column of another class falls back to a text field.
            if (column.getFieldtype() == FieldTypeEnum.EnumField && column instanceof MeasureColumn) {
                ComboField combo = new ComboField();
                combo.setComboItems(((MeasureColumn) column).getEnumdata());
                field = combo;
            } else {
                field = new TextField();
            }
            // The field and its layout item share the column key, which ties the layout item to
            // its data field.
            field.setKey(column.getKey());
            field.setMustInput(column.isIsmustinput());
            FieldAp fieldAp = new FieldAp();
            fieldAp.setKey(column.getKey());
            fieldAp.setName(new LocaleString(column.getTitle()));
            fieldAp.setField(field);
            // A disabled column is locked in both the new and edit states.
            if (!column.isEnable()) {
                fieldAp.setLock("new,edit");
            }
            entryAp.getItems().add(fieldAp);
        }
    }
}
