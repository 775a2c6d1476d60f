/*
 * Turns a template model into one JSON text with four top-level keys, and turns such a text back
 * into a FixTemplateModel, whatever model class was written. toJSONString hands the styles, base
 * info and view map to fastjson as objects, but spells out each viewpoint entry field by field.
 * parseITemplateModel reads the same keys back and skips any key that is absent. Neither direction
 * carries the page dimension entries or the model id, so those are lost between the two calls.
 */
package kd.epm.eb.spread.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * 模板模型的 JSON：metricCellStyleInfo（度量样式）、templateBaseInfo（bizModel、datasetID）、dimemsionViews（维度编码 → 视图 id）、
 * viewpointmembentry（dimension：id、name、number、dseq、memberModel；member：id、name、number、scope）
 */
public class TemplateModelJSONUtil {

    /**
     * A missing style key or base-info key keeps the FixTemplateModel defaults: an empty style
     * list, and a TemplateBaseInfo whose fields are all null.
     */
    public static ITemplateModel parseITemplateModel(String json) {
        JSONObject obj = JSON.parseObject(json);
        FixTemplateModel model = new FixTemplateModel();
        JSONArray styles = obj.getJSONArray("metricCellStyleInfo");
        if (styles != null) {
            model.setMetricCellStyleInfo(styles.toJavaList(MetricCellStyleInfo.class));
        }
        JSONObject baseInfo = obj.getJSONObject("templateBaseInfo");
        if (baseInfo != null) {
            model.setTemplateBaseInfo(baseInfo.toJavaObject(TemplateBaseInfo.class));
        }
        JSONObject views = obj.getJSONObject("dimemsionViews");
        if (views != null) {
            // Each value goes through IDUtils.toLong before it is stored, because fastjson gives
            // small numbers back as Integer, not Long. The pairs go into the model's existing map
            // instead of replacing it.
            views.forEach((dimNumber, viewId) -> model.getDimemsionViews().put(dimNumber, IDUtils.toLong(viewId)));
        }
        JSONArray viewpoints = obj.getJSONArray("viewpointmembentry");
        // The null check sits in the loop condition, so a missing array simply yields no entries.
        // Every element that is present must carry a dimension object, because dim is used below
        // without a check.
        for (int i = 0; viewpoints != null && i < viewpoints.size(); i++) {
            JSONObject dim = viewpoints.getJSONObject(i).getJSONObject("dimension");
            JSONObject member = viewpoints.getJSONObject(i).getJSONObject("member");
            DefaultViewPointDimensionEntry entry = new DefaultViewPointDimensionEntry();
            // getLongValue and getIntValue turn a missing id or dseq into 0, while a missing name,
            // number or memberModel stays null.
            entry.setDimension(new DefaultDimension(dim.getLongValue("id"), dim.getString("name"), dim.getString("number"),
                    dim.getIntValue("dseq"), dim.getString("memberModel")));
            // The member is optional, matching toJSONString, which leaves the key out when an
            // entry has no member; in that case setMember is never called. The member id is read
            // with getLong, so a missing id stays null, while a missing scope becomes 0.
            if (member != null) {
                entry.setMember(new DefaultDimMember(member.getLong("id"), member.getString("name"), member.getString("number"),
                        member.getIntValue("scope")));
            }
            // Entries are appended, so the model keeps the array's order.
            model.addViewpointmembentry(entry);
        }
        return model;
    }

    /**
     * 模板模型转为 parseITemplateModel 所读的 JSON
     */
    public static String toJSONString(ITemplateModel model) {
        // These three values are serialized by fastjson only when toJSONString runs at the end, so
        // their JSON keys follow their getter names.
        JSONObject obj = new JSONObject();
        obj.put("metricCellStyleInfo", model.getMetricCellStyleInfo());
        obj.put("templateBaseInfo", model.getTemplateBaseInfo());
        obj.put("dimemsionViews", model.getDimemsionViews());
        JSONArray viewpoints = new JSONArray();
        // The keys written here must stay in step with the ones parseITemplateModel reads. If a
        // key is renamed on one side only, that field comes back as 0 or null.
        for (IViewPointDimensionEntry entry : model.getViewpointmembentry()) {
            JSONObject dim = new JSONObject();
            dim.put("id", entry.getDimension().getId());
            dim.put("name", entry.getDimension().getName());
            dim.put("number", entry.getDimension().getNumber());
            dim.put("dseq", entry.getDimension().getDSeq());
            dim.put("memberModel", entry.getDimension().getMemberModel());
            JSONObject viewpoint = new JSONObject();
            viewpoint.put("dimension", dim);
            // An entry with no member gets no member key at all; it is not written as null.
            if (entry.getMember() != null) {
                JSONObject member = new JSONObject();
                member.put("id", entry.getMember().getId());
                member.put("name", entry.getMember().getName());
                member.put("number", entry.getMember().getNumber());
                member.put("scope", entry.getMember().getScope());
                viewpoint.put("member", member);
            }
            viewpoints.add(viewpoint);
        }
        obj.put("viewpointmembentry", viewpoints);
        return obj.toJSONString();
    }
}
