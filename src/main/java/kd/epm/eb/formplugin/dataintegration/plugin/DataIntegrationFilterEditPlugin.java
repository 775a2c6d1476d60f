/*
 * Drives a dynamically built filter form for a data-integration scheme. When new data is created
 * it loads the scheme and builds one multi-select member field per dataset dimension; for input
 * schemes only dimensions with a mapped source get a field. It then restores the default saved
 * query, if there is one. The page cache carries state between requests: the serialized scheme
 * under "di", its type, the list of dimension numbers, and a per-dimension list of member
 * conditions that field edits and member-picker callbacks keep rewriting through setMember. The
 * toolbar either opens a modal to save those conditions or expands them into members, optionally
 * checks entity write permission (possibly pausing for a confirmation dialog whose callback
 * resumes the run), and hands them to the inbound or outbound sync service. Field pickers are
 * intercepted so that a range-based member picker, seeded with the current conditions, opens
 * instead.
 */
package kd.epm.eb.formplugin.dataintegration.plugin;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.dataintegration.entity.DataIntegration;
import kd.epm.eb.business.dataintegration.entity.DataIntegrationMemberPojo;
import kd.epm.eb.business.dataintegration.entity.DataIntegrationQuery;
import kd.epm.eb.business.dataintegration.service.DataIntegrationInService;
import kd.epm.eb.business.dataintegration.service.DataIntegrationOutService;
import kd.epm.eb.business.dataintegration.service.DataIntegrationService;
import kd.epm.eb.business.utils.CustomF7utils;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.entity.memberF7.RangeF7Param;
import kd.epm.eb.common.enums.DataPermTypeEnum;
import kd.epm.eb.common.enums.F7RangeTypeEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.pageinteraction.DynamicPage;
import kd.epm.eb.common.pageinteraction.model.Area;
import kd.epm.eb.common.pageinteraction.model.Element;
import kd.epm.eb.common.pageinteraction.model.MultiBaseEditElement;
import kd.epm.eb.common.pageinteraction.model.Page;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.pojo.DynamicAlertPojo;
import kd.epm.eb.common.pojo.ReturnDataToParentPojo;
import kd.epm.eb.common.utils.BgDimensionServiceHelper;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.base.CacheSerializationUtils;
import kd.epm.eb.common.utils.base.CacheUtils;
import kd.epm.eb.common.utils.base.DbUtils;
import kd.epm.eb.common.utils.base.DynamicAlertUtils;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.common.utils.base.LambdaUtils;
import kd.epm.eb.common.utils.base.ObjUtils;
import kd.epm.eb.common.utils.base.StrUtils;
import kd.epm.eb.ebBusiness.serviceHelper.MemberPermHelper;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.controlParamsSetting.DataIntegrationParamShowPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Implements DynamicPage so the generated Page can be stored and looked up per view, and
 * BeforeF7SelectListener so it can replace the default picker of each generated field.
 */
public class DataIntegrationFilterEditPlugin extends AbstractFormPlugin implements DynamicPage, BeforeF7SelectListener {

    private static final Log log = LogFactory.getLog(DataIntegrationFilterEditPlugin.class);

    /**
     * Action id of the save-query modal's close callback; closedCallBack shows a success notice
     * only when that modal returns "saveQuerySuccess".
     */
    private static final String SAVEQUERY_CLOSE = "saveQuery_close";

    /**
     * Prefix of member-picker callback ids; beforeF7Select appends an underscore and the dimension
     * number, and closedCallBack strips the prefix length plus one to get the number back.
     */
    private static final String SELECT_DIMENSION_MEMBER_CALLBACK = "SELECT_DIMENSION_MEMBER_CALLBACK";

    /**
     * Page-cache key of the list of DataIntegrationQuery objects, at most one per dimension, each
     * holding the chosen member numbers, ids and scopes; showQuery seeds it and setMember rewrites
     * it.
     */
    private static final String DATA_INTEGRATION_QUERY_LIST = "DATA_INTEGRATION_QUERY_LIST";

    /**
     * Page-cache key of the scheme type, which beforeF7Select and closedCallBack read so they act
     * only for input or output schemes.
     */
    private static final String TYPE_STRING = "TYPE_STRING";

    public static final String INPUT_TYPE_STRING = "input";

    public static final String OUTPUT_TYPE_STRING = "output";

    /**
     * Action id of the confirmation dialog shown when only part of the entity members are
     * writable; a "btnok" reply resumes the sync in closedCallBack.
     */
    public static final String INPUT_ONLY_SOME_ORGANIZATION_MEMBERS_HAVE_PERMISSIONS = "INPUT_ONLY_SOME_ORGANIZATION_MEMBERS_HAVE_PERMISSIONS";

    /**
     * Page-cache key of the member map, with entity members narrowed to writable ones, stored
     * before the confirmation dialog so that a later request can sync with it.
     */
    public static final String INPUT_NEW_DIM_MEMBER_PARAM_MAP = "INPUT_NEW_DIM_MEMBER_PARAM_MAP";

