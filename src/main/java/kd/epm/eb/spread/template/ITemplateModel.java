/*
 * Describes a budget template model: its model id and base info, dimension views, page and
 * viewpoint dimensions, and per-metric cell styles; AbstractReportPlugin builds fixed and dynamic
 * forms of it.
 */
package kd.epm.eb.spread.template;

import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * 预算模板模型
 */
public interface ITemplateModel {

    Long getModelId();

    /**
     * Lets the model id be replaced after the model is built.
     */
    void setModelId(Long modelId);

    TemplateBaseInfo getTemplateBaseInfo();

    /**
     * 维度所用视图：维度编码 → 视图 id
     */
    Map<String, Long> getDimemsionViews();

    /**
     * 页面维度
     */
    List<IPageDimensionEntry> getPagemembentry();

    /**
     * 各度量的单元格样式
     */
    List<MetricCellStyleInfo> getMetricCellStyleInfo();

    /**
     * 隐藏维（视点维）及其成员
     */
    List<IViewPointDimensionEntry> getViewpointmembentry();

    /**
     * Adds one viewpoint dimension entry with its members.
     */
    void addViewpointmembentry(IViewPointDimensionEntry entry);
}
