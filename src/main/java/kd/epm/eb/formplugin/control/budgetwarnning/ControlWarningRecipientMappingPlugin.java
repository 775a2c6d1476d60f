/*
 * Maintains a model's list of recipient mappings, where each entry row links one organization to
 * one or more persons plus an enabled flag. When a new record is created, the model comes from the
 * opener's parameters. After binding, the Entity dimension's base view id is cached in the page
 * cache; new rows and the import form both read it from there. The org field's F7 is replaced by a
 * member F7 when the row's org type is the entity member tree. Import opens a modal form whose
 * returned mappings are merged into the entry, export writes selected or all rows to an xlsx
 * template for download, and save checks header fields and entry rows first.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.memberf7.NewF7Utils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.pojo.ControlWarningRecipientMappingPojo;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.NumberCheckUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.excel.BgExcelWriter;
import kd.epm.eb.common.utils.excelImport.POIUtils;
import kd.epm.eb.control.utils.BgControlUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.CellStyle;

/**
 * 管控体系 > 接收人映射
 * 描述：
 *      接收人映射基础资料，支持引入引出
 */
public class ControlWarningRecipientMappingPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, ClickListener, RowClickEventListener {

    /**
     * Entry field keys; orgtypeitem holds a form id string that beforeF7Select compares, and
     * bgorgview holds the Entity dimension view a row's org is picked from.
     */
    private static final String ORG_TYPE = "orgtype";
    private static final String ORG_TYPE_ITEM = "orgtypeitem";
    private static final String BG_ORG_VIEW = "bgorgview";
    private static final String ORG = "org";
    private static final String PERSON = "person";
    private static final String STATUS = "status";
    /**
     * Import serves both as a toolbar item key and as the close-callback action id, so itemClick
     * and closedCallBack share it.
     */
    private static final String IMPORT = "import";
    private static final String EXPORT = "export";

    private static final String BOS_ADMIN_ORG = "bos_adminorg";
    /**
     * Form id that, when held in orgtypeitem, makes the org field open the member F7 instead of
     * its default selection.
     */
    private static final String EPM_ENTITY_MEMBER_TREE = "epm_entitymembertree";

    /**
     * Page cache key whose value is the base view id as a string, written in setBgOrgViewCache and
     * read by getBgOrgViewCache.
     */
    private static final String CACHE_BG_ORG_VIEW = "cache_bgorgview";


    @Override
    public void initialize() {
        super.initialize();
        this.getView().addCustomControls(new String[]{"model"});
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The org F7 listener lets beforeF7Select swap in the member F7, and toolbar item clicks
        // are routed to itemClick.
        BasedataEdit basedataEdit = this.getControl(ORG);
        basedataEdit.addBeforeF7SelectListener(this);
        this.addClickListeners(new String[]{IMPORT, EXPORT});
        this.addItemClickListeners("advcontoolbarap1");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding, when the model field has already been set, so the cached view
        // belongs to the current model.
        setBgOrgViewCache();
    }