    @Override
    public void initialize() {
        super.initialize();
        // The page is stored only once buildFormPage has run, so on the first request nothing is
        // bound; on later requests the generated controls are rebound to this view.
        if (getPage(this.getView()) != null) {
            getPage(this.getView()).bindCtrlMapping(this.getView());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar clicks then arrive in itemClick, where "bar_sync" runs the sync and
        // "bar_savequery" opens the save-query modal.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("bar_sync".equals(itemKey)) {
            // The sync runs in order: validate the delete option, expand the stored conditions
            // into members, optionally check entity write permission, then either sync at once or
            // wait for the user's confirmation.
            LambdaUtils.run(() -> {
                //数据集成信息
                DynamicObject di = getDataIntegrationPageCache();
                // Without a cached scheme, from buildFormPage, there is nothing to sync.
                if (di == null) {
                    return;
                }

                IDataModel dataModel = getModel();
                // When deleting old data is chosen, every dimension field must hold members;
                // otherwise a business exception stops the sync before any expansion.
                checkIsNotEmptyWhenIsDelete();
                //过滤条件信息
                List<DataIntegrationQuery> dataIntegrationQueryList = CacheUtils.get(this.getPageCache(), DATA_INTEGRATION_QUERY_LIST, new TypeReference<List<DataIntegrationQuery>>() {
                });

                IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(getModelId());
                //用作后续校验权限是否为空
                Map<String, List<Member>> dimMemberParamMap = new HashMap<>(16);
                //数据集成类型
                String type = di.getString("type");
                //数据集Id
                long datasetId = di.getLong("datasetid.id");
                List<Dimension> dimensions = DatasetServiceHelper.getInstance()
                        .listDimensionByDatasetId(datasetId);
                //维度编码和视图Id对应关系
                Map<String, Long> viewMap = dimensions.stream().collect(Collectors.toMap(Dimension::getNumber, Dimension::getViewId));


                // Only input and output schemes get member expansion; for any other type the map
                // stays empty.
                if (DataIntegrationFilterEditPlugin.INPUT_TYPE_STRING.equals(type) || DataIntegrationFilterEditPlugin.OUTPUT_TYPE_STRING.equals(type)) {
                    List<String> dimNumberList = new ArrayList<>(10);
                    String dimNumberStr = this.getPageCache().get("dimNumberList");
                    if (StringUtils.isNotBlank(dimNumberStr)) {
                        dimNumberList = (List<String>) SerializationUtils.deSerializeFromBase64(dimNumberStr);
                    }
                    for (String dimNumber : dimNumberList) {
                        DynamicObjectCollection dyMemberCol = (DynamicObjectCollection) dataModel.getValue(dimNumber);
                        // A dimension left empty on the form adds no map entry.
                        if (dyMemberCol == null || dyMemberCol.isEmpty()) {
                            continue;
                        }
                        //仅针对选中的成员数据进行筛选
                        DataIntegrationQuery dataIntegrationQuery = LambdaUtils.getTarget(dataIntegrationQueryList, item ->
                                item != null && item.getDimNumber().equals(dimNumber));
                        //无对应数据则直接跳过
                        if (dataIntegrationQuery == null) {
                            continue;
                        }
                        List<DataIntegrationMemberPojo> dataIntegrationMemberPojoList = dataIntegrationQuery.getDataIntegrationMemberPojoList();
                        //选中的成员编码对象Map
                        Map<String, DataIntegrationMemberPojo> dataIntegrationMemberPojoMap = dataIntegrationMemberPojoList.stream()
                                .collect(Collectors.toMap(DataIntegrationMemberPojo::getMemberNumberString, dataIntegrationMemberPojo -> dataIntegrationMemberPojo));
                        List<Member> memberList = new ArrayList<>(10);

                        for (DynamicObject dyMember : dyMemberCol) {
                            // Field rows are multi-select entries whose "fbasedataid" holds the
                            // chosen member.
                            String memberNumberString = dyMember.getDynamicObject("fbasedataid").getString("number");
                            DataIntegrationMemberPojo dataIntegrationMemberPojo = dataIntegrationMemberPojoMap.get(memberNumberString);
                            // Each selected member is expanded through the model cache in the view
                            // the dataset uses for this dimension, with the scope stored in its
                            // condition parsed from string to an int range index, so one selection
                            // can yield several members.
                            memberList.addAll(modelCache.getMember(dimNumber, viewMap.get(dimNumber),
                                    memberNumberString,
                                    Integer.parseInt(dataIntegrationMemberPojo.getScopeString())));
                        }
                        // If a dimension's selections expand to nothing, the run stops with a
                        // message naming that dimension.
                        if (memberList.isEmpty()) {
                            // 维度{0}不含成员，请检查过滤条件范围。
                            kd.epm.eb.common.cache.impl.Dimension dimension = modelCache.getDimension(dimNumber);
                            throw new KDBizException(ResManager.loadResFormat("%1维度不含成员，请检查过滤条件范围。",
                                    "DataIntegrationDataService_15", "epm-eb-business",
                                    dimension.getName()));
                        }
                        dimMemberParamMap.put(dimNumber, memberList);
                    }
                }

                // A model-level switch for entity filtering; when it is off, permissions are not
                // checked here and the sync starts directly.
                boolean entityfilterswitchBoolean = DataIntegrationParamShowPlugin.getEntityfilterswitchBoolean(getModelId());

                if (!entityfilterswitchBoolean) {
                    //不进行实体维权限校验，继续执行
                    syncData(di, dimMemberParamMap, dataIntegrationQueryList);
                    return;
                }

                // The lambda's result decides the next step: null means sync now, a pojo means ask
                // the user first, and an exception aborts the run.
                DynamicAlertPojo dynamicAlertPojo = LambdaUtils.get(() -> {
                    // Only input schemes are checked; output schemes fall through to a direct
                    // sync.
                    if (!INPUT_TYPE_STRING.equals(type)) {
                        return null;
                    }
                    List<Member> entityMemberList = dimMemberParamMap.get(SysDimensionEnum.Entity.getNumber());
                    // Lazily fills the shared field that getModelCacheHelper also uses.
                    if (modelCacheHelper == null) {
                        modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
                    }

                    // With no entity members chosen, the check covers the user's write permission
                    // over the whole entity dimension.
                    if (CollectionUtils.isEmpty(entityMemberList)) {
                        // Called with true, this returns the writable entity member ids for the
                        // dataset's business model; a null result ends the check and syncs, and an
                        // empty set aborts because nothing is writable.
                        Set<Long> withPermMembIdLongSet = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Entity.getNumber(),
                                getModelId(), modelCacheHelper.getBusModelByDataSet(Long.valueOf(datasetId)), DataPermTypeEnum.WRITE, true);
                        //为空，直接跳过
                        if (withPermMembIdLongSet == null) {
                            return null;
                        }
                        if (CollectionUtils.isEmpty(withPermMembIdLongSet)) {
                            //用户在组织维度下无写入权限，不可进行数据集成
                            throw new KDBizException(ResManager.loadResFormat("%1组织维度下有写入权限的维度成员为空",
                                    "DataIntegrationFilterEditPlugin_11", "epm-eb-formplugin",
                                    RequestContext.get().getUserName()));
                        }
                        // Called with false, this returns the ids without write permission; if
                        // there are none, every member is writable and the sync proceeds without a
                        // prompt.
                        Set<Long> withoutPermMembIdLongSet = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Entity.getNumber(),
                                getModelId(), modelCacheHelper.getBusModelByDataSet(Long.valueOf(datasetId)), DataPermTypeEnum.WRITE, false);
                        if (CollectionUtils.isEmpty(withoutPermMembIdLongSet)) {
                            return null;
                        }
                        DynamicAlertPojo _dynamicAlertPojo = new DynamicAlertPojo();
                        _dynamicAlertPojo.setPageTitleString(ResManager.loadKDString("操作提醒", "DataIntegrationFilterEditPlugin_12", "epm-eb-formplugin"));
                        _dynamicAlertPojo.setTitleString(ResManager.loadKDString("只有部分组织维度成员有写入权限，是否继续执行？", "DataIntegrationFilterEditPlugin_13", "epm-eb-formplugin"));
                        // Writable ids that the model cache cannot resolve to a member are
                        // dropped.
                        List<Member> withPermEntityMemberList = withPermMembIdLongSet.stream().map(item -> {
                                    //有写入权限的组织维度成员
                                    return modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(), item);
                                }).filter(Objects::nonNull)
                                .collect(Collectors.toList());
                        // The entity restriction becomes the writable members only. The map is
                        // cached because, after the dialog, the sync resumes in a separate request
                        // from closedCallBack.
                        dimMemberParamMap.put(SysDimensionEnum.Entity.getNumber(), withPermEntityMemberList);
                        CacheSerializationUtils.put(getPageCache(), INPUT_NEW_DIM_MEMBER_PARAM_MAP, dimMemberParamMap);
                        // Lists each writable member as "Name(Number)" on its own line, e.g.
                        // members A with number 01 and B with number 02 give "A(01)\nB(02)".
                        String messageString = withPermEntityMemberList.stream().map(item -> item.getName() + "(" + item.getNumber() + ")").collect(Collectors.joining("\n"));
                        _dynamicAlertPojo.setMessageString(messageString);
                        return _dynamicAlertPojo;
                    } else {
                        // With entity members chosen, only the non-writable set is needed: any
                        // chosen member in it aborts, and a null set skips the check.
                        Set<Long> withoutPermMembIdLongSet = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Entity.getNumber(),
                                getModelId(), modelCacheHelper.getBusModelByDataSet(Long.valueOf(datasetId)), DataPermTypeEnum.WRITE, false);
                        if (withoutPermMembIdLongSet == null) {
                            return null;
                        }
                        // The names of chosen members the user cannot write are joined with
                        // commas; a blank result means all chosen members are writable.
                        String messageString = entityMemberList.stream()
                                .filter(item -> withoutPermMembIdLongSet.contains(item.getId()))
                                .map(item -> item.getName())
                                .collect(Collectors.joining(","));
                        if (StringUtils.isBlank(messageString)) {
                            return null;
                        }
                        //用户在组织维度下无xx成员的写入权限，不可进行数据集成
                        throw new KDBizException(ResManager.loadResFormat("%1无组织维度下%2维度成员的写入权限",
                                "DataIntegrationFilterEditPlugin_10", "epm-eb-formplugin",
                                RequestContext.get().getUserName(),
                                messageString)
                        );
                    }
                });

