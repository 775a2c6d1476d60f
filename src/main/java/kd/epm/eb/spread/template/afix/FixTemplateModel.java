package kd.epm.eb.spread.template.afix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateBaseInfo;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * 固定模板模型
 */
public class FixTemplateModel implements ITemplateModel {

    private List<MetricCellStyleInfo> metricCellStyleInfo = new ArrayList<>(16);
    private final List<IViewPointDimensionEntry> viewpointmembentry = new ArrayList<>(16);
    private final Map<String, Long> dimemsionViews = new HashMap<>(16);
    private TemplateBaseInfo templateBaseInfo = new TemplateBaseInfo();

    @Override
    public List<MetricCellStyleInfo> getMetricCellStyleInfo() {
        return metricCellStyleInfo;
    }

    public void setMetricCellStyleInfo(List<MetricCellStyleInfo> metricCellStyleInfo) {
        this.metricCellStyleInfo = metricCellStyleInfo;
    }

    @Override
    public List<IViewPointDimensionEntry> getViewpointmembentry() {
        return viewpointmembentry;
    }

    @Override
    public void addViewpointmembentry(IViewPointDimensionEntry entry) {
        viewpointmembentry.add(entry);
    }

    @Override
    public Map<String, Long> getDimemsionViews() {
        return dimemsionViews;
    }

    @Override
    public TemplateBaseInfo getTemplateBaseInfo() {
        return templateBaseInfo;
    }

    public void setTemplateBaseInfo(TemplateBaseInfo templateBaseInfo) {
        this.templateBaseInfo = templateBaseInfo;
    }
}
