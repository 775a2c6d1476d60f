/*
 * Drives the edit form of a report scheme within one model. The user picks a business range and an
 * organization view, checks templates in a template tree and organizations in an org tree or an
 * org-property tree, and turns each template and organization pair into a record in the allocation
 * grid. Allocating saves the scheme at once. Unallocating deletes the chosen records after
 * checking their reports, and assigning opens a modal form for a saved scheme. The page cache
 * carries the model id, the business range id and the serialized trees between requests, and the
 * grid is reloaded from stored records whenever a tree node is checked.
 */
package kd.epm.eb.formplugin.reportscheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.userconfig.GridConfigDAO;
import kd.epm.eb.business.bizrule.RuleRelationService;
import kd.epm.eb.business.reportscheme.entity.TebScheme;
import kd.epm.eb.business.reportscheme.entity.TebTemplateAssignOrg;
import kd.epm.eb.business.reportscheme.service.ReportSchemeAssignService;
import kd.epm.eb.business.reportscheme.service.ReportSchemeService;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.ebcommon.common.enums.RangeEnum;
import kd.epm.eb.common.enums.ShowTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.reportprocess.service.impl.ReportProcessAggService;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.BusinessModelServiceHelper;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.AbstractBasePlugin;
import kd.epm.eb.formplugin.reportscheme.helper.ReportSchemeEditHelper;
import kd.epm.eb.formplugin.utils.TreeSearchUtil;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.MutableTriple;
import org.apache.commons.lang3.tuple.Triple;
import org.jetbrains.annotations.NotNull;

/**
 * Listens to F7 lookups on the business range and view fields, to tab switches and to check events
 * on the three trees; toolbar and button clicks arrive through itemClick and click after
 * registerListener wires them.
 */
public class ReportSchemeEditPlugin extends AbstractBasePlugin implements BeforeF7SelectListener, TabSelectListener, TreeNodeCheckListener {


    /** 操作栏标识 */
    private static final String TOOLBARAP = "toolbarap";
    /** 保存 */
    private static final String SAVE = "btn_save";
    /** 下达 */
    private static final String ASSIGN = "btn_assign";
    /** 分配 */
    private static final String ALLOCATE = "btn_allocate";
    /**
     * Toolbar item key that removes the selected allocation rows; itemClick handles it inline.
     */
    private static final String UNALLOCATE = "btn_unallocate";
    
    /** 业务范围 */
    private static final String BIZRANGE = "bizrange";
    /**
     * Field key of the organization view lookup. The org and property trees are built from the
     * view it holds, or from the business range's Entity view when it is empty (see getOrgView).
     */
    private static final String VIEWRANGE = "orgview";
    /** 编码 */
    private static final String NUMBER = "number";

    /** 应用范围 */
    private static final String APPLYSCOPE = "applyscope";

    /** 所属体系 */
    private static final String MODEL = "model";

    /**
     * Field that chooses the column order of the allocation grid; its new value is passed to
     * allocateRecordShowWayChange.
     */
    private static final String SHOWWAY="showway";


    /** 分配实体*/
    private static final String ALLOCATEENTITY = "allocateentity";

    /**
     * SHOWWAY_TEMP puts the template columns first; any other value puts the organization columns
     * first.
     */
    private static final String SHOWWAY_TEMP="1";
    private static final String SHOWWAY_ORG="2";

    /**
     * 模板树显示方式
     */
    private static final String TEMPSHOWTYPE = "tempshowtype";

    /**
     * Values of the two tree display-type fields, turned into a ShowTypeEnum by
     * getShowTypeByValue; afterLoadData starts both trees at TYPE_NAME.
     */
    public static final String TYPE_NAME = "2";

    public static final String TYPE_NAMEANDNUMBER = "3";

    public static final String TYPE_NUMBER = "1";
    
    /*
    * 组织树显示方式
    * 
    */
    private static final String ORGSHOWTYPE = "orgshowtype";
    /**
     * Field holding the range applied to org-tree selections when records are allocated. It is
     * parsed to int for the member lookup and is shown only on the tabentity tab.
     */
    private static final String ORGRANGETYPE = "orgrangetype";
    
    /** 模板树 */
    public static final String TEMPLATETREE = "templatetree";
    /** 模板树缓存 */
    private static final String TEMPLATETREE_CACHE = "templatetree_cache";

    /**
     * Page-cache key that cleanEntryAndTree removes together with the tree caches.
     */
    public static final String TEMPLATECACHEIDS ="cacheTmpIds";
    
    /**
     * Page-cache key under which the checked template node ids are stored, Base64 serialized,
     * before the template tree is rebuilt on a display-type change.
     */
    public static final String TEMPLATE_CHECKEDIDS_CACHE = "cache_selected_template";
    /** 模板树最大深度为20 */
    public static final int MAX_LEVEL = 20;

    /** 模板树查询框 */
    private static final String TEMPSEARCHAP = "tempsearchap";
    /** 跳转上一条 */
    private static final String TEMPBEFORE = "tempbefore";
    /** 跳转下一条 */
    private static final String TEMPNEXT = "tempnext";

    /** 组织树 */
    private static final String ORG_TREE = "orgtree";
    /** 组织树缓存 */
    private static final String ORG_TREE_CACHE = "orgtreecache";
    /** 组织查询框 */
    private static final String ORGSEARCHAP = "orgsearchap";
    /** 跳转上一条 */
    private static final String ORGBEFORE = "orgbefore";
    /** 跳转下一条 */
    private static final String ORGNEXT = "orgnext";

    /** 属性树 */
    private static final String PROP_TREE = "proptree";
    /** 属性树缓存 */
    private static final String PROP_TREE_CACHE = "proptreecache";
    /** 属性查询框 */
    private static final String PROPSEARCHAP = "propsearchap";
    /** 跳转上一条 */
    private static final String PROPBEFORE = "propbefore";
    /** 跳转下一条 */
    private static final String PROPNEXT = "propnext";

    /**
     * Action id of the assign modal's close callback, matched in closedCallBack.
     */
    private static final String ASSIGN_CLOSECALLBACK = "assigncloseback";

    @Override
    public void registerListener(EventObject e) {
        // Wires the toolbar, the six previous/next buttons, the tab, both lookup fields, the three
        // search boxes and the three trees. Each search box rejects empty text with a tip.
        // Otherwise it searches its own tree by the lower-cased, trimmed text against the JSON
        // stored under that tree's cache key.
        super.registerListener(e);

        this.addItemClickListeners(TOOLBARAP);
        this.addClickListeners(TEMPBEFORE,TEMPNEXT,ORGBEFORE,ORGNEXT,PROPBEFORE,PROPNEXT);
        
        Tab tabap = this.getView().getControl("tabap");
        tabap.addTabSelectListener(this);

        BasedataEdit bizRange = this.getControl(BIZRANGE);
        bizRange.addBeforeF7SelectListener(this);
        BasedataEdit viewRange = this.getControl(VIEWRANGE);
        viewRange.addBeforeF7SelectListener(this);
        Search search = this.getView().getControl(TEMPSEARCHAP);
        search.addEnterListener(event->{
            if(event.getText()==null||"".equals(event.getText())){
                this.getView().showTipNotification(ResManager.loadKDString("请输入编码或名称后按回车键。",
                        "ReportSchemeEditPlugin_1", "epm-eb-formplugin"));
                return;
            }
            TreeSearchUtil.searchMember(event.getText().toLowerCase().trim(),this.getView(),this.getPageCache(),
                    new TreeSearchUtil.TreeSearchParam(TEMPLATETREE,TEMPLATETREE_CACHE));
        });
        Search orgSearch = this.getView().getControl(ORGSEARCHAP);
        orgSearch.addEnterListener(event->{
            if(event.getText()==null||"".equals(event.getText())){
                this.getView().showTipNotification(ResManager.loadKDString("请输入编码或名称后按回车键。",
                        "ReportSchemeEditPlugin_1", "epm-eb-formplugin"));
                return;
            }
            TreeSearchUtil.searchMember(event.getText().toLowerCase().trim(),getView(),getPageCache(),
                    new TreeSearchUtil.TreeSearchParam(ORG_TREE,ORG_TREE_CACHE));
        });
        Search propSearch = this.getView().getControl(PROPSEARCHAP);
        propSearch.addEnterListener(event->{
            if(event.getText()==null||"".equals(event.getText())){
                this.getView().showTipNotification(ResManager.loadKDString("请输入编码或名称后按回车键。",
                        "ReportSchemeEditPlugin_1", "epm-eb-formplugin"));
                return;
            }
            TreeSearchUtil.searchMember(event.getText().toLowerCase().trim(),getView(),getPageCache(),
                    new TreeSearchUtil.TreeSearchParam(PROP_TREE,PROP_TREE_CACHE));
        });
        // The trees register this plugin as check listener, so each check reaches treeNodeCheck
        // and reloads the grid.
        TreeView treeView = this.getControl(TEMPLATETREE);
        treeView.addTreeNodeCheckListener(this);
        TreeView orgTreeView = this.getControl(ORG_TREE);
        orgTreeView.addTreeNodeCheckListener(this);
        TreeView propTreeView = this.getControl(PROP_TREE);
        propTreeView.addTreeNodeCheckListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Unlike afterLoadData, does not reset the display fields before initializing.
        setInitData();
    }
    @Override
    public void afterLoadData(EventObject e) {
        // Resets the display fields on every load. A reopened scheme therefore starts with
        // template columns first, name display in both trees and range VALUE_10, then runs the
        // same initialization as a new scheme.
        this.getModel().setValue(SHOWWAY,SHOWWAY_TEMP);
        this.getModel().setValue(TEMPSHOWTYPE,TYPE_NAME);
        this.getModel().setValue(ORGSHOWTYPE,TYPE_NAME);
        this.getModel().setValue(ORGRANGETYPE,RangeEnum.VALUE_10.getValue());
        setInitData();
    }

