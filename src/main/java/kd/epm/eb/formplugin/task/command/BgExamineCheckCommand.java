/*
 * Runs a reconciliation check on the report open in a budget task page and shows the result to the
 * user. doExecute hands off to checkCurReportExamine, which needs a saved report id in pageCache
 * and builds a SingleExamineCheckRequest. It gets the request's scope from getReportCheckRange.
 * That method first calls replacePageDim to swap page-dimension members for those of the report
 * process, then builds one CheckRange per fixed-template area, or a single range for other
 * templates. The result enum chosen by the check service decides the notification, the value
 * passed to formView.setReturnData and whether the modal result form opens through
 * showExamineResult.
 */
package kd.epm.eb.formplugin.task.command;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.budget.formplugin.pageinteraction.MainPage;
import kd.epm.eb.business.examinev2.service.ExamineCheckServiceImpl;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.TriggerEventEnum;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;
import kd.epm.eb.common.examine.request.CheckRange;
import kd.epm.eb.common.examine.request.ReportCheckRange;
import kd.epm.eb.common.examine.request.SingleExamineCheckRequest;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.reportprocess.entity.domain.ReportProcess;
import kd.epm.eb.common.reportprocess.service.impl.ReportProcessServiceImpl;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.utils.ReportVar.ReportVarUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.compress.utils.Sets;
import org.apache.commons.lang.StringUtils;

public class BgExamineCheckCommand extends BgTaskExecuteCommand implements MainPage {

    private static final Log log = LogFactory.getLog(BgExamineCheckCommand.class);

    /**
     * Page dimensions whose members replacePageDim takes from the report process record instead of
     * the template. Every other page dimension keeps the template's members.
     */
    private static final Set<String> replaceDimSets = Sets.newHashSet("Entity", "BudgetPeriod", "DataType", "Version");

    /**
     * Command key given by the caller. Only "examine_check" and "examine_remark" get a
     * notification when the check returns no report, and the key is also passed on to the result
     * form.
     */
    private String key;

    public BgExamineCheckCommand(String key) {
        this.key = key;
    }

    @Override
    public void doExecute(IBgTaskExecutePlugin formPlugin) {
        checkCurReportExamine(formPlugin);
    }

