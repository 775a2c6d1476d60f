/*
 * Holds a dynamic template's settings behind ITemplateModel, with no data areas. Base info, the
 * view map and page dimensions come from the constructor. Metric styles and viewpoint entries
 * start empty and grow only through the lists the getters return and through
 * addViewpointmembentry. TemplateModelJSONUtil.toJSONString writes it like any other model, but
 * parseITemplateModel always rebuilds a FixTemplateModel, never this class.
 */
package kd.epm.eb.spread.template.dynamic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateBaseInfo;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * 动态模板：不分数据区域，报表展示的成员即其范围
 */
public class DynamicTemplateModel implements ITemplateModel {

    private Long modelId;
    /**
     * Base info, the views and the page entries are final and have no setters. The constructor
     * keeps the caller's objects themselves, so later changes by the caller show here, and a null
     * passed in stays null.
     */
    private final TemplateBaseInfo baseInfo;
    private final Map<String, Long> dimViews;
    private final List<IPageDimensionEntry> pageEntries;
    /**
     * These two lists are created here and never replaced, so their getters are never null.
     */
    private final List<MetricCellStyleInfo> metricCellStyleInfo = new ArrayList<>(16);
    private final List<IViewPointDimensionEntry> viewpointmembentry = new ArrayList<>(16);

    public DynamicTemplateModel(Long modelId, TemplateBaseInfo baseInfo, Map<String, Long> dimViews, List<IPageDimensionEntry> pageEntries) {
        this.modelId = modelId;
        this.baseInfo = baseInfo;
        this.dimViews = dimViews;
        this.pageEntries = pageEntries;
    }

    @Override
    public Long getModelId() {
        return modelId;
    }

    /**
     * The only field that can change after construction.
     */
    @Override
    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    @Override
    public TemplateBaseInfo getTemplateBaseInfo() {
        return baseInfo;
    }

    @Override
    public Map<String, Long> getDimemsionViews() {
        return dimViews;
    }

    @Override
    public List<IPageDimensionEntry> getPagemembentry() {
        return pageEntries;
    }

    @Override
    public List<MetricCellStyleInfo> getMetricCellStyleInfo() {
        return metricCellStyleInfo;
    }

    @Override
    public List<IViewPointDimensionEntry> getViewpointmembentry() {
        return viewpointmembentry;
    }

    @Override
    public void addViewpointmembentry(IViewPointDimensionEntry entry) {
        viewpointmembentry.add(entry);
    }
}
