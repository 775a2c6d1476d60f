/*
 * Holds a fixed template's settings: base info, a map from dimension number to view id, page
 * dimensions, metric styles and viewpoint entries. It also holds a list of data areas, each keyed
 * by the string of its start cell. addArea records an area in two places: as an IMultiAreaSetting
 * in call order, and as its row and column members filed under the start cell. Both lookups
 * therefore use the same string. TemplateModelJSONUtil creates this class through the no-argument
 * constructor, then fills it through the setters and through the live collections that the getters
 * return.
 */
package kd.epm.eb.spread.template.afix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.model.Member;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateBaseInfo;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;

/**
 * 固定模板：按数据区域排布，每个区域有其行列维度成员（带取数范围）
 */
public class FixTemplateModel implements ITemplateModel {

    /**
     * Not written by TemplateModelJSONUtil, so it is null again after a round trip through JSON.
     */
    private Long modelId;
    /**
     * Starts as an empty TemplateBaseInfo, so with the no-argument constructor getTemplateBaseInfo
     * is not null. The other constructor and setTemplateBaseInfo replace it with whatever they are
     * given.
     */
    private TemplateBaseInfo baseInfo = new TemplateBaseInfo();
    /**
     * The getter returns this same map, and parseITemplateModel fills it in place.
     */
    private Map<String, Long> dimViews = new HashMap<>(16);
    private List<IPageDimensionEntry> pageEntries = new ArrayList<>(4);
    private List<MetricCellStyleInfo> metricCellStyleInfo = new ArrayList<>(16);
    /**
     * Final and only ever appended to. The getter hands out the live list.
     */
    private final List<IViewPointDimensionEntry> viewpointmembentry = new ArrayList<>(16);
    /**
     * Filled only by addArea, together with areaMembers. Both are final, so they exist whichever
     * constructor ran.
     */
    private final List<IMultiAreaSetting> areas = new ArrayList<>(4);
    private final Map<String, Map<String, Collection<Member>>> areaMembers = new HashMap<>(4);

    public FixTemplateModel() {
    }

    /**
     * Keeps the caller's map and list themselves, so changes the caller makes later show up here.
     * The style list, viewpoint entries and areas start empty.
     */
    public FixTemplateModel(Long modelId, TemplateBaseInfo baseInfo, Map<String, Long> dimViews, List<IPageDimensionEntry> pageEntries) {
        this.modelId = modelId;
        this.baseInfo = baseInfo;
        this.dimViews = dimViews;
        this.pageEntries = pageEntries;
    }

    /**
     * 加一个数据区域：起始单元格、浮动取数范围及行列成员（维度编码 → 成员）
     */
    public void addArea(String areaStart, int floatOnWhere, Map<String, Collection<Member>> rowColMembers) {
        // Each call appends a new setting, even when the start was added before, so the list can
        // hold duplicates.
        areas.add(new IMultiAreaSetting() {
            @Override
            public String getAreaRangeStart() {
                return areaStart;
            }

            @Override
            public int getFloatOnWhere() {
                return floatOnWhere;
            }
        });
        // A second area with the same start replaces the earlier member map. For example, two
        // calls with "B3" leave two settings in getAreaRanges, but
        // retrieveRowColMembersWithScope("B3") returns only the later map.
        areaMembers.put(areaStart, rowColMembers);
    }

    /**
     * Returns the live list, in addArea call order.
     */
    public Iterable<IMultiAreaSetting> getAreaRanges() {
        return areas;
    }

    /**
     * 区域的行列维度成员，区域不存在时为空
     */
    public Map<String, Collection<Member>> retrieveRowColMembersWithScope(String areaStart) {
        // For a start never passed to addArea, the result is null rather than an empty map.
        return areaMembers.get(areaStart);
    }

    @Override
    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getModelId() {
        return modelId;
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

    public void setTemplateBaseInfo(TemplateBaseInfo templateBaseInfo) {
        this.baseInfo = templateBaseInfo;
    }

    @Override
    public List<MetricCellStyleInfo> getMetricCellStyleInfo() {
        return metricCellStyleInfo;
    }

    /**
     * Replaces the list. parseITemplateModel passes the list that fastjson builds from the styles
     * array.
     */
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
}