    /**
     * 添加体系名称
     */
    private void setInitData() {
        // The model id comes only from a custom parameter of the opening form. Without it the page
        // shows an error, and no tree or grid is filled.
        final String model = (String) this.getView().getFormShowParameter().getCustomParam(MODEL);
        if(StringUtils.isEmpty(model)){
            this.getView().showErrorNotification(ResManager.loadKDString("体系为空。",
                    "ReportSchemeEditPlugin_0", "epm-eb-formplugin"));
            return;
        }
        // Applies the template-first column order before loading, matching SHOWWAY_TEMP.
        allocateRecordShowWayChange(SHOWWAY_TEMP);
        // Cached before refreshAllEntry so that getModelId reads it from the page cache instead of
        // the model field.
        this.getPageCache().put(MODEL,model);
        this.getModel().setValue(MODEL,model);
        // false keeps the stored records; true would make refreshAllocateEntry delete every record
        // of a saved scheme.
        refreshAllEntry(false);
    }

    /**
     * 刷新所有列表信息
     */
    private void refreshAllEntry(boolean isNeedDelete) {
        // Rebuilds the template tree, then the org and property trees, and only then reloads the
        // grid, which filters by the selection of those trees.
        refreshTemplateTree();
        refrehsOrgTree();
        refreshAllocateEntry(isNeedDelete);
    }

    /**
     * 刷新组织树
     */
    private void refrehsOrgTree() {
        TreeView treeView = this.getControl(ORG_TREE);
        // Both trees and their cached JSON are cleared first. When no view can be found they stay
        // empty and show no nodes from an earlier view.
        treeView.deleteAllNodes();
        this.getPageCache().remove(ORG_TREE_CACHE);
        
        TreeView propTreeView = this.getControl(PROP_TREE);
        propTreeView.deleteAllNodes();
        this.getPageCache().remove(PROP_TREE_CACHE);
        
        final Long orgView = this.getOrgView();
        // Returns when the view id is null or 0, which means neither the view field nor the
        // business range fallback in getOrgView gave an id.
        if(orgView!=null&&orgView!=0L){}else {
            return;
        }
        //存在orgview的时候,存入缓存并设置树
        ReportSchemeEditHelper.refreshOrgTree(ShowTypeEnum.getShowTypeByValue((String)this.getModel().getValue(ORGSHOWTYPE)), getModelId(),
            getControl(ORG_TREE), this.getPageCache(), ORG_TREE_CACHE, orgView);
        
        // The property tree uses the same view and display type as the org tree.
        ReportSchemeEditHelper.refreshOrgPropTree(ShowTypeEnum.getShowTypeByValue((String)this.getModel().getValue(ORGSHOWTYPE)), getModelId(),
                getControl(PROP_TREE), this.getPageCache(), PROP_TREE_CACHE, orgView);
    }
    /**
     * 刷新模板树
     */
    private void refreshTemplateTree() {
        TreeView treeView = this.getControl(TEMPLATETREE);
        treeView.deleteAllNodes();
        //存在数据包的时候,存入缓存并设置树
        List<TreeNode> selectTreeNodeList = new ArrayList<>(16);
        // The helper fills the template tree for the business range and model; getBizRangeId
        // returns 0 when no range is chosen.
        ReportSchemeEditHelper.getAllNode(ShowTypeEnum.getShowTypeByValue((String)this.getModel().getValue(TEMPSHOWTYPE)),
                selectTreeNodeList, this.getPageCache(), TEMPLATETREE_CACHE,
                getBizRangeId(), getModelId(),
                treeView);
    }
    /**
     * 获取体系id
     *
     * @return
     */
    @Override
    public Long getModelId() {
        // Reads the id from the page cache first. Otherwise it takes the id of the model field and
        // caches it, and returns 0 when neither has a value. A non-numeric cached string throws
        // NumberFormatException in parseLong.
        String modelid = this.getPageCache().get(MODEL);
        if(StringUtils.isEmpty(modelid)){
            DynamicObject value = (DynamicObject)this.getModel().getValue(MODEL);
            if(value==null){
                return 0L;
            }
            modelid = value.getString("id");
            this.getPageCache().put(MODEL,modelid);
        }
        return Long.parseLong(modelid);
    }

    /**
     * 获取报表事务id
     * @return
     */
    private long getBizRangeId() {
        // Same cache-then-field lookup as getModelId, under the BIZRANGE key. propertyChanged
        // rewrites this entry when the range changes, keeping the cached id in step with the
        // field.
        String show = this.getPageCache().get(BIZRANGE);
        if(StringUtils.isEmpty(show)){
            DynamicObject value = (DynamicObject)this.getModel().getValue(BIZRANGE);
            if(value==null){
                return 0L;
            }
            show = value.getString("id");
            this.getPageCache().put(BIZRANGE,show);
        }
        return Long.parseLong(show);
    }