    /**
     * Builds the request with the current user, model and PREPARING_CHECK trigger, runs a single
     * check and maps the outcome to notifications and return data. It stops early with a tip when
     * the report is unsaved or no check range can be built.
     */
    private void checkCurReportExamine(IBgTaskExecutePlugin formPlugin) {
        String curReportId = pageCache.get("current_report_id");
        // A blank id means the report has not been saved yet, so there is nothing stored to check
        // against.
        if (StringUtils.isBlank(curReportId)) {
            formView.showTipNotification(ResManager.loadKDString("请先保存当前报表后再进行勾稽检查。",
                    "BgExamineCheckCommand_0", "epm-eb-formplugin"));
            return;
        }

        SingleExamineCheckRequest singleExamineCheckRequest = new SingleExamineCheckRequest();
        singleExamineCheckRequest.setExecutorId(UserUtils.getUserId());
        singleExamineCheckRequest.setModelId(formPlugin.getModelId());
        singleExamineCheckRequest.setTriggerEvent(TriggerEventEnum.PREPARING_CHECK);

        //获取校验范围
        ReportCheckRange reportCheckRange = getReportCheckRange(formPlugin);
        // Null comes back only when getReportCheckRange built no CheckRange, for example a fixed
        // template whose every area was skipped.
        if (reportCheckRange == null) {
            formView.showTipNotification(ResManager.loadKDString("报表为空。", "ExamineCheckServiceHelper_3", "epm-eb-business"));
            return;
        }
        singleExamineCheckRequest.setReportCheckRange(reportCheckRange);
        singleExamineCheckRequest.setProcessTypeEnum(ProcessTypeEnum.REPORT);

        AbstractReportPlugin reportProcessPlugin = formPlugin.getReportProcessPlugin();
        // Variable values for the current process go into the request so that variables used in
        // the check can be resolved to real members.
        Map<String, Map<String, String>> varValues = ReportVarUtil.getVarValues(reportProcessPlugin.getProcessType(), formPlugin.getModelId()
                , reportProcessPlugin.getTaskProcessId(), "1");
        singleExamineCheckRequest.setVarValues(varValues);
        //指定返回数据
        formView.setReturnData(true);
        log.info("abc examine BgExamineCheckCommand check start:" + System.currentTimeMillis());
        log.info("reportExamineCheck:" + formPlugin.getModelId() + SerializationUtils.toJsonString(reportCheckRange));
        ExamineCheckReport examineCheckReport = ExamineCheckServiceImpl.getInstance()
                .singleCheck(singleExamineCheckRequest);
        // The do/while(false) block lets the null-report case break straight to the closing log
        // line without entering the switch.
        do {
            if (examineCheckReport == null) {
                // Keys other than these two end silently when no rule applies to the report.
                if ("examine_check".equalsIgnoreCase(key) || "examine_remark".equalsIgnoreCase(key)) {
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(formPlugin.getReportProcessPlugin()
                            .getProcessId(), "eb_reportprocess");
                    // A READONLY process status picks the plain "not detected" message; any other
                    // status also tells the user the report can be submitted directly.
                    if (BgTaskStateEnum.READONLY.getNumber().equals(dynamicObject.getString("status"))) {
                        formView.showTipNotification(ResManager.loadKDString("未检测关联的勾稽关系。","BgExamineCheckCommand_8",
                                "epm-eb-formplugin"));
                    } else {
                        formView.showTipNotification(ResManager.loadKDString("未检测关联的勾稽关系，无需检查，可直接提交。","BgExamineCheckCommand_9",
                                "epm-eb-formplugin"));
                    }
                }
                break;
            }
            String sourceFrom = pageCache.get("sourceFrom");
            // From Annotation down to NoPass the cases fall through on purpose. When sourceFrom is
            // not "excel", Annotation, NoPassIgnore and NoPassCanAnnotation all reach NoPass
            // silently, which opens the result form and returns isPass. For an excel source,
            // NoPassCanAnnotation shows its own tip, then NoPass's tip, then the form.
            switch (examineCheckReport.getExamineCheckResultEnum()) {
                case Pass:
                    formView.showSuccessNotification(ResManager.loadKDString("勾稽检查通过。", "BgExamineCheckCommand_2", "epm-eb-formplugin"));
                    //勾稽检查成功后，将结果返回前台
                    formView.setReturnData(examineCheckReport.getExamineCheckResultEnum().isPass());
                    break;
                case OverRange:
                    formView.showTipNotification(ResManager.loadKDString("勾稽检查不通过（检查数据超出范围）。", "BgExamineCheckCommand_3", "epm-eb-formplugin"));
                    formView.setReturnData(examineCheckReport.getExamineCheckResultEnum().isPass());
                    break;
                case NoExamine:
                    formView.showTipNotification(ExamineCheckResultEnum.NoExamine.getDescription().loadKDString());
                    break;
                case Annotation:
                    // Only excel-sourced requests treat an annotated result as a pass
                    // notification; others fall through to the failure handling.
                    if ("excel".equals(sourceFrom)) {
                        formView.showSuccessNotification(ResManager.loadKDString("勾稽检查通过。", "BgExamineCheckCommand_2", "epm-eb-formplugin"));
                        formView.setReturnData(examineCheckReport.getExamineCheckResultEnum().isPass());
                        break;
                    }
                case NoPassIgnore:
                    // For an excel source this case only shows a tip and breaks, so no result form
                    // opens and the return data stays true.
                    if ("excel".equals(sourceFrom)) {
                        formView.showTipNotification(ResManager.loadKDString("勾稽检查不通过(不影响提交)", "BgExamineCheckCommand_6", "epm-eb-formplugin"));
                        break;
                    }
                case NoPassCanAnnotation:
                    if ("excel".equals(sourceFrom)) {
                        formView.showTipNotification(ResManager.loadKDString("勾稽检查不通过(可批注)，请对不通过的报告批注说明。", "BgExamineCheckCommand_7", "epm-eb-formplugin"));
                    }
                case NoPass:
                    if ("excel".equals(sourceFrom)) {
                        formView.showTipNotification(ResManager.loadKDString("勾稽检查不通过。", "BgExamineCheckCommand_4", "epm-eb-formplugin"));
                    }
                    showExamineResult(examineCheckReport);
                    formView.setReturnData(examineCheckReport.getExamineCheckResultEnum().isPass());
                    break;
                default:
                    break;
            }
        } while (false);

        log.info("abc examine BgExamineCheckCommand check end:" + System.currentTimeMillis());
    }

