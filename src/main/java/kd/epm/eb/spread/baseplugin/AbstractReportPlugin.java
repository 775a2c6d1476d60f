/*
 * Base for report plugins that read one report process and build its template model and spread
 * manager from it. Both are built lazily by load on the first getter call and then kept. Page
 * dimensions that the process fixes (entity, period, data type, version) take its member, and
 * every other template member is expanded by range within the dataset's view. When no process or
 * template is found, the template model is an empty fixed one and the spread manager stays null,
 * so callers that need the report must check for it.
 */
package kd.epm.eb.spread.baseplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.BgTemplateTypeEnum;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.service.impl.ReportProcessServiceImpl;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateBaseInfo;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.dynamic.DynamicTemplateModel;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.orm.query.QFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * 报表插件基类：打开的报表（表格管理器）、其模板，及报表流程、任务过程与体系缓存。
 * 报表按所存的报表流程（模板、组织、期间、数据类型、版本）及其模板（数据集各维度的视图、模板展示的成员 eb_templateentity.memberentry）读出
 */
public abstract class AbstractReportPlugin extends AbstractFormPlugin {

    /** 页面维中取报表流程成员的维度：组织、期间、数据类型、版本 */
    private static final List<String> PROCESS_DIMS = Arrays.asList("Entity", "BudgetPeriod", "DataType", "Version");

    /**
     * Used only while no view is attached, so a report built outside a form still has a cache.
     */
    private final IPageCache pageCache = new PageCache();
    private final Long processId;
    /**
     * Non-null marks load as done; it is set on every path, including the empty fallback.
     */
    private ITemplateModel templateModel;
    /**
     * Stays null when load falls back to the empty template.
     */
    private IEbSpreadManager spreadManager;

    /**
     * @param processId 打开的报表流程（eb_reportprocess），未打开报表时为空
     */
    protected AbstractReportPlugin(Long processId) {
        this.processId = processId;
    }

    /**
     * 打开的报表；未打开报表或报表流程不存在时为空
     */
    public IEbSpreadManager getSpreadManager() {
        // The first call does the queries; later calls return the stored objects.
        load();
        return spreadManager;
    }

    public ITemplateModel getTemplateModel() {
        load();
        return templateModel;
    }

    /**
     * 报表自己的页面缓存（未挂在界面上时）
     */
    @Override
    public IPageCache getPageCache() {
        return getView() == null ? pageCache : super.getPageCache();
    }

    public ProcessTypeEnum getProcessType() {
        // Needs an opened report, since the spread manager is null otherwise.
        return getSpreadManager().getProcessType();
    }

    public Long getProcessId() {
        return processId;
    }

    /**
     * 报表流程所属的任务过程，无则为空
     */
    public Long getTaskProcessId() {
        // Reads only the taskprocess field of the process row.
        DynamicObject process = QueryServiceHelper.queryOne("eb_reportprocess", "taskprocess", new QFilter("id", "=", getProcessId()).toArray());
        return process == null ? null : process.getLong("taskprocess");
    }

    public IModelCacheHelper getModelCacheHelper() {
        return ModelCacheContext.getOrCreate(getTemplateModel().getModelId());
    }