    /**
     * 获取组织视图id
     * @return
     */
    private Long getOrgView() {
        // Prefers the view field. Otherwise it asks for the view bound to the Entity dimension of
        // the current business range and model, so a record can still resolve members before a
        // view is picked.
        DynamicObject value = (DynamicObject)this.getModel().getValue(VIEWRANGE);
        if(value!=null)
            return value.getLong("id");

        return BusinessModelServiceHelper.getInstance().getViewId(getBizRangeId(),
                SysDimensionEnum.Entity.getNumber(),getModelId());
    }



    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Limits both lookups to the current model. The view lookup is further limited to the
        // business range's base Entity view and the views whose parent it is.
        String key = beforeF7SelectEvent.getProperty().getName();
        if (BIZRANGE.equals(key)) {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> qFilterList = new ArrayList<>(16);
            qFilterList.add(new QFilter(MODEL, "=",getModelId()));
            showParameter.setListFilterParameter(new ListFilterParameter(qFilterList,null));
        } else if(VIEWRANGE.equals(key)){
            Map<String, Long> viewsByBusModel = this.getIModelCacheHelper().getViewsByBusModelIncludeBase(this.getBizRangeId());
            Long baseEntityId = null;
            if(MapUtils.isNotEmpty(viewsByBusModel)){
                // baseEntityId stays null when the range has no views, and the parent/id filter is
                // then built with null.
                baseEntityId = viewsByBusModel.get("Entity");
            }
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> qFilterList = new ArrayList<>(16);
            qFilterList.add(new QFilter(MODEL, "=", getModelId()));
            qFilterList.add(new QFilter("parent", "in", baseEntityId).or("id", "=", baseEntityId));
            showParameter.setListFilterParameter(new ListFilterParameter(qFilterList,null));
        }
    }
    @Override
    public void itemClick(ItemClickEvent evt){
        String itemKey = evt.getItemKey();
        if (ALLOCATE.equals(itemKey)) {
            allocate();
        } else if(UNALLOCATE.equals(itemKey)){
            // needUnAllocate holds type "0" rows keyed by org id, and aplist holds type "1" rows
            // keyed by org number. needUnAllocateDtos holds every type "0" or "1" row in selection
            // order, for the result dialog.
            List<Triple<Long, Long, Integer>> needUnAllocate = new ArrayList<>(10);
            List<TemplateEntityDto> needUnAllocateDtos = new ArrayList<>(10);
            List<Triple<Long, String, String>> aplist = new ArrayList<>(10);
            Map<Long ,String> templateInfoMap = new HashMap<>(16);
            Map<Long ,String> orgInfoMap = new HashMap<>(16);
            Map<Integer ,String> orgRangeNames = new HashMap<>(16);
            // Maps each range value to its display name for the result messages.
            for(RangeEnum rangeEnum : RangeEnum.values()) {
                orgRangeNames.put(rangeEnum.getValue(), rangeEnum.getName());
            }

            EntryGrid entryGrid = this.getControl(ALLOCATEENTITY);
            int[] rows_temp = entryGrid.getSelectRows();
            int selectedRowCount = rows_temp.length;

            if(rows_temp.length==0){
                this.getView().showTipNotification(ResManager.loadKDString("请选择要反分配的数据。",
                        "ReportSchemeEditPlugin_13", "epm-eb-formplugin"));
                return;
            }

            for(int j: rows_temp){
                String id = (String)this.getModel().getValue("id1",j);
                Long templateId = IDUtils.toLong(getModel().getValue("tempid",j));
                String templateNumber = (String)this.getModel().getValue("tempnumber",j);
                String templateName = (String)this.getModel().getValue("tempname",j);
                // Keeps one display text per template id and per org id for building the messages.
                templateInfoMap.putIfAbsent(templateId,templateNumber + "_" +templateName);
                String orgnumber = ((DynamicObject)this.getModel().getValue("orgnumber",j)).getString("number");
                String orgName = ((DynamicObject)this.getModel().getValue("orgnumber",j)).getString("name");
                Long orgId = ((DynamicObject)this.getModel().getValue("orgnumber",j)).getLong("id");
                orgInfoMap.putIfAbsent(orgId,orgName);
                String rangeStr = (String)this.getModel().getValue("orgrange",j);

                // The range column is stored as text and parsed here; a non-numeric value throws
                // NumberFormatException.
                Triple<Long, Long, Integer> triple = MutableTriple.of(templateId,orgId,Integer.parseInt(rangeStr));
                Triple<Long, String, String> apTriple = MutableTriple.of(templateId,orgnumber,rangeStr);
                String templateType = (String)this.getModel().getValue("templatetype",j);
                if("0".equals(templateType)){
                    needUnAllocate.add(triple);
                    needUnAllocateDtos.add(new TemplateEntityDto(triple.getLeft(),triple.getMiddle(),triple.getRight()));
                }else if("1".equals(templateType)){
                    aplist.add(apTriple);
                    needUnAllocateDtos.add(new TemplateEntityDto(triple.getLeft(),triple.getMiddle(),triple.getRight()));
                }
            }

            // Collects the pairs whose reports block removal. Type "0" rows are checked through
            // report-process approval bills, and type "1" rows through the records of
            // queryApRecordBySchemeId. Either check returns null for an unsaved scheme or one
            // without assign records.
            Set<TemplateEntityDto> templateEntityDtosWithData = null;
            if(needUnAllocate.size()>0){
                templateEntityDtosWithData = checkReportStatus(needUnAllocate);
            }
            if(aplist.size()>0) {
                Set<TemplateEntityDto> apListCheckResult = checkApReportStatus(aplist);
                if(apListCheckResult!=null){
                    if(templateEntityDtosWithData==null){
                        templateEntityDtosWithData = apListCheckResult;
                    }else {
                        templateEntityDtosWithData.addAll(apListCheckResult);
                    }
                }
            }

            //如果模板组织组合在报表已录入则无法删除
            if(templateEntityDtosWithData != null && templateEntityDtosWithData.size()>0){
                // Builds one result line per DTO: blocked pairs become error entries, and the
                // others become success ids keyed by their DTO index.
                List<Integer> validRows = new ArrayList<>(16);
                OperationResult operationResult = new OperationResult();
                Map<Object, String> billNos = new HashMap<>(16);

                String title = ResManager.loadKDString("反分配结果",
                        "ReportSchemeEditPlugin_29", "epm-eb-formplugin");
                String failed = ResManager.loadKDString("失败",
                        "ReportSchemeEditPlugin_31", "epm-eb-formplugin");
                for(int i=0;i<needUnAllocateDtos.size();i++){
                    TemplateEntityDto dto = needUnAllocateDtos.get(i);
                    String msg = ResManager.loadResFormat("模板“%1”反分配编制组织“%2”",
                            "ReportSchemeEditPlugin_30", "epm-eb-formplugin",
                            templateInfoMap.get(dto.getTemplateId()), orgInfoMap.get(dto.getEntityId())+orgRangeNames.get(dto.getEntityRange()));
                    billNos.put(i,msg);
                    if(templateEntityDtosWithData.contains(dto)){
                        OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
                        operateErrorInfo.setTitle(title);
                        operateErrorInfo.setLevel(ErrorLevel.Error);
                        operateErrorInfo.setMessage(msg + failed);
                        operationResult.addErrorInfo(operateErrorInfo);
                    }else{
                        operationResult.addSuccessPkId(i);
                        validRows.add(i);
                    }
                }
                operationResult.setBillNos(billNos);
                operationResult.setBillCount(rows_temp.length);
                this.getView().showOperationResult(operationResult);

                // validRows holds DTO indexes, and each one is mapped back to the grid row at the
                // same position of rows_temp. Example: rows {2,5,7} with the DTO at index 1
                // blocked give validRows {0,2} and rows {2,7}.
                int[] valid_rows_temp = new int[validRows.size()];
                for(int i=0;i<validRows.size();i++){
                    valid_rows_temp[i] = rows_temp[validRows.get(i)];
                }
                rows_temp = valid_rows_temp;
            }

            // When every selected row was blocked, rows_temp is empty and nothing is deleted.
            if(rows_temp.length>0){
                Long id = (Long)this.getModel().getValue("id");
                // Counts all stored records of the scheme, not only those shown in the grid, so at
                // least one record survives. With 5 stored and 5 selected the removal is refused;
                // with 5 stored and 4 selected it proceeds.
                DynamicObjectCollection query = QueryServiceHelper.query("eb_templateorg", "id", new QFilter[]{new QFilter("scheme", "=", id)});
                if(rows_temp.length>=query.size()){
                    this.getView().showTipNotification(ResManager.loadKDString("编制方案至少包含一条已分配的记录",
                            "ReportSchemeEditPlugin_3", "epm-eb-formplugin"));
                    return;
                }
                List<Long> needDeleteRecordIds = new ArrayList<>(16);
                List<Triple<Long,Long,Integer>> needUnAllocateRecords = new ArrayList<>(10);
                for(int i :rows_temp){
                    Long recordId = IDUtils.toLong(this.getModel().getValue("id1",i));
                    needDeleteRecordIds.add(recordId);
                    Long templateId = IDUtils.toLong(this.getModel().getValue("tempid",i));
                    Long orgId = ((DynamicObject)this.getModel().getValue("orgnumber",i)).getLong("id");
                    String range = (String)this.getModel().getValue("orgrange",i);
                    Triple<Long, Long, Integer> triple = MutableTriple.of(templateId,orgId,Integer.parseInt(range));
                    needUnAllocateRecords.add(triple);
                }
                // Report processes are removed before the rows and records. This happens only when
                // needUnAllocate, the type "0" part of the original selection, is non-empty, and
                // the request is built from the rows left after the block check.
                if(needDeleteRecordIds.size()>0){
                    deleteReportProcessWhenunallocate(needUnAllocate,needUnAllocateRecords);
                }

                // Grid rows are deleted first, then their stored records by id; both use the
                // filtered row indexes.
                this.getModel().deleteEntryRows(ALLOCATEENTITY,rows_temp);
                ReportSchemeService.getInstance().deleteRecordById(needDeleteRecordIds);
                // The success tip shows only when no row was blocked; a partial result was already
                // shown in the operation dialog.
                if(rows_temp.length==selectedRowCount)
                    this.getView().showSuccessNotification(ResManager.loadKDString("反分配成功。",
                            "ReportSchemeEditPlugin_35", "epm-eb-formplugin"));
            }
        } else if (SAVE.equals(itemKey)) {
            Long id = (Long) getModel().getValue("id");
            // Validation runs first; any failed check has shown its tip and stops the save.
            if (!checkNumberAndName()) {
                return;
            }
            List<Long> bgTemplateIds = new ArrayList<>(16);
            Set<Long> applyTempIds = new HashSet<>(16);
            this.selectTemplateId(bgTemplateIds,applyTempIds,ALLOCATEENTITY);
            // With no type "0" or "1" row in the grid nothing is written. exists is true when the
            // scheme has at least one stored record, so the success tip shows only in that case.
            if(isEmpty(bgTemplateIds)&&isEmpty(applyTempIds)){
                boolean isEmptyScheme = QueryServiceHelper.exists("eb_templateorg", new QFilter[]{new QFilter("scheme", "=", id)});
                if(!isEmptyScheme) {
                    this.getView().showTipNotification(ResManager.loadKDString("编制方案至少包含一条已分配的记录",
                            "ReportSchemeEditPlugin_3", "epm-eb-formplugin"));
                }else {
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
                            "ReportSchemeEditPlugin_6", "epm-eb-formplugin"));
                }
                return;
            }
            save(itemKey);
        } else if (ASSIGN.equals(itemKey)) {
            assignScheme();
        }
    }

    private void deleteReportProcessWhenunallocate(List<Triple<Long, Long, Integer>> needUnAllocate,
                                                   List<Triple<Long, Long, Integer>> needUnAllocateRecords) {
        // Builds one year, data type and version triple per assign record of the scheme, then
        // deletes the report processes of the given pairs for those periods. Nothing is deleted
        // when the scheme has no assign records or needUnAllocate is empty.
        Long id = (Long) getModel().getValue("id");
        DynamicObjectCollection schemeAssignRecords = ReportSchemeAssignService.getInstance().queryRecordByScheme(Collections.singletonList(id));
        if(CollectionUtils.isNotEmpty(schemeAssignRecords)){
            List<Triple<Long,Long,Long>> pdvTripleList = new ArrayList<>(10);
            for(DynamicObject dynamicObject : schemeAssignRecords){
                Triple<Long,Long,Long> triple = MutableTriple.of(dynamicObject.getLong("year")
                        ,dynamicObject.getLong("datatype"),dynamicObject.getLong("version"));
                pdvTripleList.add(triple);
            }
            if(needUnAllocate.size()!=0){
                deleteReportProcess(pdvTripleList, needUnAllocateRecords);
            }
        }
    }

    private void assignScheme() {
        // Needs a scheme already stored in eb_rptscheme that has at least one stored record. An
        // unsaved or unknown id falls through to the save-first tip.
        Long id = (Long)this.getModel().getValue("id");
        if(!IDUtils.isEmptyLong(id)){
            if(QueryServiceHelper.exists("eb_rptscheme",id)){
                boolean isEmptyScheme = QueryServiceHelper.exists("eb_templateorg", new QFilter[]{new QFilter("scheme", "=", id)});
                if(!isEmptyScheme) {
                    this.getView().showTipNotification(ResManager.loadKDString("所选方案已分配的模板不存在或不存在已分配记录，请将模板分配组织后再进行下达。",
                            "ReportSchemeListPlugin_21", "epm-eb-formplugin"));
                    return;
                }
                // Reads the stored values rather than the form fields, so unsaved edits to the
                // name or range are not passed to the assign form.
                String selects = "id,name,number,bizrange,status,applyscope";
                DynamicObject scheme = QueryServiceHelper.queryOne("eb_rptscheme", selects,
                        new QFilter("id", "=", id).toArray());
                if (scheme != null) {
                    openAssignPage(scheme.getString("id"), scheme.getString(BIZRANGE), scheme.getString(APPLYSCOPE), scheme.getString("name"));
                }
                return;
            }
        }
        this.getView().showTipNotification(ResManager.loadKDString("请先保存当前方案。",
                "ReportSchemeEditPlugin_32", "epm-eb-formplugin"));
    }

    private void openAssignPage(String schemeId,String bizModelId,String applyScope,String showText) {
        // Opens the assign form modally for one scheme. Each list parameter is a JSON array of one
        // element, and the close callback lets closedCallBack show the text the form returns.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("eb_assignscheme_new");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("bizRanges", SerializationUtils.toJsonString(Collections.singletonList(bizModelId)));
        showParameter.setCustomParam("bizModelId", bizModelId);
        showParameter.setCustomParam("schemeIds", SerializationUtils.toJsonString(Collections.singletonList(schemeId)));
        showParameter.setCustomParam("model", String.valueOf(this.getModelId()));
        showParameter.setCustomParam("showText", showText);
        showParameter.setCustomParam("applyScopes", SerializationUtils.toJsonString(Collections.singletonList(applyScope)));
        showParameter.setCloseCallBack(new CloseCallBack(this,ASSIGN_CLOSECALLBACK));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String key = closedCallBackEvent.getActionId();
        if(ASSIGN_CLOSECALLBACK.equals(key)){
            // The returned data is cast to String, so any other type would throw
            // ClassCastException here.
            if(closedCallBackEvent.getReturnData()!=null){
                this.getView().showSuccessNotification((String) closedCallBackEvent.getReturnData());
            }
        }
    }




    private Set<TemplateEntityDto> checkApReportStatus(List<Triple<Long, String, String>> list) {
        // Returns the type "1" rows that already have entries from queryApRecordBySchemeId. Rows
        // carry the org number, so matching uses a "template_orgNumber_range" key: template 101,
        // org ORG01 and range 3 give "101_ORG01_3". A match comes back as a DTO holding the stored
        // org id, built from the same three values as the DTOs in itemClick. Returns null for an
        // empty list, an unsaved scheme or no assign records, and an empty set when
        // isExistApReport is false.
        if(list.size()==0){
            return null;
        }
        Long id = (Long)this.getModel().getValue("id");
        if(id==null||id==0L){
           return null;
        }
        DynamicObjectCollection dynamicObjects = ReportSchemeAssignService.getInstance()
            .queryRecordByScheme(Collections.singletonList(id));

        if(dynamicObjects==null||dynamicObjects.size()==0){
            return null;
        }
        Set<TemplateEntityDto> result = new HashSet<>(16);
        if(ReportSchemeService.getInstance().isExistApReport(id)){
            DynamicObjectCollection existObj = ReportSchemeService.getInstance().queryApRecordBySchemeId(id);

            Set<String> tempOrgRanges = list.stream().map(e -> String.format("%s_%s_%s",e.getLeft(),e.getMiddle(),e.getRight())).collect(Collectors.toSet());
            for(DynamicObject dynamicObject : existObj){
                Long templateId = dynamicObject.getLong("applytemplate");
                Long orgId = dynamicObject.getLong("org");
                String orgNumber = dynamicObject.getString("org.number");
                Integer orgRange = dynamicObject.getInt("orgrange");
                if(tempOrgRanges.contains(String.format("%s_%s_%s",templateId,orgNumber,orgRange))){
                    result.add(new TemplateEntityDto(templateId,orgId,orgRange));
                }
            }
        }
        return result;
    }

    /**
     * 检查是否能删除与模板组织关联的报表
     * @param needUnAllocate
     * @return
     */
    private Set<TemplateEntityDto> checkReportStatus(List<Triple<Long, Long, Integer>> needUnAllocate) {
        // Builds period triples of year, data type and version from the scheme's assign records.
        // These, the org view and the pairs become delete requests, and the method returns the
        // pairs whose requests have approve bills. A null result means nothing is blocked in
        // itemClick.
        Long id = (Long)this.getModel().getValue("id");
        if(IDUtils.isEmptyLong(id)){
            return null;
        }
        DynamicObjectCollection dynamicObjects = ReportSchemeAssignService.getInstance()
                .queryRecordByScheme(Collections.singletonList(id));
        if(dynamicObjects==null||dynamicObjects.size()==0){
            return null;
        }
        List<Triple<Long,Long,Long>> pdvTripleList = new ArrayList<>(10);
        for(DynamicObject dynamicObject : dynamicObjects){
            Triple<Long,Long,Long> triple = MutableTriple.of(dynamicObject.getLong("year")
                ,dynamicObject.getLong("datatype"),dynamicObject.getLong("version"));
            pdvTripleList.add(triple);
        }


        ReportProcessAggService instance = ReportProcessAggService.getInstance();
        List<BaseRptProcessRequest> deleteRptProcessRequest = instance.createDeleteRptProcessRequest(getOrgView(), getModelId(),
                pdvTripleList, needUnAllocate);
        return instance.checkRequestHasApproveBill(deleteRptProcessRequest,getModelId(),false);
    }

    /**
     * 保存方案
     *
     * @param key
     */
    private void save(String key) {
        // For a stored scheme, first deletes the stored records matching the current template and
        // org selection, the same filter refreshAllocateEntry used to fill the grid, and then
        // writes the grid rows back through saveScheme. A new scheme gets a fresh global id
        // instead.
        Long id = (Long) this.getModel().getValue("id");
        boolean isNew = false;
        if (id != null && id!=0L) {
            ReportSchemeService.getInstance().deleteRecordByIdTemplateIdAndOrgId(id, getSelectTemplate(), getSelectOrg());
        } else {
            id = GlobalIdUtil.genGlobalLongId();
            isNew = true;
        }
        TebScheme scheme = getScheme(id);
        ReportSchemeService.getInstance().saveScheme(scheme,isNew);
        Long bizRangeId = scheme.getBizRangeId();
        // 异步更新分配规则
        Set<Long> templateIds = scheme.getAllocateRecords().stream().map(x->x.getTemplateId()).collect(Collectors.toSet());
        String traceId = RequestContext.getOrCreate().getTraceId();
        EpmThreadPools.CommPools.execute(() -> {
            RequestContext.getOrCreate().setTraceId(traceId);
            RuleRelationService.getInstance().reassignRuleToTemplateIds(getModelId(), templateIds, bizRangeId);
        });
        // The id is written back so that later saves update this scheme, then the number, range
        // and view fields are locked.
        getModel().setValue("id", id);
        setFieldDisabled();
        if (ALLOCATE.equals(key)) {
            this.getView().showSuccessNotification(ResManager.loadKDString("分配成功。",
                    "TemplateUserPermPlugin_13", "epm-eb-formplugin"));
        } else {
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
                    "ReportSchemeEditPlugin_6", "epm-eb-formplugin"));
        }
    }

    /**
     * 设置值不可编辑
     */
    private void setFieldDisabled() {
        this.getView().setEnable(false, NUMBER,
                BIZRANGE,
                VIEWRANGE);
    }

    /**
     * 获取方案
     *
     * @param id
     * @return
     */
    private TebScheme getScheme(Long id) {
        // Builds the whole scheme from the form. Creator and modifier are both the current user
        // with the same time. seq is one past the model's current maximum, for example 8 when the
        // largest stored seq is 7, for new and existing schemes alike.
        if (id == null) {
            throw new KDBizException(ResManager.loadKDString("方案不存在。",
                    "ReportSchemeEditPlugin_8", "epm-eb-formplugin"));
        }
        RequestContext context = RequestContext.get();
        Long modelId = getModelId();
        Date now = TimeServiceHelper.now();
        TebScheme scheme = new TebScheme();
        scheme.setId(id);
        scheme.setNumber((String) getModel().getValue(NUMBER));
        scheme.setName(getModel().getValue("name").toString());
        scheme.setApplyscope(getModel().getValue(APPLYSCOPE).toString());
        // The business range id is set here from the field and set again below from getBizRangeId;
        // the later value is kept.
        scheme.setBizRangeId(((DynamicObject) getModel().getValue(BIZRANGE)).getLong("id"));
        scheme.setStatus((Boolean) getModel().getValue("status"));
        Object description = getModel().getValue("description");
        scheme.setDescription(description == null ? "" : description.toString());
        scheme.setCreatorId(Long.parseLong(context.getUserId()));
        scheme.setCreateTime(now);
        scheme.setModifierId(Long.parseLong(context.getUserId()));
        scheme.setModifyTime(now);
        int seq = getMaxSeq(modelId) + 1;
        scheme.setSeq(seq);
        scheme.setModelId(modelId);
        scheme.setBizRangeId(getBizRangeId());
        scheme.setOrgViewId(getOrgView());
        // getTempAssignOrgRecord throws when the grid is empty, so a scheme is never built without
        // records.
        scheme.setAllocateRecords(getTempAssignOrgRecord(id));
        return scheme;
    }

    /**
     * 获取模板组织关系
     *
     * @return
     */
    private List<TebTemplateAssignOrg> getTempAssignOrgRecord(Long schemeId) {
        // Turns each grid row into a record numbered from 1 in grid order, and rows without an id
        // get a new global id. Type "0" and type "1" rows use two constructors whose argument
        // order differs, with the template id first or last.
        DynamicObjectCollection dynamicObjects = getModel().getEntryEntity(ALLOCATEENTITY);
        if (dynamicObjects == null || dynamicObjects.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("模板未分配组织。",
                    "ReportSchemeEditPlugin_7", "epm-eb-formplugin"));
        }
        List<TebTemplateAssignOrg> list = new ArrayList<>(dynamicObjects.size());
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        Date time = TimeServiceHelper.now();
        int seq = 1;
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long id = dynamicObject.getLong("id");
            if (id == null) {
                id = GlobalIdUtil.genGlobalLongId();
            }
            Long templateId = dynamicObject.getLong("tempid");
            Long orgId = dynamicObject.getDynamicObject("orgnumber").getLong("id");
            String orgRange = dynamicObject.getString("orgrange");
            String templateType = dynamicObject.getString("templatetype");
            TebTemplateAssignOrg templateAssignOrg = null;
            if(templateType.equals("0")){
                // 预算模板
                templateAssignOrg = new TebTemplateAssignOrg(id,templateId, orgId, orgRange, userId, time, schemeId, seq,templateType);
            }else if(templateType.equals("1")){
                // 申报
                templateAssignOrg = new TebTemplateAssignOrg(id, orgId, orgRange, userId, time, schemeId, seq,
                        templateId, templateType);
            }
            list.add(templateAssignOrg);
            seq++;
        }
        return list;
    }

    /**
     * 获取最大序号
     *
     * @param modelId
     * @return
     */
    private int getMaxSeq(Long modelId) {
        return ReportSchemeService.getInstance().getMaxSeq(modelId);
    }

    /**
     * 删除任务进度
     */
    private void deleteReportProcess(List<Triple<Long, Long, Long>> pdvTripleList, List<Triple<Long, Long, Integer>> needUnAllocate) {
        Long modelId = getModelId();
        // Uses the same request builder as checkReportStatus, so the processes deleted are those
        // the check inspected.
        ReportProcessAggService instance = ReportProcessAggService.getInstance();
        List<BaseRptProcessRequest> deleteRptProcessRequests = instance.createDeleteRptProcessRequest(getOrgView(), getModelId(),
                pdvTripleList, needUnAllocate);
        instance.deleteReportProcess(deleteRptProcessRequests, modelId);
    }

    /**
     * 选择模板id
     *
     * @param bgTempIds
     * @param key
     */
    private void selectTemplateId(List<Long> bgTempIds,Set<Long> applyTempIds, String key) {
        // Sorts the grid's template ids by type: "1" goes into the set, dropping repeats, and "0"
        // goes into the list, which keeps them. Other types are skipped.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(key);
        for (DynamicObject dynamicObject : entryEntity) {
            String tempType = dynamicObject.getString("templatetype");
            Long tempId = dynamicObject.getLong("tempid");
            if("1".equals(tempType)){
                applyTempIds.add(tempId);
            }else if("0".equals(tempType)){
                bgTempIds.add(tempId);
            }
        }
    }

    /**
     * 校验名称、编码
     *
     */
    private boolean checkNumberAndName() {
        // Checks in order: the number is present, has the right format and is unique in the model;
        // the current-language name is present and, trimmed, is unique. Each failure shows its own
        // tip and returns false. The scheme id is passed to both uniqueness lookups.
        Long id = (Long) this.getModel().getValue("id");
        String number = (String) this.getModel().getValue(NUMBER);
        if (StringUtils.isEmpty(number)) {
            this.getView().showTipNotification(ResManager.loadKDString("请输入编码",
                    "ReportSchemeEditPlugin_34", "epm-eb-formplugin"));
            return false;
        }
        OrmLocaleValue name = (OrmLocaleValue) this.getModel().getValue("name");
        if (!checkAllowNumStart(number)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("编码只可包含半角数字和半角字母或-，请修改后重试",
                            "ReportSchemeEditPlugin_22", "epm-eb-formplugin"),
                    5000);
            return false;
        }
        boolean existRepeatNumber = ReportSchemeService.getInstance().exist(getModelId(), NUMBER, number, id);
        if (existRepeatNumber) {
            this.getView().showTipNotification(ResManager.loadKDString("体系中已存在该编码的方案，请修改后重试。",
                    "ReportSchemeEditPlugin_23", "epm-eb-formplugin"));
            return false;
        }
        if (StringUtils.isEmpty(name.toString())) {
            this.getView().showTipNotification(ResManager.loadKDString("当前语言环境名称为空,请输入名称信息。",
                    "ReportSchemeEditPlugin_4", "epm-eb-formplugin"));
            return false;
        }
        boolean existRepeatName = ReportSchemeService.getInstance().exist(getModelId(), "name", name.toString().trim(), id);
        if (existRepeatName) {
            this.getView().showTipNotification(ResManager.loadKDString("体系中已存在该名称的方案，请修改后重试。",
                    "ReportSchemeEditPlugin_5", "epm-eb-formplugin"));
            return false;
        }
        return true;
    }

    private boolean checkAllowNumStart(String number) {
        // Accepts only ASCII letters, digits and hyphens: "AB-01" passes, while "AB_01", "AB.01"
        // and an empty string fail.
        Pattern pattern = Pattern.compile("^(?!_)[a-zA-Z0-9\\-]+$");
        Matcher matcher = pattern.matcher(number);
        if(matcher.matches()&&!number.contains(".")&&!number.contains(",")&&!number.contains("，")){
            return true;
        }
        return false;
    }

    /**
     * 分配
     */
    private void allocate() {
        // Validates number and name first, because allocation ends in a save.
        if(!checkNumberAndName()){
            return;
        }
        TreeView treeView = this.getControl(TEMPLATETREE);
        // Only leaf template nodes count; parent and root nodes are dropped below.
        List<Map<String, Object>> selectedNodes = treeView.getTreeState().getSelectedNodes();

        // Counts the type "1" templates already in the grid for each expanded org member. The loop
        // below adds to this map, so the ten-template limit also covers pairs added in this same
        // call.
        Map<Long,Set<Long>> orgTemplateMap = getOrgTemplateMap();

        // 过滤父节点和根节点
        selectedNodes.removeIf(e -> (Boolean)e.get("isParent")||"".equals(e.get("parentid")));
        TreeView orgTree = this.getControl(ORG_TREE);
        List<Map<String, Object>> orgSelect = orgTree.getTreeState().getSelectedNodes();
        // For organizations only the root node is dropped; parent org nodes remain.
        orgSelect.removeIf(e -> "".equals(e.get("parentid")));
        
        
        TreeView propTree = this.getControl(PROP_TREE);
        // Each selected property-value id is expanded below to the Entity members carrying that
        // value.
        List<String> propSelect = propTree.getTreeState().getSelectedNodeId();
        
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
        if(CollectionUtils.isNotEmpty(propSelect)) {
            final String range = (String)this.getModel().getValue(ORGRANGETYPE);
            Set<Long> orgSelectIdSet = new HashSet<Long>(16);
            // Members already checked in the org tree are skipped only when the range field holds
            // VALUE_10. With another range, a checked org and its property match both stay.
            if(range.equals(RangeEnum.VALUE_10.getValue() +"") && CollectionUtils.isNotEmpty(orgSelect)) {
                orgSelectIdSet = orgSelect.stream().map(x -> IDUtils.toLong(x.get("id"))).collect(Collectors.toSet());
            }
            MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(getModelId());
            Dimension dimension = modelCacheHelper.getDimension(SysDimensionEnum.Entity.getNumber());
            //根据选中的属性单独加进ORGSELECT
            for(String relationId : propSelect) {
                List<Member> members = memberPropCache.getMembersByPropValues(dimension.getId(),IDUtils.toLong(relationId));  
                if(CollectionUtils.isNotEmpty(members)) {
                    Long orgView = getOrgView();
                    for(Member member : members) {
                        // Each property member is looked up by number in the current view. Members
                        // missing from the view are skipped, and the rest are added with range
                        // VALUE_10 whatever the range field says.
                        Member dimensionMember = dimension.getMember(orgView, member.getNumber());
                        if(dimensionMember ==null) {
                            continue;
                        }
                        Map<String, Object> tempMember = new HashMap<>(3);
                        if(orgSelectIdSet.contains(dimensionMember.getId())) {
                            continue;
                        }
                        tempMember.put("id", dimensionMember.getId() +"");
                        tempMember.put("number", dimensionMember.getNumber());
                        tempMember.put("range", RangeEnum.VALUE_10.getValue());
                        //防止原orgselect不存在
                        if(CollectionUtils.isEmpty(orgSelect)) {
                            orgSelect = new ArrayList<Map<String, Object>>(16);
                        }
                        orgSelect.add(tempMember);
                    }
                }    
            }
        }
        
        if(CollectionUtils.isEmpty(selectedNodes)||CollectionUtils.isEmpty(orgSelect)){
            this.getView().showTipNotification(ResManager.loadKDString("请检查是否已勾选模板和组织，或所选组织属性是否关联组织",
                    "ReportSchemeEditPlugin_11", "epm-eb-formplugin"));
            return;
        }
        // Pairs already in the grid are skipped by the key "orgId_templateId", which ignores the
        // range, so the same pair with another range counts as a duplicate.
        List<String> existKeys = getExistKeys();
        List<Map<String ,String>> allocateLis_temp = new ArrayList<>(16);
        // Reserves one id per possible pair, for example 6 for 2 orgs × 3 templates. i counts the
        // ids used, j the pairs over the type "1" limit, and k the pairs whose org range has no
        // enabled members.
        int expectSize = orgSelect.size()*selectedNodes.size();
        long[] ids = GlobalIdUtil.genGlobalLongIds(expectSize);
        int i = 0;
        int j = 0;
        int k = 0;
        Map<Long, DynamicObject> templates = ReportSchemeService.getInstance().getTemplateByID(this.getModelId());
        for(Map<String, Object> orgMap : orgSelect){
            // Property-derived entries carry their own range; org-tree entries use the range
            // field.
            String range = (String)this.getModel().getValue(ORGRANGETYPE);
            if(orgMap.containsKey("range")) {
                range = orgMap.get("range") +"";
            }
            String orgId = (String)orgMap.get("id");
            Member member = modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(),getOrgView(),IDUtils.toLong(orgId));
            String orgNumber = member.getNumber();
            for(Map<String, Object> selectedNode : selectedNodes){
                Map<String, String> map = new HashMap<>(16);
                String templateId = (String)selectedNode.get("id");
                DynamicObject templateDyn = templates.get(IDUtils.toLong(templateId));
                String key = orgId + "_" + templateId;
                if(existKeys.contains(key)){
                    continue;
                }
                String templateType = getTemplateType(selectedNode);
                //按范围获取未禁用的组织成员
                Set<Long> orgSet = getOrgs(orgNumber,Integer.parseInt(range));
                if(orgSet.size()==0){
                    k++;
                    continue;
                }
                //控制模板组织组合
                if("1".equals(templateType)){
                    // A type "1" pair is refused when any covered member already has ten type "1"
                    // templates.
                    if(isOutOfLimit(orgSet,orgTemplateMap)){
                        j++;
                        continue;
                    }
                }
                map.put("templatetype",templateType);
                map.put("orgId",orgId);
                map.put("orgNumber",orgNumber);
                map.put("range",String.valueOf(range));
                map.put("templateId",templateId);
                map.put("templateName",templateDyn.getString("name"));
                map.put("templateNumber",templateDyn.getString("number"));
                map.put("id",String.valueOf(ids[i]));
                i++;
                allocateLis_temp.add(map);
                if("1".equals(templateType)){
                    // The map is updated at once, so later pairs in this loop see this template.
                    addWillAllocateRecords(orgTemplateMap,orgSet, IDUtils.toLong(templateId));
                }
            }
        }
        // Pairs missing from the expected count were skipped as duplicates. With 6 expected, 4
        // added, j=1 and k=0, the sum 5 is below 6 and the duplicate tip shows.
        if(allocateLis_temp.size()+j+k<expectSize){
            this.getView().showTipNotification(ResManager.loadKDString("重复的模板与组织组合不会添加到已分配列表。",
                    "ReportSchemeEditPlugin_12", "epm-eb-formplugin"));
        }
        if(j>0){
            this.getView().showTipNotification(ResManager.loadKDString("同一个组织不能分配超过十个申报模板",
                    "ReportSchemeEditPlugin_21", "epm-eb-formplugin"));
        }
        if(k>0){
            this.getView().showTipNotification(ResManager.loadKDString("不存在任何组织成员的记录不会添加到已分配列表。",
                    "ReportSchemeEditPlugin_27", "epm-eb-formplugin"));
        }
        // When every pair was skipped, the grid is left unchanged and nothing is saved.
        if(allocateLis_temp.size()==0){
            return;
        }
        fillAllocateEntryData(allocateLis_temp);

        // Saves straight after filling the grid, then unchecks all three trees and reloads the
        // grid from stored records under the new, empty selection.
        save("btn_allocate");
        treeView.uncheckNodes(treeView.getTreeState().getSelectedNodeId());
        orgTree.uncheckNodes(orgTree.getTreeState().getSelectedNodeId());
        propTree.uncheckNodes(propTree.getTreeState().getSelectedNodeId());
        refreshAllocateEntry(false);
    }

    /**
     * Reads the type from the data map of the node with this id in the cached template tree JSON,
     * searching to depth MAX_LEVEL. Returns null when no tree is cached, and fillAllocateEntryData
     * stores that as "0".
     */
    private String getTemplateType(Map<String, Object> selectedNode) {
        String templateType = null;
        String treeCache = this.getPageCache().get(TEMPLATETREE_CACHE);
        if(treeCache!=null){
            TreeNode rootNode = SerializationUtils.fromJsonString(treeCache,TreeNode.class);

            TreeNode node = rootNode.getTreeNode((String)selectedNode.get("id"),MAX_LEVEL);
            HashMap<String, String> map = (HashMap<String, String>)node.getData();
            templateType = map.get("templatetype");
        }
        return templateType;
    }

    /**
     * 设置分配实体数据
     *
     * @param allocateLis_temp
     */
    private void fillAllocateEntryData(List<Map<String, String>> allocateLis_temp) {
        // New rows are appended after the existing ones, so row indexes start at the old count:
        // with 4 rows and 2 new pairs, values go to rows 4 and 5.
        int size = allocateLis_temp.size();
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(ALLOCATEENTITY);
        int existingRowCount = entryEntity.size();
        this.getModel().beginInit();
        this.getModel().batchCreateNewEntryRow(ALLOCATEENTITY, size);
        for (int i = 0+existingRowCount; i < allocateLis_temp.size()+existingRowCount; i++) {
            Map<String, String> map = allocateLis_temp.get(i-existingRowCount);
            String templateType = map.get("templatetype");
            if(StringUtils.isEmpty(templateType)){
                templateType = "0";
            }
            Long templateId = IDUtils.toLong(map.get("templateId"));
            this.getModel().setValue("tempnumber", map.get("templateNumber"), i);
            this.getModel().setValue("tempname", map.get("templateName"), i);
            this.getModel().setValue("tempid", templateId, i);
            this.getModel().setValue("templatetype",templateType, i);

            // Both org columns receive the org id.
            this.getModel().setValue("orgnumber", map.get("orgId"), i);
            this.getModel().setValue("orgname", map.get("orgId"), i);
            this.getModel().setValue("orgrange", map.get("range"), i);
            this.getModel().setValue("allocatetime", TimeServiceHelper.now(), i);

            this.getModel().setValue("id1", map.get("id"), i);
        }
        this.getModel().endInit();
        this.getView().updateView(ALLOCATEENTITY);
        EntryGrid entry = this.getControl(ALLOCATEENTITY);
        // The grid is redrawn and returned to its first page.
        entry.setPageIndex(1);
    }


    private void addWillAllocateRecords(Map<Long,Set<Long>> orgTemplateMap, Set<Long> orgSet, Long templateId) {
        // Adds the template id to the set of every covered member, creating sets as needed; a null
        // member set changes nothing.
        if(orgSet!=null){
            for(Long orgId : orgSet){
                Set<Long> set = orgTemplateMap.computeIfAbsent(orgId, k -> new HashSet<>(16));
                set.add(templateId);
                orgTemplateMap.put(orgId,set);
            }
        }
    }

    private Boolean isOutOfLimit(Set<Long> orgIds,Map<Long,Set<Long>> orgTemplateMap){
        // Returns true as soon as one member already holds exactly ten templates. A single member
        // with ten blocks the pair even when the others hold none.
        for(Long orgId : orgIds){
            if (orgTemplateMap.get(orgId) != null && orgTemplateMap.get(orgId).size() == 10) {
                return true;
            }
        }
        return false;
    }

    private Map<Long,Set<Long>> getOrgTemplateMap(){
        // Expands each type "1" grid row, by its org number and range, to its enabled members and
        // records the row's template under every member id. Limits are therefore counted per
        // member, not per grid row.
        DynamicObjectCollection dynamicObjects = getModel().getEntryEntity(ALLOCATEENTITY);
            Map<Long, Set<Long>> map = new HashMap<>(16);
            for (DynamicObject dynamicObject : dynamicObjects) {
                String templateType = dynamicObject.getString("templatetype");
                if("1".equals(templateType)) {
                    Long templateId = dynamicObject.getLong("tempid");
                    String orgNumber = dynamicObject.getDynamicObject("orgnumber").getString("number");
                    int orgRange = dynamicObject.getInt("orgrange");
                    Set<Long> orgs = getOrgs(orgNumber, orgRange);

                    for(Long id :orgs){
                        Set<Long> set = map.computeIfAbsent(id, k -> new HashSet<>(16));
                        set.add(templateId);
                        map.put(id,set);
                    }
                }
            }
        return map;
    }

    /**
     * 根据成员和orgview 还有 范围获取新的成员
     * @param
     * @return
     */
    private Set<Long> getOrgs(String orgNumber, int range) {
        // Asks the model cache for Entity members of the current view reached from the org number
        // by the range, and keeps the enabled ones. A null result gives an empty set, which
        // allocate counts in k.
        Set<Long> set = new HashSet<Long>(16);
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
        List<Member> members = modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(), getOrgView(), orgNumber,range);
        if(members!=null){
            for(Member member : members){
               if(!member.isDisable()){
                   set.add(member.getId());
               }
            }
        }
        return set;
    }

    /**
     * 获取已分配中的key
     *
     * @return
     */
    private List<String> getExistKeys() {
        // Returns one "orgId_templateId" key per grid row, in the format allocate builds; an empty
        // grid gives an empty list.
        List<String> list = new ArrayList<>(16);
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(ALLOCATEENTITY);
        if (entryEntity == null || entryEntity.size() <= 0) {
            return list;
        }
        for (DynamicObject dynamicObject : entryEntity) {
            if (dynamicObject == null) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(dynamicObject.getDynamicObject("orgnumber").getString("id"))
                .append("_")
                .append(dynamicObject.getString("tempid"));
            list.add(sb.toString());
        }
        return list;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Reacts to the display, show-way, range and view fields. Changing the business range
        // clears the view, reloads the template tree and calls refreshAllocateEntry(true), which
        // deletes every stored record of a saved scheme. Clearing the range disables the view and
        // empties the trees and grid.
        String key = e.getProperty().getName();
        if (TEMPSHOWTYPE.equals(key)) {
            //缓存勾选的数据
            TreeView treeView = this.getControl(TEMPLATETREE);
            final TreeView.TreeState treeState = treeView.getTreeState();
            final List<String> checkedNodeIds = treeState.getCheckedNodeIds();
            if(CollectionUtils.isNotEmpty(checkedNodeIds)){
                // Checked ids are stored only when some node is checked; otherwise an earlier
                // entry under this key stays.
                this.getPageCache().put(TEMPLATE_CHECKEDIDS_CACHE, SerializationUtils.serializeToBase64(checkedNodeIds));
            }

            refreshTemplateTree();
        } 
        else if(ORGSHOWTYPE.equals(key))
        {
           refrehsOrgTree();
        }
 
        else if(SHOWWAY.equals(key)){
            // Uses the new value of the first change only.
            String show = (String) e.getChangeSet()[0].getNewValue();
            allocateRecordShowWayChange(show);
        }else if (BIZRANGE.equals(key)) {
            DynamicObject newVal = (DynamicObject) e.getChangeSet()[0].getNewValue();
            if (newVal != null) {
                this.getPageCache().put(BIZRANGE,newVal.getString("id"));
                this.getModel().setValue(VIEWRANGE,null);
                this.getView().setEnable(true, VIEWRANGE);
                refreshTemplateTree();
                refreshAllocateEntry(true);
            } else {
                this.getPageCache().put(BIZRANGE,null);
                this.getView().setEnable(false, VIEWRANGE);
                cleanEntryAndTree();
            }
        }else if (VIEWRANGE.equals(key)) {
            DynamicObject newVal = (DynamicObject) e.getChangeSet()[0].getNewValue();
            if (newVal != null) {
                // A new view rebuilds the org and property trees and, as with a range change,
                // deletes the stored records of a saved scheme.
                this.getPageCache().put(VIEWRANGE,newVal.getString("id"));
                refrehsOrgTree();
                refreshAllocateEntry(true);
            } else {
                this.getPageCache().put(VIEWRANGE,null);
                this.getView().setEnable(true, VIEWRANGE);
                cleanEntryAndTree();
            }
        }
    }

    /**
     * 清空分配列表
     */
    private void cleanEntryAndTree() {
        // Empties the three trees, their cached JSON and the grid; no stored record is touched
        // here.
        TreeView treeView = this.getControl(TEMPLATETREE);
        treeView.deleteAllNodes();
        TreeView orgTreeView = this.getControl(ORG_TREE);
        orgTreeView.deleteAllNodes();
        TreeView propTreeView = this.getControl(PROP_TREE);
        propTreeView.deleteAllNodes();

        this.getPageCache().remove(TEMPLATETREE_CACHE);
        this.getPageCache().remove(TEMPLATECACHEIDS);
        this.getPageCache().remove(ORG_TREE_CACHE);
        this.getPageCache().remove(PROP_TREE_CACHE);
        
        this.getModel().deleteEntryData(ALLOCATEENTITY);
    }

    private void allocateRecordShowWayChange(String show) {
        // Saves a grid layout for this form in which the six template and org columns take the
        // first six slots in one of two orders, then redraws the grid. Nothing is saved unless the
        // grid has tempnumber, tempname, templatetype, orgnumber, orgrange and allocatetime.
        EntryGrid entryGrid = this.getControl(ALLOCATEENTITY);
        List<FieldEdit> fields = entryGrid.getFieldEdits();
        List<GridConfigurationRow> beans = new ArrayList<>(fields.size());
        List<String> collect = fields.stream().map(x -> x.getFieldKey()).collect(Collectors.toList());
        final List<String> list = Arrays.asList("tempnumber","tempname","templatetype","orgnumber","orgrange","allocatetime");
        if(!collect.containsAll(list))
            return;

        GridConfigurationRow[] b = new GridConfigurationRow[fields.size()];

        for (int i = 0; i < fields.size(); i++) {
            FieldEdit fieldEdit = fields.get(i);
            String fieldkey = fieldEdit.getFieldKey();
            LocaleString fieldName = fieldEdit.getProperty().getDisplayName();
            GridConfigurationRow bean = new GridConfigurationRow();
            // Every column gets width 0, no freeze, not hidden and default alignment.
            bean.setColWidth(0);
            bean.setFreeze(false);
            bean.setHide(false);
            bean.setTextAlign("default");
            bean.setFieldKey(fieldkey);
            bean.setFieldName(fieldName);
            //如果是按模板展示,则字段从第0位为 "tempnumber","tempname","templatetype","orgnumber","orgname","orgrange"，否则组织字段在前
            boolean isShowByTemplate = SHOWWAY_TEMP.equals(show);
            // With any show value other than "1", orgnumber lands in slot 0, orgname in 1,
            // orgrange in 2, tempnumber in 3, tempname in 4 and templatetype in 5. Other columns
            // keep their own position i.
            switch(fieldkey){
                case "tempnumber":
                    b[isShowByTemplate?0:3] = bean;
                    break;
                case "tempname":
                    b[isShowByTemplate?1:4] = bean;
                    break;
                case "templatetype":
                    b[isShowByTemplate?2:5] = bean;
                    break;
                case "orgnumber":
                    b[isShowByTemplate?3:0] = bean;
                    break;
                case "orgname":
                    b[isShowByTemplate?4:1] = bean;
                    break;
                case "orgrange":
                    b[isShowByTemplate?5:2] = bean;
                    break;
                default :
                    b[i] = bean;
            }
        }
        beans = Arrays.asList(b);
        GridConfigDAO gridConfigDAO = new GridConfigDAO();
        gridConfigDAO.saveGridConfig(this.getView().getFormShowParameter().getFormId(), ALLOCATEENTITY, beans);
        getView().updateView(ALLOCATEENTITY);
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Moves to the previous or next search hit in the tree that owns the clicked button, using
        // the same cache key its search box used.
        switch (key){
            case TEMPBEFORE:
                TreeSearchUtil.getLeftOrRight(this.getPageCache(), this.getView(),
                        new TreeSearchUtil.TreeSearchParam(TEMPLATETREE, TEMPLATETREE_CACHE,
                                TreeSearchUtil.SearchBtnStatus.LEFT));
                break;
            case TEMPNEXT:
                TreeSearchUtil.getLeftOrRight(this.getPageCache(), this.getView(),
                        new TreeSearchUtil.TreeSearchParam(TEMPLATETREE,TEMPLATETREE_CACHE,
                                TreeSearchUtil.SearchBtnStatus.RIGHT));
                break;
            case ORGBEFORE:
                TreeSearchUtil.getLeftOrRight(this.getPageCache(), this.getView(),
                        new TreeSearchUtil.TreeSearchParam(ORG_TREE, ORG_TREE_CACHE,
                                TreeSearchUtil.SearchBtnStatus.LEFT));
                break;
            case ORGNEXT:
                TreeSearchUtil.getLeftOrRight(this.getPageCache(), this.getView(),
                        new TreeSearchUtil.TreeSearchParam(ORG_TREE,ORG_TREE_CACHE,
                                TreeSearchUtil.SearchBtnStatus.RIGHT));
                break;
            case PROPBEFORE:
                TreeSearchUtil.getLeftOrRight(this.getPageCache(), this.getView(),
                        new TreeSearchUtil.TreeSearchParam(PROP_TREE, PROP_TREE_CACHE,
                                TreeSearchUtil.SearchBtnStatus.LEFT));
                break;
            case PROPNEXT:
                TreeSearchUtil.getLeftOrRight(this.getPageCache(), this.getView(),
                        new TreeSearchUtil.TreeSearchParam(PROP_TREE,PROP_TREE_CACHE,
                                TreeSearchUtil.SearchBtnStatus.RIGHT));
                break;
            default:
                break;
        }
    }

    @Override
    public void treeNodeCheck(TreeNodeCheckEvent treeNodeCheckEvent) {
        // Every check or uncheck in any of the three trees reloads the grid from stored records
        // filtered by the new selection.
        refreshAllocateEntry(false);
    }

    /**
     * 刷新已分配实体
     *
     */
    private void refreshAllocateEntry(boolean isNeedDelete) {
        // Always clears the grid first, and an unsaved scheme leaves it empty. With isNeedDelete
        // the scheme's stored records are deleted through deleteRecord and the grid stays empty.
        // Otherwise the records matching the selection are loaded.
        getModel().deleteEntryData(ALLOCATEENTITY);
        Long id = (Long)this.getModel().getValue("id");
        if(id==null||id==0L){
            return;
        }
        if(isNeedDelete){
            ReportSchemeService.getInstance().deleteRecord(id);
            return;
        }

        DynamicObjectCollection dynamicObjectCollection = getHistoryReocrd(id);
        if(CollectionUtils.isNotEmpty(dynamicObjectCollection)){
            getModel().batchCreateNewEntryRow(ALLOCATEENTITY, dynamicObjectCollection.size());
            getModel().beginInit();
            for (int i = 0; i < dynamicObjectCollection.size(); i++) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(i);
                String templateType = dynamicObject.getString("templatetype");
                if(StringUtils.isEmpty(templateType)){
                    templateType = "0";
                }
                // Type "1" records take their template fields from applytemplate and all others
                // from template; an empty type is shown as "0".
                if("1".equals(templateType)){
                    getModel().setValue("tempnumber", dynamicObject.getString("applytemplate.number"), i);
                    getModel().setValue("tempname", dynamicObject.getString("applytemplate.name"), i);
                    getModel().setValue("tempid", dynamicObject.getLong("applytemplate.id"), i);
                }else{
                    getModel().setValue("tempnumber", dynamicObject.getString("template.number"), i);
                    getModel().setValue("tempname", dynamicObject.getString("template.name"), i);
                    getModel().setValue("tempid", dynamicObject.getLong("template.id"), i);
                }
                getModel().setValue("templatetype",templateType, i);

                // Both org columns get the org id, as in fillAllocateEntryData.
                getModel().setValue("orgnumber", dynamicObject.getLong("org.id"), i);
                getModel().setValue("orgname", dynamicObject.getLong("org.id"), i);
                getModel().setValue("orgrange", dynamicObject.getString("orgrange"), i);
                getModel().setValue("allocatetime", dynamicObject.getDate("allocatetime"), i);

                getModel().setValue("id1", dynamicObject.getLong("id"), i);
            }
            getModel().endInit();
            this.getView().updateView(ALLOCATEENTITY);
            EntryGrid entry = this.getControl(ALLOCATEENTITY);
            entry.setPageIndex(1);
        }
    }

    /**
     * 获取分配过的
     * @param schemeId
     * @return
     */
    private DynamicObjectCollection getHistoryReocrd(Long schemeId) {
        // Filters the scheme's records by the leaf template ids and the org ids from the current
        // selection.
        Set<Long> templateIdset = getSelectTemplate();
        Set<Long> orgSelectSet = getSelectOrg();
        return ReportSchemeService.getInstance().queryReocrdBySchemeIdTemplateIdAndOrgId(schemeId, templateIdset, orgSelectSet);
    }

    /*
     * 返回的set要么为empty,要么有值
     */
    @NotNull
    private Set<Long> getSelectOrg() {
        // Starts from the selected org nodes without the root, but drops them all when the org
        // tree has no checked node, so a node that is selected but not checked does not filter.
        TreeView orgTree = this.getControl(ORG_TREE);
        List<Map<String, Object>> orgSelect = orgTree.getTreeState().getSelectedNodes();
        orgSelect.removeIf(e -> "".equals(e.get("parentid")));
        if(CollectionUtils.isEmpty(orgTree.getTreeState().getCheckedNodeIds())) {
            orgSelect.clear();
        }
        
        //获取属性树的组织查询
        TreeView propTree = this.getControl(PROP_TREE);
        List<String> propSelect = propTree.getTreeState().getSelectedNodeId();

        // The property tree's root is not a property value and is removed before expansion.
        propSelect.removeIf(x -> "root".equals(x));
        Set<Long> orgSelectSet = orgSelect.stream().map(x -> IDUtils.toLong(x.get("id")))
                .collect(Collectors.toSet());
        if(CollectionUtils.isNotEmpty(propSelect)) {
            MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(getModelId());
            IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
            Dimension dimension = modelCacheHelper.getDimension(SysDimensionEnum.Entity.getNumber());
            for(String relationId : propSelect) {
                //缓存里取属性值关联的组织成员
                List<Member> members = memberPropCache.getMembersByPropValues(dimension.getId(), IDUtils.toLong(relationId));
                if(CollectionUtils.isNotEmpty(members)) {
                    Long orgView = getOrgView();
                    for(Member member : members) {
                        //成员在当前组织视图中的对应成员
                        Member dimensionMember = dimension.getMember(orgView, member.getNumber());
                        if(dimensionMember ==null) {
                            continue;
                        }
                        if(CollectionUtils.isEmpty(orgSelectSet)) {
                            orgSelectSet = new HashSet<Long>(16);
                        }
                        // Adds each property member found in the current view; members missing
                        // from the view add nothing.
                        orgSelectSet.add(dimensionMember.getId());
                    }
                }
                else {
                    //如果查不到则为0
                    orgSelectSet.add(0L);
                }
            }
        }
        
        return orgSelectSet;
    }

    @NotNull
    private Set<Long> getSelectTemplate() {
        // Keeps only leaf, non-root template nodes, the same rule allocate applies.
        TreeView tempTree = this.getControl(TEMPLATETREE);
        List<Map<String, Object>> tempSelect = tempTree.getTreeState().getSelectedNodes();
        tempSelect.removeIf(e -> (Boolean)e.get("isParent")||"".equals(e.get("parentid")));

        return tempSelect.stream().map(x -> IDUtils.toLong(x.get("id")))
                .collect(Collectors.toSet());
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        // The range field is visible only while the tabentity tab is open.
        this.getView().setVisible("tabentity".equals(tabKey), ORGRANGETYPE);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 关闭时不检查数据变更
        e.setCheckDataChange(false);
    }

    public String getBizCtrlRangeKey() {
        return BIZRANGE;
    }

    @Override
    public void afterSetBgDefaultField() {
        super.afterSetBgDefaultField();
        // Fixes the apply scope to "1" and hides the field, so the user cannot change what
        // getScheme later reads.
        this.getModel().setValue(APPLYSCOPE, "1");
        this.getView().setVisible(false, APPLYSCOPE);
    }

    public boolean triggerPropChange() {
        return true;
    }
}