    /**
     * Opens the result form modally for any non-Pass report. The report is sent as a JSON list
     * holding one element. The page id is the parent page id plus the form id, so repeated checks
     * from the same page reuse one id.
     */
    private void showExamineResult(ExamineCheckReport examineCheckReport) {
        if (ExamineCheckResultEnum.Pass == examineCheckReport.getExamineCheckResultEnum()) {
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setCustomParam("examineCheckReport", SerializationUtils.toJsonString(Lists.newArrayList(examineCheckReport)));
        formShowParameter.setCustomParam("key", key);
        formShowParameter.setFormId("eb_examine_check_result");
        formShowParameter.setCaption(ResManager.loadKDString("勾稽检查结果", "EbExamineEditPlugin_61", "epm-eb-formplugin"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setParentPageId(formView.getPageId());
        formShowParameter.setPageId(formView.getPageId() + "eb_examine_check_result");
        formView.showForm(formShowParameter);
    }

    /**
     * Builds the check scope from the spread manager's displayed members. For fixed templates each
     * area gets its own member map, narrowed to its row/column scope and filled in for all other
     * dataset dimensions. Returns null when no range was produced.
     */
    private ReportCheckRange getReportCheckRange(IBgTaskExecutePlugin formPlugin) {

        IModelCacheHelper modelCache = this.formPlugin.getReportProcessPlugin().getModelCacheHelper();
        IEbSpreadManager spreadManager = this.formPlugin.getReportProcessPlugin().getSpreadManager();
        Map<String, Long> dimensionViews = spreadManager.getDimemsionViews();
        //获取展示维度成员的校验范围
        Map<String, Set<String>> allDimMems = spreadManager.getAlldimensionWithMembers();
        //获取浮动成员的校验范围
        Map<String, Set<String>> floatMemberMap = spreadManager.getFloatMembers();
        //封装校验范围
        List<CheckRange> checkRanges = new ArrayList<>(16);
        ITemplateModel templateModel = this.formPlugin.getReportProcessPlugin().getTemplateModel();
        Long datasetId = templateModel.getTemplateBaseInfo().getDatasetID();
        List<kd.epm.eb.common.cache.impl.Dimension> dimensionList = modelCache.getDimensionList(datasetId);
        Long processId = formPlugin.getReportProcessPlugin().getProcessId();
        // Page members are replaced before any range is built, so both the fixed-area fill-in and
        // the plain-template range use the process's entity, period, data type and version.
        allDimMems = replacePageDim(modelCache, allDimMems, templateModel, processId);
        Map<String, Map<String, String>> varValues = ReportVarUtil.getVarValues(spreadManager.getProcessType(), this.formPlugin.getModelId()
                , spreadManager.getProcessId(), templateModel.getTemplateBaseInfo().getVarBase());
        // 固定模板按区域处理
        if (templateModel instanceof FixTemplateModel) {
            FixTemplateModel fixTemplateModel = (FixTemplateModel) templateModel;
            // Each area becomes at most one CheckRange; a skipped area simply contributes nothing.
            for (IMultiAreaSetting multiAreaSetting : fixTemplateModel.getAreaRanges()) {
                //处理多区域模板
                String areaIndex = multiAreaSetting.getAreaRangeStart();
                Map<String, Set<String>> areaMemberMap = Maps.newHashMapWithExpectedSize(allDimMems.size());
                //根据取数范围获取行列成员
                Map<String, Collection<Member>> areaRowColMembers = fixTemplateModel.retrieveRowColMembersWithScope(areaIndex);
                // Areas with no row or column members in scope are skipped.
                if (MapUtils.isEmpty(areaRowColMembers)) {
                    continue;
                }
                for (Map.Entry<String, Collection<Member>> entry : areaRowColMembers.entrySet()) {
                    Set<String> areaMembers = new HashSet<>(16);
                    for (Member member : entry.getValue()) {
                        //替换变量为成员
                        String realDimByVar = ReportVarUtil.getRealDimByVar(templateModel.getModelId(), member.getNumber(), entry.getKey(), varValues);
                        // A range other than ONLY is expanded through the model cache using the
                        // dimension view for this area, and a null lookup adds nothing. An ONLY
                        // member adds just its own resolved number.
                        if (RangeEnum.ONLY.getIndex() != member.getRange()) {

                            Long dimensionViewId = DimensionViewServiceHelper.getViewId(templateModel.getDimemsionViews(), datasetId, entry
                                    .getKey(), areaIndex);
                            List<kd.epm.eb.common.cache.impl.Member> cacheMems = modelCache.getMember(entry
                                    .getKey(), dimensionViewId, realDimByVar, member.getRange());

                            if (cacheMems != null) {
                                areaMembers.addAll(cacheMems.stream().map(BaseCache::getNumber).collect(Collectors.toSet()));
                            }
                        } else {
                            areaMembers.add(realDimByVar);
                        }
                    }
                    areaMemberMap.put(entry.getKey(), areaMembers);
                }
                // With float fetching set to 0, an area is kept only if it overlaps the float
                // members in every dimension both maps share. retainAll narrows the area sets in
                // place, so the range keeps only the overlap. Example: area Account {A,B,C} with
                // float Account {B,D} leaves {B}, while float Account {D} empties the set and
                // drops the area. An empty float map drops every such area.
                if (multiAreaSetting.getFloatOnWhere() == 0) {
                    //浮动取数范围为不取，则判断区域成员与浮动成员是否有交集
                    if (MapUtils.isEmpty(floatMemberMap)) {
                        continue;
                    }
                    boolean hasEmpty = false;
                    for (Map.Entry<String, Set<String>> dim : areaMemberMap.entrySet()) {
                        Set<String> floatMembers = floatMemberMap.get(dim.getKey());
                        Set<String> memNumbers = dim.getValue();
                        // Dimensions that have no float members are left unfiltered.
                        if (floatMembers == null) {
                            continue;
                        }
                        memNumbers.retainAll(floatMembers);
                        if (memNumbers.isEmpty()) {
                            hasEmpty = true;
                            break;
                        }
                    }
                    if (hasEmpty) {
                        continue;
                    }
                }
                // Every dataset dimension not covered by the area's rows or columns takes the
                // report-wide members. Each area gets its own copy, so the area sets and
                // allDimMems stay separate.
                for (kd.epm.eb.common.cache.impl.Dimension dimension : dimensionList) {
                    String dimNumber = dimension.getNumber();
                    //排除已经存在的维度
                    if (areaMemberMap.containsKey(dimNumber)) {
                        continue;
                    }
                    areaMemberMap.put(dimNumber, new HashSet<>(allDimMems.get(dimNumber)));
                }

                checkRanges.add(new CheckRange(1, dimensionViews, areaMemberMap));
            }
        } else {
            //普通模板
            checkRanges.add(new CheckRange(1, dimensionViews, allDimMems));
        }
        // Reached only when every fixed area was skipped, because the other branch always adds one
        // range.
        if (checkRanges.isEmpty()) {
            return null;
        }

        ReportCheckRange reportCheckRange = new ReportCheckRange();
        reportCheckRange.setDatasetId(templateModel.getTemplateBaseInfo().getDatasetID());
        reportCheckRange.setTemplateId(templateModel.getTemplateBaseInfo().getId());
        reportCheckRange.setReportProcessId(formPlugin.getReportProcessPlugin().getProcessId());
        reportCheckRange.setCheckRangeList(checkRanges);

        return reportCheckRange;
    }

    /**
     * Replaces the members of the report's page dimensions named in replaceDimSets with the report
     * process's own members. It returns allDimMems unchanged when no process is found, the
     * template has no page entries, or none of those page dimensions apply. Example:
     * {Entity:{E1,E2}, Account:{A}} with an Entity page dimension becomes {Entity: the process
     * entity's ONLY-range members in its entity view, Account:{A}}.
     */
    private Map<String, Set<String>> replacePageDim(IModelCacheHelper modelCache,
                                                    Map<String, Set<String>> allDimMems,
                                                    ITemplateModel templateModel,
                                                    Long processId) {
        List<ReportProcess> reportProcessList = ReportProcessServiceImpl.getInstance().getReportProcess(Lists.newArrayList(processId));
        ReportProcess reportProcess = null;

        if (CollectionUtils.isNotEmpty(reportProcessList)) {
            // Only the first process returned for the single requested id is used.
            reportProcess = reportProcessList.get(0);
        }

        List<IPageDimensionEntry> pageMems = templateModel.getPagemembentry();
        if (null == reportProcess || CollectionUtils.isEmpty(pageMems)) {
            return allDimMems;
        }

        Map<String, Set<String>> newDimMembers = Maps.newHashMapWithExpectedSize(allDimMems.size());
        for (IPageDimensionEntry pageMem : pageMems) {
            String dimNumber = pageMem.getDimension().getNumber();
            if (replaceDimSets.contains(dimNumber)) {

                Set<String> members;
                switch (dimNumber) {
                    case "Entity":
                        Long entityId = reportProcess.getEntityId();
                        kd.epm.eb.common.cache.impl.Member member = modelCache.getMember(dimNumber, entityId);
                        // Entity members are looked up in the process's own entity view, keeping
                        // only the entity itself.
                        members = modelCache.getMember(dimNumber
                                , reportProcess.getEntityViewId()
                                , member.getNumber()
                                , RangeEnum.ONLY.getIndex())
                                .stream()
                                .map(x -> x.getNumber())
                                .collect(Collectors.toSet());
                        newDimMembers.put(dimNumber, members);
                        break;
                    case "BudgetPeriod":
                        Long periodId = reportProcess.getPeriodId();
                        member = modelCache.getMember(dimNumber, periodId);
                        // BudgetPeriod is expanded with the ALL range from the process period and
                        // uses no dimension view.
                        members = modelCache.getMember(dimNumber
                                , member.getNumber()
                                , RangeEnum.ALL.getIndex())
                                .stream()
                                .map(x -> x.getNumber())
                                .collect(Collectors.toSet());
                        newDimMembers.put(dimNumber, members);
                        break;
                    case "DataType":
                        Long dataTypeId = reportProcess.getDataTypeId();
                        member = modelCache.getMember(dimNumber, dataTypeId);
                        // DataType and Version are narrowed to exactly the one member stored on
                        // the process.
                        newDimMembers.put(dimNumber, Sets.newHashSet(member.getNumber()));
                        break;
                    case "Version":
                        Long versionId = reportProcess.getVersionId();
                        member = modelCache.getMember(dimNumber, versionId);
                        newDimMembers.put(dimNumber, Sets.newHashSet(member.getNumber()));
                        break;
                }
            }
        }
        if (newDimMembers.isEmpty()) {
            return allDimMems;
        }

        // Dimensions that were not replaced keep their original Set objects from allDimMems. They
        // are not copied.
        allDimMems.forEach((dimNumber, memNumbers) -> {
            if (!newDimMembers.containsKey(dimNumber)) {
                newDimMembers.put(dimNumber, memNumbers);
            }
        });
        return newDimMembers;
    }
}