                // The sync is deferred until the dialog closes; closedCallBack runs it only on
                // confirmation.
                if (dynamicAlertPojo != null) {
                    DynamicAlertUtils.openDynamicAlert(this.getView(), dynamicAlertPojo,
                            new CloseCallBack(this, INPUT_ONLY_SOME_ORGANIZATION_MEMBERS_HAVE_PERMISSIONS));
                    return;
                }
                syncData(di, dimMemberParamMap, dataIntegrationQueryList);
            });
        } else if ("bar_savequery".equals(itemKey)) {
            // Saving a query enforces the same rule as syncing: with delete-old-data ticked, all
            // dimension fields must be filled.
            checkIsNotEmptyWhenIsDelete();
            showSaveQueryForm();
            writeLog(ResManager.loadKDString("保存", "AbstractMultiReportPlugin_65", "epm-eb-budget", new Object[0]), ResManager.loadKDString("数据集成采集保存查询条件成功", "AbstractMultiReportPlugin_65", "epm-eb-budget", new Object[0]));
        }
    }

    /**
     * Throws when delete-old-data is ticked and any dimension field holds an empty collection;
     * field values that are not collections are not checked.
     */
    private void checkIsNotEmptyWhenIsDelete() {
        boolean isdeletedata = (boolean) getModel().getValue("isdeletedata");
        if (isdeletedata) {
            String dimNumberStr = this.getPageCache().get("dimNumberList");
            // The list was written by buildFormPage under the same key.
            List<String> dimNumberList = (List<String>) SerializationUtils.deSerializeFromBase64(dimNumberStr);
            IDataModel dataModel = getModel();
            for (String dim : dimNumberList) {
                Object value = dataModel.getValue(dim);
                if (value instanceof DynamicObjectCollection) {
                    if (((DynamicObjectCollection) value).size() == 0) {
                        throw new KDBizException(ResManager.loadKDString("选择删除旧数据时，所有维度必选。", "DataIntegrationDataService_14", "epm-eb-business"));
                    }
                }
            }
        }
    }

    /**
     * Opens the "eb_integration_query" modal in add-new mode with the scheme id, dataset id,
     * conditions as JSON, delete flag and model id; it returns silently for a missing scheme or a
     * type other than input or output.
     */
    private void showSaveQueryForm() {
        DynamicObject di = getDataIntegrationPageCache();
        if (di == null) {
            return;
        }
        String type = di.getString("type");
        if (OUTPUT_TYPE_STRING.equals(type) || INPUT_TYPE_STRING.equals(type)) {

        } else {
            return;
        }
        List<DataIntegrationQuery> dataIntegrationQueryList = CacheUtils.get(this.getPageCache(), DATA_INTEGRATION_QUERY_LIST, new TypeReference<List<DataIntegrationQuery>>() {
        });
        IModelCacheHelper modelCacheHelper = getModelCacheHelper(getModelId());
        // Before serialising, conditions without a member id get one by looking up their number in
        // the dimension, so the saved JSON carries the ids that showQuery later uses to refill the
        // fields; numbers not found stay without an id.
        for (DataIntegrationQuery query : dataIntegrationQueryList) {
            kd.epm.eb.common.cache.impl.Dimension dimension = modelCacheHelper.getDimension(query.getDimNumber());
            if (query.getDataIntegrationMemberPojoList() != null) {
                for (DataIntegrationMemberPojo pojo : query.getDataIntegrationMemberPojoList()) {
                    if (IDUtils.isNull(pojo.getMemberIdLong())) {
                        Member member = dimension.getMember(pojo.getMemberNumberString());
                        if (member != null) {
                            pojo.setMemberIdLong(member.getId());
                        }
                    }
                }
            }
        }
        String queryJson = JSON.toJSONString(dataIntegrationQueryList);
        long datasetId = di.getLong("datasetid.id");
        boolean isdeletedata = (boolean) getModel().getValue("isdeletedata");

        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setFormId("eb_integration_query");
        fsp.setStatus(OperationStatus.ADDNEW);
        fsp.setCustomParam("integrationid",di.getLong("id"));
        fsp.setCustomParam("datasetId",datasetId);
        fsp.setCustomParam("queryJson",queryJson);
        fsp.setCustomParam("isdeletedata",isdeletedata);
        fsp.setCustomParam("model",this.getModelId());

        // The modal's return value comes back to closedCallBack under SAVEQUERY_CLOSE.
        fsp.setCloseCallBack(new CloseCallBack(this,SAVEQUERY_CLOSE));
        this.getView().showForm(fsp);

    }

    /**
     * Requires an enabled scheme. Input schemes pass the member map and the condition list to the
     * inbound service; output schemes pass only the map. On success it returns "syncSuccess" to
     * the parent, logs and closes the form; on any failure it logs, shows the error and keeps the
     * form open.
     */
    private void syncData(DynamicObject diDy,
                          Map<String, List<Member>> paramMap,
                          List<DataIntegrationQuery> dataIntegrationQueryList) {
        DataIntegration di = DataIntegration.of(diDy);
        if (!di.getStatus()) {
            throw new KDBizException(ResManager.loadKDString("请先启用方案。", "DataIntegrationFilterEditPlugin_0", "epm-eb-formplugin"));
        }
        String type = di.getType();
        try {
            if (INPUT_TYPE_STRING.equals(type)) {
                // The delete-old-data flag reaches the inbound run through a shared distributed
                // cache, stored as "1" or "0" under a key made of "dataintegrationinisdeletedata"
                // plus the scheme's trigger id, and written before the service is called.
                DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("customRegion");
                boolean isdeletedata = (boolean) getModel().getValue("isdeletedata");
                cache.put("dataintegrationinisdeletedata" + di.getTriggerid(), isdeletedata ? "1" : "0");

                DataIntegrationInService.getInstance().syncData(diDy, paramMap, dataIntegrationQueryList);
            } else if (OUTPUT_TYPE_STRING.equals(type)) {
                DataIntegrationOutService.getInstance().syncData(diDy, paramMap);
            }
            this.getView().returnDataToParent("syncSuccess");
            this.writeLog(ResManager.loadKDString("执行", "AbstractMultiReportPlugin_65", "epm-eb-budget", new Object[0]), ResManager.loadKDString("数据集成采集执行成功", "AbstractMultiReportPlugin_65", "epm-eb-budget", new Object[0]));
        } catch (Throwable ex) {
            log.error("syncData-error",ex);
            this.getView().showMessage(
                    ResManager.loadKDString("当前方案执行失败，请检查配置后再次重试。", "DataIntegrationFilterEditPlugin_9", "epm-eb-formplugin"),
                    ex.getMessage(), MessageTypes.Default);
            this.writeFailLog(ResManager.loadKDString("执行", "AbstractMultiReportPlugin_65", "epm-eb-budget", new Object[0]), ResManager.loadKDString("数据集成采集执行失败", "AbstractMultiReportPlugin_65", "epm-eb-budget", new Object[0]));
            return;
        }
        // Reached only after a successful sync, since the catch block returns.
        this.getView().close();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //打开参数
        FormShowParameter fsp = this.getView().getFormShowParameter();
        //数据集成 ID
        Long integrationId = (Long) fsp.getCustomParams().get("id");
        this.getModel().setValue("integrationId", integrationId);
        this.buildFormPage(integrationId);
        //是否拥有体系根权限
        boolean modelManage = MemberPermHelper.ifUserHasRootPermByModel(UserUtils.getUserId(), String.valueOf(getModelId()));
        if (modelManage) {
            this.getView().setEnable(true, "isdeletedata");
        } else {
            this.getView().setEnable(false, "isdeletedata");
        }
    }

    /**
     * Loads the scheme and caches it serialized under "di" before building, so later requests can
     * read it without reloading, then caches its type for the picker and callback handlers.
     */
    public void buildFormPage(Long integrationId) {
        //获取集成实体
        DynamicObject integrationDynamicObject = BusinessDataServiceHelper.loadSingle(integrationId, "eb_integration");
        setDataIntegrationPageCache(integrationDynamicObject);
        String typeString = integrationDynamicObject.getString("type");
        buildFormPage(typeString, integrationDynamicObject);
        getPageCache().put(TYPE_STRING, typeString);
    }


    /**
     * Builds one member field per eligible dataset dimension into "flexpanelap", stores and
     * renders the page, caches the dimension numbers shown, then restores the default saved query.
     */
    private void buildFormPage(String typeString, DynamicObject integrationDynamicObject) {

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(integrationDynamicObject.getLong("modelid.id"));
        List<String> dimNumberList = new ArrayList<>(10);

        Page page = new Page();
        Area area = new Area("flexpanelap");


        // One margin style shared by every generated field.
        Style sl = new Style();
        Margin mg = new Margin();
        mg.setTop("20px");
        mg.setBottom("0");
        mg.setRight("40px");
        mg.setLeft("20px");
        sl.setMargin(mg);

        DynamicObjectCollection dimmapentity = integrationDynamicObject.getDynamicObjectCollection("dimmapentity");

        //集成实体中已被映射的维度编码集合
        Set<String> hasSourceDimNumbers = new HashSet<>(dimmapentity.size());

        if (INPUT_TYPE_STRING.equals(typeString)) {
            for (DynamicObject dynamicObject : dimmapentity) {
                String dimsource = dynamicObject.getString("dimsource");
                String dimtarget = dynamicObject.getString("dimtarget");
                if (StringUtils.isNotEmpty(dimsource)) {
                    // Mapping rows whose target dimension is unknown to the model are ignored.
                    kd.epm.eb.common.cache.impl.Dimension dim = modelCache.getDimension(dimtarget);
                    if (dim == null) {
                        continue;
                    }
                    String dimNumber = dim.getNumber();
                    hasSourceDimNumbers.add(dimNumber);
                }
            }
        } else {
            //如果不是采集数据，是否删除旧数据选项隐藏
            getView().setVisible(false, "isdeletedata");
        }

        long datasetId = integrationDynamicObject.getLong("datasetid.id");
        List<kd.epm.eb.common.cache.impl.Dimension> dimensionList = modelCache.getDimensionList(datasetId);

        for (kd.epm.eb.common.cache.impl.Dimension dimension : dimensionList) {
            String dimNumber = dimension.getNumber();
            String dimName = dimension.getName();

            // Input schemes show only dimensions with a mapped source; other schemes show every
            // dimension of the dataset.
            if (INPUT_TYPE_STRING.equals(typeString) && !hasSourceDimNumbers.contains(dimNumber)) {
                continue;
            }

            //加入存在映射的维度集合
            dimNumberList.add(dimNumber);

            Long id = dimension.getId();
            String membermodel;
            // Preset dimensions use their enum's member tree model, and a preset dimension with no
            // matching enum gets no field; custom dimensions use the user-defined member tree.
            if (dimension.isPreset()) {
                SysDimensionEnum dimEnum = SysDimensionEnum.getEnumByNumber(dimNumber);
                if (dimEnum == null) {
                    continue;
                } else {
                    membermodel = dimEnum.getMemberTreemodel();
                }

            } else {
                membermodel = "epm_userdefinedmembertree";
            }

            // The field key is the lowercased dimension number, while the user objects keep the
            // dimension id and the original-case number for onGetControl and getCurrentDimNumber;
            // fuzzy query and quick add are disabled.
            MultiBaseEditElement f7 = new MultiBaseEditElement(dimName, dimNumber.toLowerCase(), membermodel);
            f7.setOpenFuzzyQueryBoolean(false);
            f7.addUserObject("id", id);
            f7.addUserObject("number", dimNumber);
            //自定义不必填
            if (dimension.isPreset() && OUTPUT_TYPE_STRING.equals(typeString)) {
                f7.setMustInput(Boolean.TRUE);
            }
            f7.setLabelDirection("v");
            f7.setWidth(new LocaleString("190px"));
            f7.setStyle(sl);
            f7.setQuickAddNew(false);
            area.addElement(f7);
        }


        page.addArea(area);

        // The page is stored for this view so that initialize and onGetControl can find it in
        // later requests, then rendered to the client.
        setPage(getView(), page);
        page.updatePage(getView());

        //缓存维度标识集合
        getPageCache().put("dimNumberList", SerializationUtils.serializeToBase64(dimNumberList));

        // Runs after the fields exist, because it fills them with the saved members.
        showQuery(integrationDynamicObject);
    }

    /**
     * Loads the scheme's default-shown saved query, if any, parses its JSON, lets the service
     * normalise it against the dataset views, and restores the delete flag and the field values.
     * The finally block always writes the list to the page cache, so the cache holds an empty list
     * when no query exists or loading fails, which setMember and itemClick depend on.
     */
    private void showQuery(DynamicObject di) {
        List<DataIntegrationQuery> dataIntegrationQueryList = new ArrayList<>(16);
        try {
            long datasetId = di.getLong("datasetid.id");
            //维度编码和视图Id对应关系
            List<Dimension> dimensions = DatasetServiceHelper.getInstance()
                    .listDimensionByDatasetId(datasetId);
            Map<String, Long> viewMap = dimensions.stream().collect(Collectors.toMap(Dimension::getNumber, Dimension::getViewId));
            long integrationid = di.getLong("id");
            QFilter qFilter = new QFilter("integrationid", "=", integrationid);
            qFilter.and("defaultshowstatus", "=", true);
            DynamicObjectCollection showList = QueryServiceHelper.query("eb_integration_query",
                    "id,queryjson,isdeletedata", qFilter.toArray(), null, 1);
            if (showList == null || showList.isEmpty()) {
                return;
            }

            DynamicObject queryDy = showList.get(0);
            String queryjsonString = queryDy.getString("queryjson");
            boolean isdeletedata = queryDy.getBoolean("isdeletedata");
            dataIntegrationQueryList = JSON.parseArray(queryjsonString, DataIntegrationQuery.class);
            dataIntegrationQueryList = DataIntegrationService.getDataIntegrationQueryList(dataIntegrationQueryList, getModelId(), viewMap);

            this.getModel().setValue("isdeletedata", isdeletedata);

            for (DataIntegrationQuery dataIntegrationQuery : dataIntegrationQueryList) {
                // Conditions for dimensions with no field on this page are skipped.
                Control dimensionControl = this.getControl(dataIntegrationQuery.getDimNumber());
                if (dimensionControl == null) {
                    continue;
                }

                List<DataIntegrationMemberPojo> dataIntegrationMemberPojoList = dataIntegrationQuery.getDataIntegrationMemberPojoList();
                if (CollectionUtils.isEmpty(dataIntegrationMemberPojoList)) {
                    continue;
                }
                // Only members with an id can be set on a base-data field, so conditions without
                // ids are left off the form.
                Object[] values = dataIntegrationMemberPojoList.stream().filter(pojo -> IDUtils.isNotNull(pojo.getMemberIdLong()))
                        .map(DataIntegrationMemberPojo::getMemberIdLong).toArray();

                if (values != null && values.length > 0) {
                    this.getModel().setValue(dataIntegrationQuery.getDimNumber(), values);
                }
            }

        } finally {
            CacheUtils.put(this.getPageCache(), DATA_INTEGRATION_QUERY_LIST, dataIntegrationQueryList);
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        if (getPage(this.getView()) == null) {
            return;
        }
        Element c = getPage(this.getView()).findElementBySign(e.getKey());
        if (c != null) {
            BasedataEdit basedataEdit = (BasedataEdit) c.getControl(this.getView());
            QFBuilder builder = new QFBuilder();
            builder.add("model", "=", this.getModelId());
            builder.add("dimension", "=", c.getUserObject("id"));
            // Case-insensitive, because generated field keys are lowercased dimension numbers.
            if (SysDimensionEnum.Account.getNumber().equalsIgnoreCase(basedataEdit.getKey())) {
                DynamicObject di = getDataIntegrationPageCache();
                if (di != null) {
                    builder.add("dataset", "=", di.getLong("datasetid.id"));
                }
            }
            basedataEdit.setQFilter(builder.toFilter());
            basedataEdit.addBeforeF7SelectListener(this);
            e.setControl(basedataEdit);
        }
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType entity = null;
        try {
            entity = (MainEntityType) e.getOriginalEntityType().clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
        e.setNewEntityType(entity);
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String keyString = evt.getProperty().getName();
        String sourceMethodString = evt.getSourceMethod();

        String typeString = this.getPageCache().get(TYPE_STRING);
        if ("click".equals(sourceMethodString)
                && (OUTPUT_TYPE_STRING.equals(typeString)
                || INPUT_TYPE_STRING.equals(typeString))) {

            Object integrationIdObject = getModel().getValue("integrationId");
            // The scheme is reloaded by the id kept in the integrationId field to find its dataset
            // and business model.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(integrationIdObject, "eb_integration");
            long datasetIdLong = dynamicObject.getLong("datasetid.id");
            long busModelId = DatasetServiceHelper.getBusModelIdByDataset(datasetIdLong);

            RangeF7Param rangeF7Param = new RangeF7Param();
            rangeF7Param.setBizModelId(busModelId);
            rangeF7Param.setRangeType(F7RangeTypeEnum.MINI);
            rangeF7Param.setOpenProperty(false);

            Dimension dimension = null;

            String dimensionNumberString;

            // The account dimension uses the enum's number and is tied to the dataset; other keys
            // are matched case-insensitively against the dataset's dimensions to recover the
            // original-case number.
            if (SysDimensionEnum.Account.getNumber().equalsIgnoreCase(keyString)) {
                dimensionNumberString = SysDimensionEnum.Account.getNumber();
                rangeF7Param.setDatasetId(datasetIdLong);
            } else {
                List<Dimension> dimensionList = DatasetServiceHelper.getInstance()
                        .listDimensionByDatasetId(datasetIdLong);
                dimension = LambdaUtils.getTarget(dimensionList,
                        item -> item.getNumber().equalsIgnoreCase(keyString));
                dimensionNumberString = dimension.getNumber();
            }

            // The dimension number travels in the callback id, e.g. dimension "D1" gives
            // "SELECT_DIMENSION_MEMBER_CALLBACK_D1".
            rangeF7Param.setCloseCallBack(new CloseCallBack(this,
                    StrUtils.format("{}_{}", SELECT_DIMENSION_MEMBER_CALLBACK, dimensionNumberString)));

            List<DataIntegrationQuery> dataIntegrationQueryList = CacheUtils.get(this.getPageCache(), DATA_INTEGRATION_QUERY_LIST, new TypeReference<List<DataIntegrationQuery>>() {
            });

            // The current conditions seed the picker: each stored member number and scope becomes
            // one MemberCondition.
            DataIntegrationQuery dataIntegrationQuery = LambdaUtils.getTarget(dataIntegrationQueryList, item ->
                    item != null && item.getDimNumber().equalsIgnoreCase(dimensionNumberString));

            if (dataIntegrationQuery != null) {
                List<DataIntegrationMemberPojo> dataIntegrationMemberPojoList = dataIntegrationQuery.getDataIntegrationMemberPojoList();
                if (CollectionUtils.isNotEmpty(dataIntegrationMemberPojoList)) {
                    List<MemberCondition> memberConditionList = new ArrayList<>(16);
                    for (DataIntegrationMemberPojo dataIntegrationMemberPojo : dataIntegrationMemberPojoList) {
                        MemberCondition memberCondition = new MemberCondition();
                        memberCondition.setNumber(dataIntegrationMemberPojo.getMemberNumberString());
                        memberCondition.setRange(dataIntegrationMemberPojo.getScopeString());
                        memberConditionList.add(memberCondition);
                    }
                    rangeF7Param.setCon_list(memberConditionList);
                }
            }

            //组织维度
            if (SysDimensionEnum.Entity.getNumber().equalsIgnoreCase(keyString)) {
                //启用查看模式
                rangeF7Param.setEnableView(true);
                // On input schemes with entity filtering switched on, the entity picker checks
                // write permission so only writable members can be picked.
                if (INPUT_TYPE_STRING.equals(typeString)) {
                    boolean entityfilterswitchBoolean = DataIntegrationParamShowPlugin.getEntityfilterswitchBoolean(getModelId());
                    if (entityfilterswitchBoolean) {
                        //开启组织实体过滤开关
                        rangeF7Param.setNeedPermCheck(true);
                        //需要写入权限
                        rangeF7Param.setPermType(DimMembPermType.WRITE);
                    }
                }


            }


            // The account picker is opened with view id 0 and a dataset filter, then handling
            // stops here.
            if (SysDimensionEnum.Account.getNumber().equalsIgnoreCase(keyString)) {
                rangeF7Param.setqFilters(Collections.singletonList(new QFilter("dataset", "=", datasetIdLong)));
                rangeF7Param.setDatasetId(datasetIdLong);
                CustomF7utils.openCustomF7Range(getModelId(), SysDimensionEnum.Account.getNumber(), 0L, getView(), rangeF7Param);
                evt.setCancel(true);
                return;
            }

            if (dimension == null) {
                evt.setCancel(true);
                throw new KDBizException(ResManager.loadKDString("未找到匹配的维度", "DataIntegrationFilterEditPlugin_8", "epm-eb-formplugin"));
            }
            kd.epm.eb.common.cache.impl.Dimension _dimension = getModelCacheHelper(getModelId()).getDimension(dimension.getId());

            // Selection is required unless the helper reports the dimension as user-defined.
            rangeF7Param.setMustSelected(!(BgDimensionServiceHelper.hasUserDefinedDimension(_dimension)));

            CustomF7utils.openCustomF7Range(getModelId(), dimension.getNumber(), dimension.getViewId(), getView(), rangeF7Param);

            // Cancelling suppresses the standard picker, since the custom one is already open.
            evt.setCancel(true);
        }
    }


    @Override
    public String getCurrentDimNumber(String controlKey) {
        Element c = getPage(this.getView()).findElementBySign(controlKey);
        return String.valueOf(c.getUserObject("number"));
    }

    @Override
    public Long getModelId() {
        return (Long) this.getView().getFormShowParameter().getCustomParam("model");
    }

    /**
     * Lazily created model cache helper shared by getModelCacheHelper and the permission check in
     * itemClick; once set, it is reused whatever modelId is passed later.
     */
    private IModelCacheHelper modelCacheHelper = null;

    public IModelCacheHelper getModelCacheHelper(@NotNull Long modelId) {
        if (modelCacheHelper == null) {
            modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        }
        return modelCacheHelper;
    }

    /**
     * @param dataIntegration 缓存原数据
     */
    private void setDataIntegrationPageCache(DynamicObject dataIntegration) {
        // Stored as a Base64 string so the scheme survives between requests without reloading.
        getPageCache().put("di", SerializationUtils.serializeToBase64(dataIntegration));
    }

    private DynamicObject getDataIntegrationPageCache() {
        // Null when the scheme was never cached.
        String diStr = getPageCache().get("di");
        if (StringUtils.isBlank(diStr)) {
            return null;
        }
        return (DynamicObject) SerializationUtils.deSerializeFromBase64(diStr);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionIdString = e.getActionId();
        Object returnData = e.getReturnData();
        if (returnData == null) {
            return;
        }

        if (INPUT_ONLY_SOME_ORGANIZATION_MEMBERS_HAVE_PERMISSIONS.equals(actionIdString)) {
            // The confirmation dialog returns JSON, and only its "btnok" type resumes the sync.
            ReturnDataToParentPojo returnDataToParentPojo = JsonUtils.readValue((String) returnData, ReturnDataToParentPojo.class);
            if ("btnok".equals(returnDataToParentPojo.getTypeString())) {
                DynamicObject di = getDataIntegrationPageCache();
                List<DataIntegrationQuery> dataIntegrationQueryList = CacheUtils.get(this.getPageCache(),
                        DATA_INTEGRATION_QUERY_LIST,
                        new TypeReference<List<DataIntegrationQuery>>() {
                        });
                // Uses the map cached before the dialog, with entity members narrowed to writable
                // ones, rather than recomputing it.
                Map<String, List<Member>> paramMap = CacheSerializationUtils.get(this.getPageCache(), INPUT_NEW_DIM_MEMBER_PARAM_MAP);
                syncData(di, paramMap, dataIntegrationQueryList);
            }
            return;
        }

        if (SAVEQUERY_CLOSE.equals(actionIdString)) {
            if (returnData != null && "saveQuerySuccess".equals(returnData.toString())) {
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("保存成功。", "DataIntegrationFilterEditPlugin_7", "epm-eb-formplugin"));
            }
            return;
        }


        // Member-picker callbacks, recognised by the prefix, are handled only for input or output
        // schemes.
        if (actionIdString.startsWith(SELECT_DIMENSION_MEMBER_CALLBACK)
                && (OUTPUT_TYPE_STRING.equals(this.getPageCache().get(TYPE_STRING))
                || INPUT_TYPE_STRING.equals(this.getPageCache().get(TYPE_STRING)))) {
            // Skips the prefix and its underscore, e.g. "SELECT_DIMENSION_MEMBER_CALLBACK_D1"
            // yields "D1".
            String dimensionNumberString = actionIdString.substring(SELECT_DIMENSION_MEMBER_CALLBACK.length() + 1);

            List<DataIntegrationMemberPojo> dataIntegrationMemberPojoList = null;
            if (returnData instanceof DynamicObjectCollection) {
                // setMember stores the picked members with their scopes as the dimension's
                // conditions; a return value that is not a collection leaves the list null, which
                // clears the field below.
                dataIntegrationMemberPojoList = setMember(dimensionNumberString, (DynamicObjectCollection) returnData);
            }

            Control dimensionControl = this.getControl(dimensionNumberString);
            // The value is set while the model is in initialisation mode, between beginInit and
            // endInit, so the update is not handled as a field edit; otherwise propertyChanged
            // could rewrite the conditions just stored with their picker scopes.
            getModel().beginInit();
            if (dimensionControl != null && dataIntegrationMemberPojoList != null && !dataIntegrationMemberPojoList.isEmpty()) {
                this.getModel().setValue(dimensionNumberString,
                        dataIntegrationMemberPojoList.stream().map(DataIntegrationMemberPojo::getMemberIdLong).toArray());
            } else {
                // An empty array clears the field when nothing usable was picked.
                this.getModel().setValue(dimensionNumberString, CollectionUtils.EMPTY_COLLECTION.toArray());
            }
            getModel().endInit();
            // The view is refreshed explicitly so the client shows the new value.
            this.getView().updateView(dimensionNumberString);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        ChangeData changeData = e.getChangeSet()[0];
        String key = e.getProperty().getName();
        if (changeData.getNewValue() instanceof DynamicObject) {
            DynamicObjectCollection members = new DynamicObjectCollection();
            members.add((DynamicObject) changeData.getNewValue());
            setMember(key, members);
        } else if (changeData.getNewValue() instanceof DynamicObjectCollection) {
            DynamicObjectCollection members = new DynamicObjectCollection();
            DynamicObjectCollection objects = (DynamicObjectCollection) changeData.getNewValue();
            for (DynamicObject _object : objects) {
                members.add(_object.getDynamicObject("fbasedataid"));
            }
            setMember(key, members);
        } else if (!"isdeletedata".equals(key)) {
            setMember(key, null);
        }

    }

    /**
     * Resolves the canonical dimension number, converts the members into condition pojos, replaces
     * or appends that dimension's condition in the cached list, saves the list and returns the
     * pojos, which are null when there are no members.
     */
    private List<DataIntegrationMemberPojo> setMember(String dimNumber, DynamicObjectCollection members) {
        String _dimNumber;
        SysDimensionEnum dimensionEnum = SysDimensionEnum.getEnumByNumberIgnoreCase(dimNumber);
        // Custom dimensions and the listed preset ones are looked up in the model by
        // case-insensitive number to recover the original case, e.g. key "d1" for dimension "D1"
        // gives "D1"; unmatched keys stay as given, and other preset dimensions use their enum
        // number.
        if (dimensionEnum == null
                || dimensionEnum == SysDimensionEnum.Project
                || dimensionEnum == SysDimensionEnum.Process
                || dimensionEnum == SysDimensionEnum.Sandbox
                || dimensionEnum == SysDimensionEnum.Scenario) {
            IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
            List<kd.epm.eb.common.cache.impl.Dimension> dimensions = modelCacheHelper.getDimensionList();
            Optional<kd.epm.eb.common.cache.impl.Dimension> dimension = dimensions.stream().filter(d -> d.getNumber().equalsIgnoreCase(dimNumber)).findFirst();
            if (dimension.isPresent()) {
                _dimNumber = dimension.get().getNumber();
            } else {
                _dimNumber = dimNumber;
            }
        } else {
            _dimNumber = dimensionEnum.getNumber();
        }

        // Relies on showQuery having cached a list, even an empty one.
        List<DataIntegrationQuery> dataIntegrationQueryList = CacheUtils.get(this.getPageCache(), DATA_INTEGRATION_QUERY_LIST, new TypeReference<List<DataIntegrationQuery>>() {
        });
        //过滤条件信息
        Optional<DataIntegrationQuery> dataIntegrationQueryOptional = dataIntegrationQueryList.stream()
                .filter(query -> query != null && query.getDimNumber().equals(_dimNumber))
                .findFirst();

        List<DataIntegrationMemberPojo> dataIntegrationMemberPojoList = null;
        if (members == null || members.isEmpty()) {
            //为空直接跳过
        } else {
            // Picker rows carry memberid, scope and number; base-data rows from the field carry
            // fid and fnumber and get the RangeEnum.ONLY index as scope. A row with neither key
            // yields a pojo holding only the dimension number.
            List<Map<String, String>> mapList = DbUtils.getMapList(members);
            dataIntegrationMemberPojoList = new ArrayList<>(16);
            for (Map<String, String> memberColumnMap : mapList) {
                DataIntegrationMemberPojo dataIntegrationMemberPojo = new DataIntegrationMemberPojo();
                if (memberColumnMap.containsKey("memberid")) {
                    dataIntegrationMemberPojo.setMemberIdLong(ObjUtils.getLong(memberColumnMap.get("memberid")));
                    dataIntegrationMemberPojo.setScopeString((memberColumnMap.get("scope")));
                    dataIntegrationMemberPojo.setMemberNumberString(memberColumnMap.get("number"));
                } else if (memberColumnMap.containsKey("fid")) {
                    dataIntegrationMemberPojo.setMemberIdLong(ObjUtils.getLong(memberColumnMap.get("fid")));
                    dataIntegrationMemberPojo.setScopeString(String.valueOf(RangeEnum.ONLY.getIndex()));
                    dataIntegrationMemberPojo.setMemberNumberString(memberColumnMap.get("fnumber"));
                }

                dataIntegrationMemberPojo.setDimensionNumberString(_dimNumber);
                dataIntegrationMemberPojoList.add(dataIntegrationMemberPojo);
            }
        }


        // An existing condition has its members replaced (null clears them); otherwise a new
        // condition is appended for the dimension.
        if (dataIntegrationQueryOptional.isPresent()) {
            dataIntegrationQueryOptional.get().setDataIntegrationMemberPojoList(dataIntegrationMemberPojoList);
        } else {
            DataIntegrationQuery dataIntegrationQuery = new DataIntegrationQuery();
            dataIntegrationQuery.setDimNumber(_dimNumber);
            dataIntegrationQuery.setDataIntegrationMemberPojoList(dataIntegrationMemberPojoList);
            dataIntegrationQueryList.add(dataIntegrationQuery);
        }
        CacheUtils.put(this.getPageCache(), DATA_INTEGRATION_QUERY_LIST, dataIntegrationQueryList);
        return dataIntegrationMemberPojoList;
    }

}
