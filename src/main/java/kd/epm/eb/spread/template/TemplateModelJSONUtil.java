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

/**
 * 模板模型的 JSON：metricCellStyleInfo（度量样式）、templateBaseInfo（bizModel、datasetID）、dimemsionViews（维度编码 → 视图 id）、
 * viewpointmembentry（dimension：id、name、number、dseq、memberModel；member：id、name、number、scope）
 */
public class TemplateModelJSONUtil {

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
            views.forEach((dimNumber, viewId) -> model.getDimemsionViews().put(dimNumber, IDUtils.toLong(viewId)));
        }
        JSONArray viewpoints = obj.getJSONArray("viewpointmembentry");
        for (int i = 0; viewpoints != null && i < viewpoints.size(); i++) {
            JSONObject dim = viewpoints.getJSONObject(i).getJSONObject("dimension");
            JSONObject member = viewpoints.getJSONObject(i).getJSONObject("member");
            DefaultViewPointDimensionEntry entry = new DefaultViewPointDimensionEntry();
            entry.setDimension(new DefaultDimension(dim.getLongValue("id"), dim.getString("name"), dim.getString("number"),
                    dim.getIntValue("dseq"), dim.getString("memberModel")));
            if (member != null) {
                entry.setMember(new DefaultDimMember(member.getLong("id"), member.getString("name"), member.getString("number"),
                        member.getIntValue("scope")));
            }
            model.addViewpointmembentry(entry);
        }
        return model;
    }
}
