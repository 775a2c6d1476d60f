/*
 * Imports approval types from an Excel sheet and builds the matching download template, which
 * lists the model's budget templates. An import first loads lookup data for the current model:
 * existing approval types, the templates enabled in them, business models and their templates. It
 * then validates each data row and groups rows by approval-type code into one object, with one
 * entry row per template. Two sheet layouts exist: new-style models use the model's default
 * business model and five columns, while other models read the business-model code from column 2
 * and use seven columns. Any row error blocks all saving and produces an error file. Otherwise new
 * types, and in add-and-update mode merged existing types, are saved in one transaction and an
 * operation log entry is written.
 */
package kd.epm.eb.formplugin.approveType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.business.approvetype.ApproveTypeUtils;
import kd.epm.eb.business.utils.ImportAndExportUtil;
import kd.epm.eb.common.Pair;
import kd.epm.eb.common.applyTemplate.helper.ExcelHelper;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.OperationLogUtil;
import kd.epm.eb.formplugin.applybill.fileImport.BgApplyBillImportBasePlugin;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ApproveTypeImportPlugin extends BgApplyBillImportBasePlugin {

    private static final Log log = LogFactory.getLog(ApproveTypeImportPlugin.class);

    /**
     * Per-instance cache of the default business model number, filled lazily by
     * getDefaultBizModel.
     */
    private String defaultBizModel;

    @Override
    protected boolean showAddBtn() {
        return true;
    }

    @Override
    protected void downLoadTemplate() { // 审批类型模板
        // New-style models get their own packaged file. The path is resolved on the classpath, so
        // a missing resource shows up as the null check below.
        Long modelId = this.getModelId();
        String path = "approveRelatTemplate/approveTypeImportTemplateNew.xlsx";
        if (NewEbAppUtil.isNewEbModel(modelId)) {
            path = "approveRelatTemplate/approveTypeImportTemplateNew_bg.xlsx";
        }
        InputStream inputStream = null;
        try {
            inputStream = this.getClass().getClassLoader().getResourceAsStream(path);
            if (inputStream == null) {
                throw new KDBizException(ResManager.loadKDString("获取模板信息失败，请联系管理员。", "ApproveTypeImportPlugin_0", "epm-eb-formplugin", new Object[0]));
            }
            XSSFWorkbook workBook = getWorkBook(inputStream);
            // Sheet index 1 gets the model's budget template numbers and names, ordered by number,
            // in columns 2 and 3 from row 1 downward. Row 0 keeps whatever the packaged file
            // holds.
            XSSFSheet sheet = workBook.getSheetAt(1);
            QFilter qFilter = new QFilter("model", "=", modelId);
            DynamicObjectCollection templates = QueryServiceHelper.query("eb_templateentity", "number, name", new QFilter[]{qFilter}, "number");
            int rowIndex = 1;
            for (DynamicObject template : templates) {
                ExcelHelper.setCellValue(sheet, null, rowIndex, 2, template.getString("number"));
                ExcelHelper.setCellValue(sheet, null, rowIndex++, 3, template.getString("name"));
            }
            String fileName = ResManager.loadKDString("审批类型引入模板", "ApproveTypeImportPlugin_1", "epm-eb-formplugin", new Object[0]);
            String url;
            try {
                url = ImportAndExportUtil.writeFile(workBook, fileName);
            } catch (IOException ex) {
                log.error(ex);
                throw new KDBizException(ResManager.loadKDString("下载模板失败，请联系管理员", "ApproveTypeImportPlugin_34", "epm-eb-formplugin", new Object[0]));
            }
            // The client download action is added only for a non-empty URL; an empty one ends the
            // method without any message.
            if (StringUtils.isNotEmpty(url)) {
                this.getView().getService(IClientViewProxy.class).addAction("download", url);
            }
        } catch (Exception ex) {
            // Business exceptions already carry a user message and pass through unchanged.
            // Anything else is logged and replaced by the generic download-failure message.
            if (ex instanceof KDBizException) {
                throw (KDBizException) ex;
            }
            log.error(ex);
            throw new KDBizException(ResManager.loadKDString("下载模板失败，请联系管理员", "ApproveTypeImportPlugin_34", "epm-eb-formplugin", new Object[0]));
        } finally {
            // Runs on every path. A failure to close is only logged, so it cannot replace an
            // exception that is already being thrown.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    log.error(e);
                }
            }
        }
    }

    @Override
    protected Pair<Integer, Integer> getTitleRow() {
        // Zero-based row 2, the third row, is the header row; importFileData reads and checks its
        // titles at the same index.
        return new Pair<>(2, 2);
    }

    @Override
    protected void importFileData(InputStream inputStream) {
        XSSFWorkbook workBook = getWorkBook(inputStream);
        // Decides below whether a code already stored in the model is an error or an update
        // target.
        boolean addAndUpdate = isAddAndUpdate();
        Long modelId = this.getModelId();
        boolean isNewEB = NewEbAppUtil.isNewEbModel(modelId);
        XSSFSheet sheet = workBook.getSheetAt(0);
        // The header is the third row. Because rowIndex is post-incremented, data rows start at
        // index 3.
        int rowIndex = 2; // 标题行
        XSSFRow row = sheet.getRow(rowIndex++);
        // A true result means some header cell differs from its expected title, so the import
        // stops before any lookup query runs.
        if (checkTitleValidate(row, isNewEB)) {
            this.getView().showTipNotification(ResManager.loadKDString("与导入模板格式不匹配", "ApproveTypeImportPlugin_23", "epm-eb-formplugin", new Object[0]));
            return;
        }
        List<String> approveTypes = new ArrayList<>(16);
        Map<String, List<String>> templateInBizModel = new HashMap<>(16);
        Map<String, Long> approveTypeInfo = new HashMap<>(16);
        Map<String, Long> bizModelInfo = new HashMap<>(16);
        Map<String, Long> templateInfo = new HashMap<>(16);
        List<String> hasExistTemplates = new ArrayList<>(16); //当前体系下所有已存在启用的预算模板编码
        Map<String, List<String>> templatesInApproveType = new HashMap<>(16); // 审批类型下存在的预算模板编码
        // Both lookups read the current model once up front. Every row is then checked against
        // these in-memory lists and maps, not against the database.
        prepareDataFromApproveType(approveTypes, approveTypeInfo, hasExistTemplates, templatesInApproveType);
        prepareDataFromTemplate(templateInBizModel, bizModelInfo, templateInfo);
        Map<String, String> approveTypeStatusMap = new HashMap<>(16);
        Map<String, String> approveNameMap = new HashMap<>(16);
        List<String> toImportTemplates = new ArrayList<>(16);
        Map<String, Long> toUpdateTypes = new HashMap<>(16); // to update type of from excel
        Map<String, DynamicObject> modifyTypes = new HashMap<>(16); // all type of from excel
        // getLastRowNum is the zero-based index of the last row, hence the inclusive bound. Blank
        // rows in between are skipped rather than reported.
        int lastRowNum = sheet.getLastRowNum();
        while (rowIndex <= lastRowNum){
            row = sheet.getRow(rowIndex++);
            if (isRowEmpty(row)) {
                continue;
            }
            // 业务模型编码
            String bizNumber;
            // New-style sheets have no business-model column; every row uses the model's default
            // business model, looked up once and cached.
            if (isNewEB) {
                bizNumber = getDefaultBizModel(modelId);
                if (kd.epm.eb.common.utils.StringUtils.isEmpty(bizNumber)) {
                    // Reports the missing default with an empty argument in place of a code.
                    recordErrorInfo(sheet, row, ResManager.loadResFormat("业务模型%1不存在", "ApproveTypeImportPlugin_3", "epm-eb-formplugin", new Object[]{""}));
                    continue;
                }
            } else {
                XSSFCell cell = row.getCell(2);
                bizNumber = getCellValue(cell, 2);
                if (kd.epm.eb.common.utils.StringUtils.isEmpty(bizNumber)) {
                    recordErrorInfo(sheet, row, ResManager.loadKDString("业务模型编码不能为空", "ApproveTypeImportPlugin_2", "epm-eb-formplugin", new Object[0]));
                    continue;
                }
                if (!bizModelInfo.containsKey(bizNumber)){
                    recordErrorInfo(sheet, row, ResManager.loadResFormat("业务模型%1不存在", "ApproveTypeImportPlugin_3", "epm-eb-formplugin", new Object[]{bizNumber}));
                    continue;
                }
            }
            // 审批类型编码
            XSSFCell cell = row.getCell(0);
            String approveType = getCellValue(cell, 0);
            if (kd.epm.eb.common.utils.StringUtils.isEmpty(approveType)) {
                recordErrorInfo(sheet, row, ResManager.loadKDString("审批类型编码不能为空", "ApproveTypeImportPlugin_4", "epm-eb-formplugin", new Object[0]));
                continue;
            }
            boolean isNotExistApproveType = true;
            // An existing code is an error in add-only mode. In add-and-update mode its database
            // id is recorded even if this row later fails a check; the filter after the loop keeps
            // only types that ended up in modifyTypes.
            if (approveTypes.contains(approveType)){
                if (!addAndUpdate) {
                    String errMsg = ResManager.loadKDString("当前体系下已存在相同编码的审批类型", "ApproveTypeImportPlugin_5", "epm-eb-formplugin", new Object[0]);
                    if (isNewEB) {
                        errMsg = ResManager.loadKDString("已存在相同编码的审批类型", "ApproveTypeImportPlugin_28", "epm-eb-formplugin", new Object[0]);
                    }
                    recordErrorInfo(sheet, row, errMsg);
                    continue;
                } else { // to update
                    Long approveTypeId = approveTypeInfo.get(approveType);
                    toUpdateTypes.put(approveType, approveTypeId);
                }
            }
            // Rows that share a code build up one object. The first row to pass every check
            // creates it and sets number, name and status; later rows only add entry rows. For
            // example, rows (T1, A) and (T1, B) give one type T1 with entries for templates A and
            // B.
            DynamicObject approveTypeDynamic = modifyTypes.get(approveType);
            if (approveTypeDynamic == null) {
                approveTypeDynamic = BusinessDataServiceHelper.newDynamicObject("eb_approvaltypeentity");
                approveTypeDynamic.set("model", modelId);
                approveTypeDynamic.set("audit_type", "0");
            } else {
                isNotExistApproveType = false;
            }
            if (isNotExistApproveType) {
                approveTypeDynamic.set("number", approveType);
            }
            // 审批类型名称
            cell = row.getCell(1);
            String approveTypeName = getCellValue(cell, 1);
            if (kd.epm.eb.common.utils.StringUtils.isEmpty(approveTypeName)) {
                recordErrorInfo(sheet, row, ResManager.loadKDString("审批类型名称不能为空", "ApproveTypeImportPlugin_6", "epm-eb-formplugin", new Object[0]));
                continue;
            }
            // Name and status must match on every row of one code. The first row that reaches each
            // check fixes the value, even if that row then fails a later check.
            String existApproveName = approveNameMap.get(approveType);
            if (kd.epm.eb.common.utils.StringUtils.isNotEmpty(existApproveName)){
                if (!existApproveName.equals(approveTypeName)) {
                    String errMsg = ResManager.loadKDString("待导入的数据中存在相同审批类型编码但是不同审批类型名称的数据", "ApproveTypeImportPlugin_24", "epm-eb-formplugin", new Object[0]);
                    recordErrorInfo(sheet, row, errMsg);
                    continue;
                }
            } else {
                approveNameMap.put(approveType, approveTypeName);
            }
            if (isNotExistApproveType) {
                approveTypeDynamic.set("name", approveTypeName);
            }
            // 状态
            int colIndex =  isNewEB ? 4 : 6;
            cell = row.getCell(colIndex);
            String statusName = getCellValue(cell, colIndex);
            if (kd.epm.eb.common.utils.StringUtils.isEmpty(statusName)) {
                recordErrorInfo(sheet, row, ResManager.loadKDString("状态不能为空", "ApproveTypeImportPlugin_8", "epm-eb-formplugin", new Object[0]));
                continue;
            }
            // Only text equal to the localized enabled label becomes "1". Any other non-empty
            // text, including a typo, becomes "0" without an error.
            String status = ResManager.loadKDString("启用", "ApproveTypeImportPlugin_9", "epm-eb-formplugin", new Object[0]).equals(statusName) ? "1" : "0";
            String existStatus = approveTypeStatusMap.get(approveType);
            if (kd.epm.eb.common.utils.StringUtils.isNotEmpty(existStatus)){
                if (!existStatus.equals(status)) {
                    String errMsg = ResManager.loadKDString("待导入的数据中存在相同业务模型相同审批类型编码但是不同状态的数据", "ApproveTypeImportPlugin_10", "epm-eb-formplugin", new Object[0]);
                    if (isNewEB) {
                        errMsg = ResManager.loadKDString("待导入的数据中存在相同审批类型编码但是不同状态的数据", "ApproveTypeImportPlugin_25", "epm-eb-formplugin", new Object[0]);
                    }
                    recordErrorInfo(sheet, row, errMsg);
                    continue;
                }
            } else {
                approveTypeStatusMap.put(approveType, status);
            }
            if (isNotExistApproveType) {
                approveTypeDynamic.set("status", status);
            }
            // 预算模板编码
            colIndex = isNewEB ? 2 : 4;
            cell = row.getCell(colIndex);
            String templateNumber = getCellValue(cell, colIndex);
            if (kd.epm.eb.common.utils.StringUtils.isEmpty(templateNumber)) {
                recordErrorInfo(sheet, row, ResManager.loadKDString("预算模板编码不能为空", "ApproveTypeImportPlugin_11", "epm-eb-formplugin", new Object[0]));
                continue;
            }
            List<String> templatesInBizModel = templateInBizModel.get(bizNumber);
            // The template must belong to a dataset of the row's business model, as collected in
            // prepareDataFromTemplate.
            if (templatesInBizModel == null || !templatesInBizModel.contains(templateNumber)){
                String errMsg = ResManager.loadResFormat("业务模型【%1】下预算模板编码【%2】不存在", "ApproveTypeImportPlugin_12", "epm-eb-formplugin", new Object[]{bizNumber, templateNumber});
                if (isNewEB) {
                    errMsg = ResManager.loadKDString("预算模板编码【%s】不存在", "ApproveTypeImportPlugin_26", "epm-eb-formplugin", new Object[]{templateNumber});
                }
                recordErrorInfo(sheet, row, errMsg);
                continue;
            }
            // Because this list spans the whole file, no merged type can receive the same template
            // twice.
            if (toImportTemplates.contains(templateNumber)) {// 校验导入列表中的预算模板是否存在相同预算模板编码的数据
                String errMsg = ResManager.loadKDString("待导入的数据中存在相同预算模板编码的数据", "ApproveTypeImportPlugin_33", "epm-eb-formplugin", new Object[0]);
                recordErrorInfo(sheet, row, errMsg);
                continue;
            }
            // 校验审批类型中不能存在启用状态的相同预算模板
            if ("1".equals(status)) {
                // Templates already enabled in this same type are removed before the check, so
                // re-importing a type with its current templates passes. With enabled sets T1={A}
                // and T2={B}, row (T1, A) passes and row (T1, B) fails.
                List<String> existTemplates = templatesInApproveType.getOrDefault(approveType, new ArrayList<>(16));
                List<String> templatesInOtherTypes = new ArrayList<>(hasExistTemplates);
                templatesInOtherTypes.removeAll(existTemplates);
                if (templatesInOtherTypes.contains(templateNumber)){
                    String errMsg = ResManager.loadKDString("该模板已存在于相同体系下的审批类型中", "ApproveTypeImportPlugin_13", "epm-eb-formplugin", new Object[0]);
                    if (isNewEB) {
                        errMsg = ResManager.loadKDString("该模板已存在于其他审批类型中", "ApproveTypeImportPlugin_29", "epm-eb-formplugin", new Object[0]);
                    }
                    recordErrorInfo(sheet, row, errMsg);
                    continue;
                }
            }
            // Only rows that passed every check get here. The business model is set on each
            // accepted row, so for a type spread over several rows the last row's value stays.
            toImportTemplates.add(templateNumber);
            approveTypeDynamic.set("bizmodel", bizModelInfo.get(bizNumber));
            DynamicObjectCollection allocateRecords = approveTypeDynamic.getDynamicObjectCollection("entryentity");
            // 表体行
            DynamicObject allocateRecord = allocateRecords.addNew();
            allocateRecord.set("template", templateInfo.get(templateNumber));
            // Entry audit type "0" matches the header audit_type "0" set on creation.
            // prepareDataFromApproveType requires exactly this pairing before it counts an entry's
            // template as occupied.
            allocateRecord.set("audittype", "0");
            modifyTypes.put(approveType, approveTypeDynamic);
        }
        Set<Long> toUpdateTypeIds = new HashSet<>(16);
        // Keeps only update ids of types with at least one accepted row, so a type whose rows all
        // failed is neither loaded nor saved.
        modifyTypes.keySet().forEach(e -> {
            Long updateTypeId = toUpdateTypes.get(e);
            if (updateTypeId != null) {
                toUpdateTypeIds.add(updateTypeId);
            }
        });
        // In add-only mode toUpdateTypes stays empty, so nothing is loaded here and the update
        // save below receives an empty array.
        DynamicObject[] updateTypeDynamics = BusinessDataServiceHelper.load(toUpdateTypeIds.toArray(), EntityMetadataCache.getDataEntityType("eb_approvaltypeentity"));
        Map<Long, DynamicObject> updateTypeMap = new HashMap<>(16);
        for (DynamicObject updateTypeDynamic : updateTypeDynamics) {
            updateTypeMap.put(updateTypeDynamic.getLong("id"), updateTypeDynamic);
        }
        List<DynamicObject> addTypes = new ArrayList<>(16);
        // Codes without a database id are saved as new objects. The rest are merged into the
        // loaded object by copyDynamicValue, and the loaded object, not the one built from the
        // sheet, is what gets saved.
        for (Map.Entry<String, DynamicObject> modifyType : modifyTypes.entrySet()) {
            String signKey = modifyType.getKey();
            DynamicObject typeDynamic = modifyType.getValue();
            Long approveId = toUpdateTypes.get(signKey);
            if (approveId == null) { // add
                addTypes.add(typeDynamic);
                continue;
            }
            DynamicObject updateType = updateTypeMap.get(approveId);
            copyDynamicValue(updateType, typeDynamic);
        }
        // Checked only after all rows, so one run reports every bad row. Any error sheet means
        // nothing is saved, including the valid rows.
        if (errorBook.getNumberOfSheets() != 0) {
            String errFileName = ResManager.loadKDString("审批类型-导入数据错误详情", "ApproveTypeImportPlugin_14", "epm-eb-formplugin", new Object[0]);
            downLoadFailFile(errFileName, true);
            return;
        }
        // New and updated types are saved in one transaction. On any exception it is marked for
        // rollback and only a tip is shown, so the dialog stays open.
        try (TXHandle tx = TX.required("importApproveTypeData")) {
            try {
                SaveServiceHelper.save(addTypes.toArray(new DynamicObject[0]));
                SaveServiceHelper.save(updateTypeDynamics);
                Set<String> numbers;
                String opName;
                // The log description lists type numbers; in add-and-update mode the updated and
                // the new numbers are merged into one set.
                if (addAndUpdate) {
                    numbers = Arrays.stream(updateTypeDynamics).map(e -> e.getString("number")).collect(Collectors.toSet());
                    numbers.addAll(addTypes.stream().map(e -> e.getString("number")).collect(Collectors.toSet()));
                    opName = ResManager.loadKDString("引入-追加并更新", "ApproveTypeImportPlugin_30", "epm-eb-formplugin", new Object[0]);
                } else {
                    numbers = addTypes.stream().map(e -> e.getString("number")).collect(Collectors.toSet());
                    opName = ResManager.loadKDString("引入-新增", "ApproveTypeImportPlugin_31", "epm-eb-formplugin", new Object[0]);
                }
                String opDesc = ResManager.loadResFormat("编码%1， 引入成功", "ApproveTypeImportPlugin_32", "epm-eb-formplugin", new Object[]{String.join("、", numbers)});
                OperationLogUtil.log(getBizAppId(), "eb_approvaltypelist_new", opName, opDesc);
                // Tells the parent view the import succeeded, then closes this dialog.
                this.getView().returnDataToParent("successful");
                this.getView().close();
            } catch (Exception ex) {
                tx.markRollback();
                this.getView().showTipNotification(ResManager.loadKDString("导入时数据写入错误，请联系管理员", "ApproveTypeImportPlugin_15", "epm-eb-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Stores the number only when a default object is found. Otherwise the field stays null and
     * the lookup is repeated for every row.
     */
    private String getDefaultBizModel(Long modelId) {
        if (defaultBizModel == null) {
            DynamicObject defaultObj = NewEbAppUtil.getDefaultObj("eb_businessmodel", modelId);
            if (defaultObj != null) {
                defaultBizModel = defaultObj.getString("number");
            }
        }
        return defaultBizModel;
    }

    /**
     *  校验模板信息是否正确
     * @param row 第三行的信息
     * @return true 不正确， false - 校验成功
     */
    private boolean checkTitleValidate(XSSFRow row, boolean isNewEB) {
        // The short-circuit || stops at the first column whose header does not match.
        if (isNewEB) {
            return checkCellValue(row, 0 ,ResManager.loadKDString("*审批类型编码", "ApproveTypeImportPlugin_16", "epm-eb-formplugin", new Object[0])) ||
                    checkCellValue(row, 1, ResManager.loadKDString("*审批类型名称", "ApproveTypeImportPlugin_17", "epm-eb-formplugin", new Object[0])) ||
                    checkCellValue(row, 2, ResManager.loadKDString("*预算模板编码", "ApproveTypeImportPlugin_20", "epm-eb-formplugin", new Object[0])) ||
                    checkCellValue(row, 3, ResManager.loadKDString("预算模板名称", "ApproveTypeImportPlugin_21", "epm-eb-formplugin", new Object[0])) ||
                    checkCellValue(row, 4, ResManager.loadKDString("*状态", "ApproveTypeImportPlugin_22", "epm-eb-formplugin", new Object[0]));
        }
        return checkCellValue(row, 0 ,ResManager.loadKDString("*审批类型编码", "ApproveTypeImportPlugin_16", "epm-eb-formplugin", new Object[0])) ||
                checkCellValue(row, 1, ResManager.loadKDString("*审批类型名称", "ApproveTypeImportPlugin_17", "epm-eb-formplugin", new Object[0])) ||
                checkCellValue(row, 2, ResManager.loadKDString("*业务模型编码", "ApproveTypeImportPlugin_18", "epm-eb-formplugin", new Object[0])) ||
                checkCellValue(row, 3, ResManager.loadKDString("业务模型名称", "ApproveTypeImportPlugin_19", "epm-eb-formplugin", new Object[0])) ||
                checkCellValue(row, 4, ResManager.loadKDString("*预算模板编码", "ApproveTypeImportPlugin_20", "epm-eb-formplugin", new Object[0])) ||
                checkCellValue(row, 5, ResManager.loadKDString("预算模板名称", "ApproveTypeImportPlugin_21", "epm-eb-formplugin", new Object[0])) ||
                checkCellValue(row, 6, ResManager.loadKDString("*状态", "ApproveTypeImportPlugin_22", "epm-eb-formplugin", new Object[0]));
    }

    /**
     * 校验单元格是否是指定内容
     * @param row 当前行
     * @param cellIndex 列号
     * @param checkMessage 期望的内容
     * @return true 不匹配 false 匹配
     */
    private boolean checkCellValue(XSSFRow row, int cellIndex, String checkMessage) {
        XSSFCell cell = row.getCell(cellIndex);
        String cellValue = getCellValue(cell, cellIndex);
        // A header matches either exactly or after surrounding spaces are trimmed.
        return !checkMessage.equals(cellValue) && !checkMessage.equals(cellValue.trim());
    }

    private void prepareDataFromApproveType(List<String> approveTypeNumbers, Map<String, Long> approveTypeInfo,
                                            List<String> templates, Map<String, List<String>> templatesInApproveType) {
        // Because entry fields are selected, one type can appear on several result rows. The
        // checks below keep its first id and add its number only once.
        QFilter qFilter = new QFilter("model", "=", getModelId());
        String field = "id,number,audit_type,curdataversion," +
                "entryentity.audittype as audittype," +
                "entryentity.dataversion as dataversion," +
                "entryentity.template.number as templatenumber," + "status";
        DynamicObjectCollection approveTypes = QueryServiceHelper.query("eb_approvaltypeentity", field, new QFilter[]{qFilter});
        for (DynamicObject approveType : approveTypes) {
            String number = approveType.getString("number");
            Long pkId = approveType.getLong("id");
            if (!approveTypeInfo.containsKey(number)) {
                approveTypeInfo.put(number, pkId);
            }
            if (!approveTypeNumbers.contains(number)) {
                approveTypeNumbers.add(number);
            }
            String auditType = approveType.getString("audit_type");
            String entryAuditType = approveType.getString("audittype");
            // A template counts as occupied only when its entry's audit type matches the header,
            // its data version equals the type's current version, and the type is enabled. Entries
            // of older versions still come back from the query but are skipped here.
            if (!auditType.equals(entryAuditType)) {
                continue;
            }
            long dataVersion = approveType.getLong("curdataversion");
            long entryDataVersion = approveType.getLong("dataversion");
            if (dataVersion != entryDataVersion || !approveType.getBoolean("status")) {
                continue;
            }
            String templateNumber = approveType.getString("templatenumber");
            if (!templates.contains(templateNumber)) {
                templates.add(templateNumber);
            }
            List<String> templatesOfType = templatesInApproveType.computeIfAbsent(number, k -> new ArrayList<>(16));
            if (!templatesOfType.contains(templateNumber)) {
                templatesOfType.add(templateNumber);
            }
        }
    }

    private void prepareDataFromTemplate(Map<String, List<String>> templateInBizModel,
                                         Map<String, Long> bizModelInfo, Map<String, Long> templateInfo) {
        // Three queries narrow step by step: the model's business models, then their datasets,
        // then the templates of those datasets. Each query is also filtered by model.
        QFilter qFilter = new QFilter("model", "=", getModelId());
        DynamicObjectCollection businessModels = QueryServiceHelper.query("eb_businessmodel", "id, number", new QFilter[]{qFilter});
        businessModels.forEach(e -> bizModelInfo.put(e.getString("number"), e.getLong("id")));
        // 查询业务模型下的数据集及预算模板
        QFilter bizQFilter = new QFilter("businessmodel", "in", bizModelInfo.values());
        DynamicObjectCollection datasets = QueryServiceHelper.query("eb_dataset", "id, businessmodel.number as biznumber", new QFilter[]{qFilter, bizQFilter});
        Map<Long, String> bizDatasetMap = new HashMap<>(16);
        datasets.forEach(e -> bizDatasetMap.put(e.getLong("id"), e.getString("biznumber")));
        QFilter datasetQFilter = new QFilter("dataset", "in", bizDatasetMap.keySet());
        DynamicObjectCollection templates = QueryServiceHelper.query("eb_templateentity", "id, number, dataset.id as datasetid", new QFilter[]{qFilter, datasetQFilter});
        for (DynamicObject template : templates) {
            long templateId = template.getLong("id");
            String tempNumber = template.getString("number");
            // If a template number occurs twice, its first id is kept.
            if (!templateInfo.containsKey(tempNumber)) {
                templateInfo.put(tempNumber, templateId);
            }
            long datasetId = template.getLong("datasetid");
            String bizNumber = bizDatasetMap.get(datasetId);
            // Templates whose dataset maps to no business-model number are left out of
            // templateInBizModel, so rows naming them fail the membership check during import.
            if (kd.epm.eb.common.utils.StringUtils.isEmpty(bizNumber)){
                continue;
            }
            List<String> relateTemplates = templateInBizModel.computeIfAbsent(bizNumber, k -> new ArrayList<>(16));
            relateTemplates.add(tempNumber);
        }
    }

    /**
     * Header fields are always overwritten from the sheet. Entry rows change only when
     * checkDataChanged reports a difference; the new rows then get a new data version, and rows of
     * older versions stay in the list.
     */
    private void copyDynamicValue(DynamicObject updateType, DynamicObject fromDynamic) {
        updateType.set("name", fromDynamic.get("name"));
        updateType.set("number", fromDynamic.get("number"));
        updateType.set("bizmodel", fromDynamic.get("bizmodel"));
        updateType.set("status", fromDynamic.get("status"));
        DynamicObjectCollection records = updateType.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection fromRecords = fromDynamic.getDynamicObjectCollection("entryentity");
        long curDataVersion = updateType.getLong("curdataversion");
        boolean isDetailChanged = checkDataChanged(records, fromRecords, curDataVersion);
        if (isDetailChanged) {
            // The version is bumped once per changed import, and every imported entry is stamped
            // with it. For example, current version 3 becomes 4.
            updateType.set("curdataversion", ++curDataVersion);
            Set<Long> templates = new HashSet<>(16);
            for (DynamicObject fromRecord : fromRecords) {
                fromRecord.set("dataversion", curDataVersion);
                templates.add(fromRecord.getLong("template"));
            }
            // Entries the helper returns for the previous version and audit type "0" are carried
            // into the new version when the sheet does not name their template. If version 3 held
            // A and B and the sheet gives A and C, version 4 holds A, C and a copy of B.
            List<DynamicObject> dynamicObjects = ApproveTypeUtils.getInstance().filterCurVersionData(records, curDataVersion - 1, "0");
            for (DynamicObject record : dynamicObjects) {
                long template = record.getLong("template.id");
                if (!templates.contains(template)) {// 保留上一版本中未被本次导入覆盖的模板
                    DynamicObject dynamicObject = fromRecords.addNew();
                    DynamicObjectUtils.copy(record, dynamicObject);
                    dynamicObject.set("dataversion", curDataVersion);
                }
            }
            // New-version rows are appended to the loaded type; rows of earlier versions are not
            // removed.
            records.addAll(fromRecords);
        }
    }

    /**
     * Reports a change when a current-version template is missing from the import, or when the
     * import holds templates the current version lacks. Current A,B against import A,B gives no
     * change; against A,C or A,B,C it gives a change.
     */
    private boolean checkDataChanged(DynamicObjectCollection records, DynamicObjectCollection fromRecords, long curDataVersion) {
        // A type with no stored entries and some imported entries is always a change. If both are
        // empty, the loop does nothing and the result is false.
        if (records.size() == 0 && fromRecords.size() != 0) {
            return true;
        }
        int notChangeSize = 0;
        boolean isDetailChanged = false;
        for (DynamicObject record : records) {
            long dataVersion = record.getLong("dataversion");
            // Only current-version rows are compared; rows of earlier versions are history and are
            // ignored.
            if (dataVersion != curDataVersion){
                continue;
            }

            boolean containCurTemplate = false;
            // Stored rows hold a template reference, read through template.id. Imported rows hold
            // the plain id set during import, hence the different field paths.
            long template = record.getLong("template.id");
            for (DynamicObject fromRecord : fromRecords) {
                long recordTemplate = fromRecord.getLong("template");
                if (template == recordTemplate) {
                    containCurTemplate = true;
                    break;
                }
            }
            if (!containCurTemplate) {
                isDetailChanged = true;
                break;
            }
            notChangeSize++;
        }
        // More imported rows than matched current rows means a template was added. With current
        // A,B and import A,B,C, 3 > 2 gives true.
        if (fromRecords.size() > notChangeSize) {
            isDetailChanged = true;
        }
        return isDetailChanged;
    }
}