    /**
     * 读出报表流程的模板模型与报表：页面维中组织、期间、数据类型、版本取报表流程的成员，其余维度取模板的成员按范围在数据集的视图中展开；
     * 定段式模板按区域记下行列成员（模板不含浮动行，区域按取浮动数处理），动态模板不分区域
     */
    private void load() {
        // Once set, the template model is never rebuilt, even if the process changes later in
        // storage.
        if (templateModel != null) {
            return;
        }
        // A null process id skips the lookup and ends in the fallback below.
        List<ReportProcess> processes = processId == null ? Collections.emptyList()
                : ReportProcessServiceImpl.getInstance().getReportProcess(Collections.singletonList(processId));
        // Only the first process returned is used.
        DynamicObject template = processes.isEmpty() ? null : QueryServiceHelper.queryOne("eb_templateentity", "model,dataset,templatetype",
                new QFilter("id", "=", processes.get(0).getTemplateId()).toArray());
        if (template == null) {
            // The empty fixed model has no model id or base info.
            templateModel = new FixTemplateModel(null, null, new HashMap<>(), new ArrayList<>());
            return;
        }
        ReportProcess process = processes.get(0);
        Long modelId = template.getLong("model");
        Long datasetId = template.getLong("dataset");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Map<String, Long> views = new HashMap<>(16);
        Map<String, Set<String>> members = new HashMap<>(16);
        for (Dimension dimension : modelCache.getDimensionList(datasetId)) {
            // Prefers a view set on the dataset for this dimension and falls back to the
            // dimension's base view.
            Long viewId = DimensionViewServiceHelper.getViewId(null, datasetId, dimension.getNumber(), null);
            viewId = viewId == null ? modelCache.getBaseViewIdOnDim(dimension.getNumber()) : viewId;
            // A dimension with no view is left out of the views map but still gets an empty member
            // set.
            if (viewId != null) {
                views.put(dimension.getNumber(), viewId);
            }
            members.put(dimension.getNumber(), new HashSet<>(16));
        }
        // Same order as PROCESS_DIMS, so indexOf gives the matching process member; for example
        // Version is index 3, the version id.
        Long[] processMembers = {process.getEntityId(), process.getPeriodId(), process.getDataTypeId(), process.getVersionId()};
        List<IPageDimensionEntry> pageDims = new ArrayList<>(4);
        Map<String, Map<String, Collection<Member>>> areas = new LinkedHashMap<>(4);
        for (DynamicObject row : QueryServiceHelper.query("eb_templateentity", "memberentry.location as location,memberentry.area as area,"
                + "memberentry.dimension.number as dim,memberentry.member as member,memberentry.range as range",
                new QFilter("id", "=", process.getTemplateId()).toArray(), "memberentry.seq")) {
            String dim = row.getString("dim");
            // Entries without a dimension are ignored.
            if (StringUtils.isEmpty(dim)) {
                continue;
            }
            // Also creates a set for template dimensions missing from the dataset's list.
            Set<String> dimMembers = members.computeIfAbsent(dim, k -> new HashSet<>(16));
            int index = PROCESS_DIMS.indexOf(dim);
            if ("page".equals(row.getString("location"))) {
                // Every page entry adds a page dimension, whether or not the process fixes its
                // member.
                pageDims.add(() -> modelCache.getDimension(dim));
                // A dimension outside the four, or a process field that is empty, gives no fixed
                // member.
                kd.epm.eb.common.cache.impl.Member processMember = index < 0 || IDUtils.isNull(processMembers[index]) ? null
                        : modelCache.getMember(dim, processMembers[index]);
                if (processMember != null) {
                    dimMembers.add(processMember.getNumber());
                    // A fixed page member replaces the template's member, so its range is not
                    // expanded.
                    continue;
                }
            } else if ("area".equals(row.getString("location"))) {
                // Grouped by area start, then by dimension, in entry order, so each area lists its
                // row and column members as the template sets them.
                areas.computeIfAbsent(row.getString("area"), k -> new LinkedHashMap<>(4)).computeIfAbsent(dim, k -> new ArrayList<>(4))
                        .add(new Member(row.getString("member"), row.getInt("range")));
            }
            // Area members, other locations and page members not fixed by the process are all
            // expanded here; views.get(dim) is null for dimensions without a view.
            modelCache.getMember(dim, views.get(dim), row.getString("member"), row.getInt("range"))
                    .forEach(member -> dimMembers.add(member.getNumber()));
        }
        TemplateBaseInfo baseInfo = new TemplateBaseInfo(process.getTemplateId(), datasetId, "1");
        // Only the dynamic type builds a dynamic model, and it gets no areas; every other type is
        // treated as fixed.
        if (BgTemplateTypeEnum.DYNAMIC.getNumber().equals(template.getString("templatetype"))) {
            templateModel = new DynamicTemplateModel(modelId, baseInfo, new HashMap<>(), pageDims);
        } else {
            FixTemplateModel fixTemplateModel = new FixTemplateModel(modelId, baseInfo, new HashMap<>(), pageDims);
            // Each area is added with a float count of 1, in template order.
            areas.forEach((areaStart, rowColMembers) -> fixTemplateModel.addArea(areaStart, 1, rowColMembers));
            templateModel = fixTemplateModel;
        }
        // The spread manager gets the views and the expanded member numbers per dimension and is
        // always of the report process type.
        spreadManager = new EbSpreadManager(views, members, new HashMap<>(), ProcessTypeEnum.REPORT, processId);
    }
}