    private void setBgOrgViewCache() {
        // getModelId yields 0L when no model is selected, so the lookup is then made with id 0.
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
        Long baseViewIdOnDim = modelCacheHelper.getBaseViewIdOnDim(SysDimensionEnum.Entity.getNumber());
        // The page cache stores strings, so the id is converted here and back with IDUtils.toLong
        // on read.
        this.getPageCache().put(CACHE_BG_ORG_VIEW, IDUtils.toString(baseViewIdOnDim));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The model is set only when the passed id is non-null and exists in epm_model; otherwise
        // a tip is shown, the field stays empty and getModelId later returns 0.
        Long modelId = getView().getFormShowParameter().getCustomParam("KEY_MODEL_ID");
        if (IDUtils.isNotNull(modelId) && QueryServiceHelper.exists("epm_model", modelId)) {
            this.getModel().setValue("model", modelId);
            return;
        }
        this.getView().showTipNotification(ResManager.loadKDString("请先选择体系", "ControlWarningRecipientMappingPlugin_14", "epm-eb-formplugin",
                new Object[0]));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        switch (e.getActionId()) {
            case IMPORT:
                // The import form hands back parsed mappings as its return data; null means it
                // closed without data and nothing is merged.
                List<ControlWarningRecipientMappingPojo> mapObjList = (List<ControlWarningRecipientMappingPojo>) e.getReturnData();
                if (mapObjList != null) {
                    refreshDataEntity(mapObjList);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 导出，从后台生成文件
     */
    private void exportExcel() {
        int rowCount = this.getModel().getEntryRowCount("entryentity");
        // With an empty entry a tip is shown and no workbook is loaded.
        if (rowCount == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("接收人映射无数据可引出", "ControlWarningRecipientMappingPlugin_3", "epm-eb-formplugin",
                    new Object[0]));
            return;
        }

        EntryGrid entryGrid = this.getControl("entryentity");
        // If any grid rows are selected, only those are exported, in selection order; otherwise
        // every row is written.
        int[] selectRows = entryGrid.getSelectRows();

        BgExcelWriter excelWriter = BgExcelWriter.getInstance()
                .readTemplateByClasspath("controlwarning/controlwarningrecipientmapping.xlsx");
        // Rows are written starting from row index 2, column 0, of the template sheet.
        excelWriter.setStarPosition(2, 0);
        // One text cell style is created from the workbook and shared by every exported cell.
        CellStyle cellStyle = POIUtils.get().getTextCellStyle(excelWriter.getWorkbook());
        if (selectRows != null && selectRows.length > 0) {
            createRows(selectRows, excelWriter, cellStyle);
        } else {
            createRows(rowCount, excelWriter, cellStyle);
        }
        // The current date is formatted as yyyyMMdd into the file name.
        String fileName = ResManager.loadResFormat("接收人映射清单_%1.xlsx", "ControlWarningRecipientMappingPlugin_4", "epm-eb-formplugin", DateFormatUtils.format(new Date(), "yyyyMMdd"));
        String url = excelWriter.getDownloadUrl(fileName);

        // Sends the generated file's URL to the client as a download action.
        this.getView().getService(IClientViewProxy.class).addAction("download", url);
    }

    private void createRows(int[] selectRows, BgExcelWriter excelWriter, CellStyle cellStyle) {
        for (int selectRow : selectRows) {
            createRow(excelWriter, selectRow, cellStyle);
        }
    }

    private void createRow(BgExcelWriter excelWriter, int selectRow, CellStyle cellStyle) {
        // Each entry row becomes one sheet row of five cells: org name, org number, person names,
        // person numbers and status text.
        DynamicObject entryData = this.getModel().getEntryRowEntity("entryentity", selectRow);

        String orgName = "";
        String orgNumber = "";
        // A row with no org exports empty name and number cells instead of failing.
        DynamicObject orgObj = entryData.getDynamicObject(ORG);
        if (orgObj != null) {
            orgName = orgObj.getString("name");
            orgNumber = orgObj.getString("number");
        }
        List<String> personNames = new ArrayList<>(16);
        List<String> personNumbers = new ArrayList<>(16);
        // Persons form a multi-select collection whose elements wrap the actual person under
        // fbasedataid; null wrappers are skipped so names and numbers stay aligned.
        DynamicObjectCollection person = entryData.getDynamicObjectCollection(PERSON);
        if (person != null && !person.isEmpty()) {
            for (DynamicObject dynamicObject : person) {
                DynamicObject object = dynamicObject.getDynamicObject("fbasedataid");
                if (object != null) {
                    personNames.add(object.getString("name"));
                    personNumbers.add(object.getString("number"));
                }
            }
        }
        boolean status = entryData.getBoolean(STATUS);
        String statusStr;
        if (status) {
            statusStr = ResManager.loadKDString("启用", "ControlWarningRecipientMappingPlugin_6", "epm-eb-formplugin",
                    new Object[0]);
        } else {
            statusStr = ResManager.loadKDString("禁用", "ControlWarningRecipientMappingPlugin_7", "epm-eb-formplugin",
                    new Object[0]);
        }
        // Names and numbers are comma-joined, e.g. two persons give "A,B", then cut to the xlsx
        // cell text limit so an overlong list still fits one cell.
        String personNamesStr = StringUtils.join(personNames, ",");
        String personNumberStr = StringUtils.join(personNumbers, ",");
        int maxTextLength = SpreadsheetVersion.EXCEL2007.getMaxTextLength();
        personNamesStr = BgControlUtils.subCellString(personNamesStr, maxTextLength);
        personNumberStr = BgControlUtils.subCellString(personNumberStr, maxTextLength);
        excelWriter.createRow(cellStyle, new Object[]{orgName, orgNumber, personNamesStr, personNumberStr, statusStr});
    }

    private void createRows(int rowCount, BgExcelWriter excelWriter, CellStyle cellStyle) {
        // Exports rows 0 to rowCount-1 in entry order.
        for (int i = 0; i < rowCount; i++) {
            createRow(excelWriter, i, cellStyle);
        }
    }


    /**
     * 删除重复数据，更新已有数据
     */
    private void refreshDataEntity(List<ControlWarningRecipientMappingPojo> mapObjList) {
        // Values are written with the model between beginInit and endInit, and the grid is
        // refreshed once with updateView at the end.
        this.getModel().beginInit();
        IDataModel dataModel = this.getModel();
        //已有组织更新人员和状态并从引入数据中移除，其余在最后一起新增
        DynamicObjectCollection entryEntity = dataModel.getEntryEntity("entryentity");
        if (CollectionUtils.isNotEmpty(entryEntity)) {
            // For each existing row with an org, the first imported mapping with the same org id
            // updates that row and is removed from the list. Example: existing orgs 101 and 102
            // with imported 102 and 103 update the row of 102 and append one row for 103.
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject row = entryEntity.get(i);
                DynamicObject orgObj = row.getDynamicObject(ORG);
                if (orgObj != null) {
                    Iterator<ControlWarningRecipientMappingPojo> ite = mapObjList.iterator();
                    while (ite.hasNext()) {
                        ControlWarningRecipientMappingPojo obj = ite.next();
                        if (obj.getOrg().equals(orgObj.getLong("id"))) {
                            // An empty imported person list leaves the row's current persons in
                            // place, while status is always overwritten.
                            if (CollectionUtils.isNotEmpty(obj.getPersons())) {
                                Long[] personIds = obj.getPersons().toArray(new Long[0]);
                                dataModel.setValue(PERSON, personIds, i);
                            }

                            dataModel.setValue(STATUS, obj.getStatus(), i);
                            ite.remove();
                            // Only one mapping is consumed per existing row; a second imported
                            // mapping for the same org stays in the list and is appended as a new
                            // row.
                            break;
                        }
                    }
                }
            }
        }
        // Whatever was not matched is appended, each in a new row carrying its own org type, view,
        // org, persons and status.
        for (ControlWarningRecipientMappingPojo obj : mapObjList) {
            int newRowIndex = this.getModel().createNewEntryRow("entryentity");

            dataModel.setValue(ORG_TYPE_ITEM, obj.getOrgTypeItem(), newRowIndex);
            dataModel.setValue(BG_ORG_VIEW, obj.getBgOrgView(), newRowIndex);
            dataModel.setValue(ORG, obj.getOrg(), newRowIndex);
            if (CollectionUtils.isNotEmpty(obj.getPersons())) {
                Long[] personIds = obj.getPersons().toArray(new Long[0]);
                dataModel.setValue(PERSON, personIds, newRowIndex);
            }
            dataModel.setValue(STATUS, obj.getStatus(), newRowIndex);

        }
        this.getModel().endInit();
        this.getView().updateView("entryentity");
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        if (e.getSource() instanceof BasedataEdit) {
            final BasedataEdit basedataEdit = (BasedataEdit)e.getSource();
            final String key = basedataEdit.getKey();
            // The org type value is read as a form id; only the org field with the entity member
            // tree type gets the member F7, and other cases leave the event untouched.
            String formId = this.getModel().getValue(ORG_TYPE_ITEM).toString();
            if (ORG.equals(key) && EPM_ENTITY_MEMBER_TREE.equals(formId)) {
                Long viewId = null;
                // When the row's view is set and its id is non-null, the single-select F7 on the
                // model's Entity dimension is limited to that view.
                DynamicObject view = (DynamicObject)this.getModel().getValue(BG_ORG_VIEW);
                if (view != null) {
                    viewId = view.getLong("id");
                }
                Long modelId = this.getModelId();
                MemberF7Parameter f7Param = NewF7Utils.singleF7(modelId, NewF7Utils.getDimension(modelId, SysDimensionEnum.Entity.getNumber()),
                        ListSelectedRow.class.getName());
                if (IDUtils.isNotNull(viewId)) {
                    f7Param.setViewId(viewId);
                }
                // The row's current org is passed as the preselected member so the F7 opens with
                // it marked.
                Set<Long> selectIds = new HashSet<>(16);
                DynamicObject org = (DynamicObject)this.getModel().getValue(ORG, e.getRow());
                if (org != null) {
                    selectIds.add(org.getLong("id"));
                }
                f7Param.setSelectIds(selectIds);
                NewF7Utils.openF7(e, f7Param);
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Keys come from the advcontoolbarap1 toolbar registered in registerListener.
        switch (key) {
            case IMPORT:
                openImportPage();
                break;
            case EXPORT:
                exportExcel();
                break;
            default:
                break;
        }
    }

    private void openImportPage() {
        // Opens epm_import as a modal form with the model id and cached view as custom parameters,
        // adds the import plugin, and sets a close callback with the import action id so the
        // result returns to closedCallBack.
        Map<String, Object> openParameter = new HashMap<>(16);
        openParameter.put("formId", "epm_import");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(openParameter);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 传参
        showParameter.setCustomParam("model", getModelId());
        showParameter.setCustomParam(BG_ORG_VIEW, getBgOrgViewCache());

        FormConfig formConfig = FormMetadataCache.getFormConfig("epm_import");
        showParameter.setFormConfig(formConfig);
        // 添加自定义插件
        showParameter.addCustPlugin("kd.epm.eb.formplugin.control.budgetwarnning.ControlWarningRecipientMappingImportPlugin");
        showParameter.setCloseCallBack(new CloseCallBack(this, IMPORT));
        showParameter.setCaption(ResManager.loadKDString("接收人映射引入", "ControlWarningRecipientMappingPlugin_5", "epm-eb-formplugin",
                new Object[0]));
        this.getView().showForm(showParameter);
    }

    private Long getBgOrgViewCache() {
        // Returns 0L while the cache is empty, for example before afterBindData has run.
        Long bgOrgView = 0L;
        String cache = this.getPageCache().get(CACHE_BG_ORG_VIEW);
        if (StringUtils.isNotEmpty(cache)) {
            bgOrgView = IDUtils.toLong(cache);
        }

        return bgOrgView;
    }

    @Override
    public Long getModelId() {
        // Returns 0L rather than null when no model is selected, so callers always receive a
        // value.
        Long modelId = 0L;
        DynamicObject model = this.getSelModel();
        if (model != null) {
            modelId = model.getLong("id");
        }
        return modelId;
    }

    protected DynamicObject getSelModel() {
        return (DynamicObject)getModel().getValue("model");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        // On save, a failed validate cancels the operation after showing its tip; the number is
        // then checked by NumberCheckUtils, and a non-empty message is thrown as a business
        // exception.
        if ("save".equals(operate.getOperateKey())) {
            if (!this.validate()) {
                args.setCancel(true);
            }
            String tips = NumberCheckUtils.checkNumberRule(this.getModel().getValue("number").toString());
            if (StringUtils.isNotEmpty(tips)) {
                throw new KDBizException(tips);
            }
        }
    }

    private boolean validate() {
        boolean result = true;
        IDataModel model = this.getModel();
        Object value = model.getValue("number");
        Object name = model.getValue("name");
        // When number is null, the header checks are skipped and only the entry checks run.
        if (Objects.nonNull(value)) {
            // Rejects a number that contains any character in the CJK range U+4E00 to U+9FA5.
            if (value.toString().matches(".*[\u4e00-\u9fa5].*")) {
                result = false;
                this.getView().showTipNotification(ResManager.loadKDString("编码不能输入中文", "ControlWarningRecipientMappingPlugin_0", "epm-eb-formplugin", new Object[0]));
            } else {
                // The number is trimmed before the emptiness check, so a number of only spaces
                // fails; the name is checked without trimming.
                if (StringUtils.isEmpty(value.toString().trim()) || StringUtils.isEmpty(name.toString())) {
                    result = false;
                    this.getView().showTipNotification(ResManager.loadKDString("编码或名称不能仅输入空格", "ControlWarningRecipientMappingPlugin_1", "epm-eb-formplugin", new Object[0]));
                }
            }
        }

        // Entry checks stop at the first failing row and report it 1-based.
        if (result) {
            DynamicObject org = null;
            String orgNumber = null;
            DynamicObjectCollection person = null;
            //校验组织和人员已选
            DynamicObjectCollection entrys = model.getEntryEntity("entryentity");
            Map<String, Integer> orgNumberMap = new HashMap<>(entrys.size());
            boolean rowAllSel = false;
            int rowCount;
            if (entrys.size() > 0) {
                rowCount = entrys.size();

                for (int i = 0; i < rowCount; ++i) {
                    DynamicObject entry = entrys.get(i);
                    org = entry.getDynamicObject(ORG);
                    person = entry.getDynamicObjectCollection(PERSON);
                    // A row passes only with an org and at least one person selected.
                    rowAllSel = org != null && person != null && !person.isEmpty();
                    if (!rowAllSel) {
                        result = false;
                        this.getView()
                                .showTipNotification(ResManager.loadResFormat("请同时选择第%1行的组织和人员", "ControlWarningRecipientMappingPlugin_13",
                                        "epm-eb-formplugin", i + 1));
                        return result;
                    } else if (org != null) {
                        orgNumber = org.getString("number");
                        // Duplicates are detected by org number, and the map keeps the first row
                        // index. Example: the same org on rows 1 and 3 (indices 0 and 2) reports
                        // row 3 as repeating row 1.
                        if (orgNumberMap.containsKey(orgNumber)) {
                            int rowIndex = orgNumberMap.get(orgNumber);
                            result = false;
                            String msg = ResManager.loadResFormat("第%1行与第%2行的组织重复", "ControlWarningRecipientMappingPlugin_2",
                                    "epm-eb-formplugin", (i + 1), (rowIndex + 1));
                            this.getView().showTipNotification(msg);
                            return result;
                        }
                        orgNumberMap.put(orgNumber, i);
                    }
                }
            }

        }

        return result;
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        // Takes the index of the first added row and stamps it with the cached view, so a new
        // row's org F7 is limited to the model's base Entity view.
        int row = e.getRowDataEntities()[0].getRowIndex();
        this.getModel().setValue(BG_ORG_VIEW, getBgOrgViewCache(), row);
    }

    public boolean triggerPropChange() {
        return true;
    }
}
