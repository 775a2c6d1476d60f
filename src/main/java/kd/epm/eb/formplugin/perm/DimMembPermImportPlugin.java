/*
 * Generates Excel templates for importing dimension-member permissions and imports filled
 * workbooks: formType "member" covers data permissions and "manage" covers management permission.
 * On confirm, each uploaded file is read from the temp file cache. Its first sheet passes layout
 * checks, then model, business-model and dimension header checks, then per-row checks, and
 * surviving rows are grouped by dimension and user, merged into the users' stored records and
 * saved per dimension. Row messages collect in errorMap and are written into an extra column of
 * the same workbook, which is offered for download. Because state lives in fields and the page
 * cache, validModel must run before code reading modelCacheHelper, propCache or the cached model
 * id.
 */
package kd.epm.eb.formplugin.perm;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.membpermlog.MembPermOpType;
import kd.epm.eb.common.permission.DimMembPermUtil;
import kd.epm.eb.common.permission.MembPermRecordUtil;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.membPerm.DimMemberPermChecker;
import kd.epm.eb.common.permission.membPerm.MemberItem;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;
import kd.epm.eb.common.permission.pojo.PermDimGroup;
import kd.epm.eb.common.permission.pojo.UserInfo;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.OperationLogUtil;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.excelImport.POIUtils;
import kd.epm.eb.common.utils.fileImport.FileImportUtils;
import kd.epm.eb.model.utils.ModelUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Acts both as the form's click handler and as the upload listener of the attachment panel. One
 * instance keeps flags and maps across all files handled in a single confirm click, so click
 * resets part of that state before each file.
 */
public class DimMembPermImportPlugin extends AbstractFormPlugin implements UploadListener {

    /**
     * Receives unexpected import exceptions from click and failures of the operation log.
     */
    private static final Log LOG = LogFactory.getLog(DimMembPermImportPlugin.class);

    /**
     * Cell access helper used for every read and write of sheet cells in this class.
     */
    private final FileImportUtils fileImportUtils = FileImportUtils.getInstance();

    /**
     * Supplies the localized labels the template check compares against, and builds extra column
     * blocks and sheet names for generated templates.
     */
    private final DimPermImportUtil dimPermImportUtil = DimPermImportUtil.getInstance();
    //成员数据权限标识
    private static final String MEMBER = "member";
    //成员维度管理权限标识
    private static final String MANAGE = "manage";
    //其他选项标识
    private static final String OTHER = "other";

    /**
     * Error messages per sheet row, keyed by the zero-based POI row number. putErrorMsg adds to
     * it, a non-empty map makes the file count as failed, and doFillErrorMsgInBook writes each
     * entry into the error column. The three-argument LinkedHashMap with accessOrder false keeps
     * insertion order. click clears it before each file.
     */
    private Map<Integer, Set<String>> errorMap = new LinkedHashMap<>(16, 0.75f, false);

    /**
     * Row keys (member keys of rowMap) found in a parent/child conflict by another row.
     * doValidManagePerm and doValidMemberPerm skip those rows if they have not been processed yet.
     * validPermByDimension clears it before each user.
     */
    private Set<String> errorKeySet = new HashSet<>(16);

    /**
     * Model cache for the current model, set by fillModelData when a template is built and by
     * validModel during import. Dimension, member and child lookups below depend on it, so it must
     * be set before they run.
     */
    private IModelCacheHelper modelCacheHelper;

    /**
     * Property-value cache of the model, set only in validModel. Property cells (numbers
     * containing "!") are resolved through it as "dimension!property" or by id.
     */
    private MemberPropCache propCache;

    /**
     * True when the file's dimension cell holds several numbers joined by "#", that is a
     * permission dimension group. It is set in validDimension and read by row parsing to switch to
     * the multi-column layout.
     */
    private boolean isDimensionGroup = false;

    /**
     * The matched group's dimension numbers joined by "#", in the order the model cache lists its
     * dimensions. Member keys of group rows are built in this order so they line up with stored
     * detail records.
     */
    private String dimPermGroupNumber = "";

    /**
     * Dimension count of the matched group, 0 when a single dimension is imported, and it drives
     * column positions. Each group dimension takes four columns from column 3. For a size of 2 the
     * include, read, write and give cells are columns 11 to 14 and the error column is 15; with 0
     * they are 7 to 10 and the error column is 11.
     */
    private int dimPermGroupSize = 0;

    /**
     * Separator between dimension numbers in a group and between the per-dimension parts of a
     * member key.
     */
    private static final String DIMENSION_SPLIT = "#";

    /**
     * Account members by number. getMember reads Account members from here instead of from the
     * dimension, so in member mode only members of the business model's datasets resolve. It is
     * filled by initAccountMemberMap and cleared per file in click.
     */
    private Map<String, Member> accountMemberMap = new HashMap<>(16);

    /**
     * The same Account members keyed by id, used by getMemberById when stored group records are
     * compared.
     */
    private Map<Long, Member> accountIdMemberMap = new HashMap<>(16);
    //内部字段，用于控制是否报错
    private boolean errorFlag = false;
    //内部字段，用于控制是否需要插入数据
    private boolean insertFlag = false;

    /**
     * Wires the confirm, download and template buttons to click, and lets this plugin track
     * uploaded and removed files through upload and afterRemove.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"btnok", "btndownload", "btndwntemp"});
        AttachmentPanel attach = this.getControl("attachmentpanelap");
        attach.addUploadListener(this);
    }


    /**
     * Copies the caller's model, formType and bizModel into the page cache so later handlers can
     * read them as strings. getModelId and getBizModel parse them, and validModel and
     * validBizModel overwrite model and bizModel with ids resolved from the file.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        //接收表单传递过来的参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams != null) {
            Object model = customParams.get("model");
            if (model != null) {
                this.getPageCache().put("model", String.valueOf(model));
            }
            String formType = (String) customParams.get("formType");
            if (StringUtils.isNotEmpty(formType)) {
                this.getPageCache().put("formType", formType);
            }
            Object bizModel = customParams.get("bizModel");
            if (bizModel != null) {
                this.getPageCache().put("bizModel", String.valueOf(bizModel));
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Button) evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            // Uploaded files live in the common temp file cache, and each URL's query carries the
            // cache key and file id used to fetch them.
            TempFileCacheDownloadable fileCache = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
            try {
                // JSON list of uploaded file URLs kept by upload and afterRemove; absent or empty
                // means there is nothing to import.
                String file_url = this.getPageCache().get("file_url");
                if (file_url == null) {
                    throw new KDBizException(ResManager.loadKDString("请先上传导入数据", "DimMembPermImportPlugin_1", "epm-eb-formplugin", new Object[0]));
                } else {
                    List<String> urls = SerializationUtils.fromJsonString(file_url, List.class);
                    if (urls.isEmpty()) {
                        throw new KDBizException(ResManager.loadKDString("请先上传导入数据", "DimMembPermImportPlugin_1", "epm-eb-formplugin", new Object[0]));
                    }

                    // failed remembers that an earlier file had errors, so the view is not closed
                    // on the last file. inserted accumulates whether any file wrote records.
                    boolean failed = false;
                    boolean inserted = false;
                    for (String url : urls) {
                        // 每个文件单独校验，不带入上一个文件的错误、插入标识、维度组合及科目成员
                        errorMap.clear();
                        insertFlag = false;
                        dimPermGroupSize = 0;
                        accountMemberMap.clear();
                        accountIdMemberMap.clear();
                        // Splits the URL query into key/value pairs on "&" and "=". For a query
                        // "configKey=k&id=7" the map becomes {configKey=k, id=7}. Each parameter
                        // must have the form key=value; otherwise the generic import error is
                        // shown.
                        String[] reqParams = (new URL(url)).getQuery().split("&");
                        Map<String, String> map = new HashMap<>(reqParams.length);
                        for (String param : reqParams) {
                            String[] p = param.split("=");
                            map.put(p[0], p[1]);
                        }
                        TempFileCacheDownloadable.Content content = fileCache.get(map.get("configKey"), map.get("id"));
                        // try-with-resources closes the stream and the workbook after each file.
                        // handleInputStream sets errorFlag and insertFlag for this file.
                        try (InputStream inputStream = content.getInputStream(); XSSFWorkbook sheets = new XSSFWorkbook(inputStream)) {
                            handleInputStream(sheets);
                            inserted = inserted || insertFlag;
                            // 全部文件导入且无失败后才返回并关闭
                            if (!errorFlag && !failed && url.equals(urls.get(urls.size() - 1))) {
                                // The parent receives a success message only if some file inserted
                                // records, and a nothing-to-import message otherwise. The URL
                                // check above compares by value with the last list entry.
                                if (inserted) {
                                    this.getView().returnDataToParent(ResManager.loadKDString("导入成功。", "DimMembPermImportPlugin_4", "epm-eb-formplugin", new Object[0]));
                                } else {
                                    this.getView().returnDataToParent(ResManager.loadKDString("没有需要导入的数据", "DimMembPermImportPlugin_45", "epm-eb-formplugin", new Object[0]));
                                }

                                this.getView().close();
                            } else if (errorFlag) {
                                failed = true;
                                if (insertFlag) {
                                    this.getView().showTipNotification(ResManager.loadKDString("部分插入成功,已下载对应错误文件", "DimMembPermImportPlugin_5", "epm-eb-formplugin", new Object[0]));
                                    this.getPageCache().put("insertFlag", "true");
                                } else {
                                    this.getView().showTipNotification(ResManager.loadKDString("导入失败,已下载对应错误文件", "DimMembPermImportPlugin_6", "epm-eb-formplugin", new Object[0]));
                                    this.getPageCache().put("insertFlag", "false");
                                }

                                XSSFWorkbook errorSheets = this.fillErrorMsg(sheets);
                                this.downloadErrorFile(this.xssToInputSteam(errorSheets));
                            }
                            // 有文件失败而界面未关闭时，关闭时据此告知上级界面部分导入成功
                            this.getPageCache().put("insertFlag", String.valueOf(inserted));

                            // Writes one operation-log entry per file that inserted records;
                            // addOpLog checks insertFlag itself.
                            addOpLog();
                        }
                    }
                }
            } catch (Exception e) {
                // Business exceptions, including the template-layout and missing-member errors
                // thrown during validation, are rethrown with only their message and stop the
                // remaining files. Any other exception is logged and replaced by a generic
                // message.
                if (e instanceof KDBizException) {
                    throw new KDBizException(e.getMessage());
                }
                LOG.error("DimMembPermImportError", e);
                throw new KDBizException(ResManager.loadKDString("权限引入异常，请联系管理员。", "DimMembPermImportPlugin_68", "epm-eb-formplugin", new Object[0]));
            }
        } else if ("btndwntemp".equals(key)) {
            // The management template is the default; the member-data template is used only when
            // formType is "member".
            String path = "dimperm/dimensionmanage_template.xlsx";
            Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
            String formType = (String) paramMap.get("formType");
            if (MEMBER.equals(formType)) {
                path = "dimperm/memberdata_template.xlsx";
            }
            InputStream inputStream = null;
            InputStream xssToInputSteam = null;
            String fileName = null;
            try {
                inputStream = this.getClass().getClassLoader().getResourceAsStream(path);
                if (inputStream != null) {
                    // The template is filled in memory. Header rows get model, business model and
                    // dimension values, and the data area gets one row per user and member. The
                    // workbook is then saved to the temp cache and sent to the client as a
                    // download.
                    XSSFWorkbook sheets = new XSSFWorkbook(inputStream);
                    String dimensionStr = (String) paramMap.get("dimensions");
                    if (MANAGE.equals(formType)) {
                        fileName = ResManager.loadKDString("维度管理权限导入模板.xlsx", "DimMembPermImportPlugin_2", "epm-eb-formplugin", new Object[0]);
                        this.fillManageData(sheets.getSheetAt(0), paramMap);
                    } else if (MEMBER.equals(formType)) {

                        // A "#"-joined dimension string means a dimension group, so the util adds
                        // a dimension/member column block per extra dimension before the sheet is
                        // filled.
                        if (StringUtils.isNotEmpty(dimensionStr) && dimensionStr.contains(DIMENSION_SPLIT)) {

                            dimPermImportUtil.buildDimensionColumn(dimensionStr, sheets.getSheetAt(0));
                        }
                        fileName = ResManager.loadKDString("成员数据权限导入模板.xlsx", "DimMembPermImportPlugin_3", "epm-eb-formplugin", new Object[0]);
                        this.fillMemberData(sheets.getSheetAt(0), paramMap);
                    }
                    dimPermImportUtil.transSheetName(sheets, formType, dimensionStr);
                    xssToInputSteam = this.xssToInputSteam(sheets);
                    // saveAsUrl stores the stream in the temp file cache and returns the URL
                    // handed to the client's download action. A blank URL means nothing is sent.
                    String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, xssToInputSteam, 10000);
                    if (StringUtils.isNotEmpty(url)) {
                        this.getView().getService(IClientViewProxy.class).addAction("download", url);
                    }
                }
            } catch (IOException e) {
                // IO failures while reading or writing the template surface as a system error.
                throw new KDException(e, BosErrorCode.systemError, new Object[0]);
            } finally {
                // Both streams are closed quietly here because the template path does not use
                // try-with-resources.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (xssToInputSteam != null) {
                    try {
                        xssToInputSteam.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Records an operation-log entry for the file just processed when it inserted records. The
     * text names the model number, the permission kind (data for member imports, management
     * otherwise) and, in some cases, the business model number. Any failure is logged and
     * swallowed, so a logging failure does not fail the import.
     */
    private void addOpLog() {
        if (insertFlag) {
            try {
                Long modelId = getModelId();
                Long bizModel = getBizModel();
                IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
                String modelNumber = modelCacheHelper.getModelobj().getNumber();
                String formType = this.getPageCache().get("formType");
                String permType = MEMBER.equals(formType) ? PermGroupEnum.DATA.getName() : PermGroupEnum.MANAGER.getName();
                String bizModelNum;
                // The business model part is added only for member imports on models where
                // isModelByEB and isModelByNewEB are both false; otherwise it is empty.
                boolean needBizModel = MEMBER.equals(formType) && !modelCacheHelper.getModelobj().isModelByEB() && !modelCacheHelper.getModelobj().isModelByNewEB();
                if (needBizModel) {
                    bizModelNum = (String) CommonServiceHelper.getValueFromDB("eb_businessmodel", "number", "id", new Object[]{bizModel});
                    bizModelNum = ResManager.loadKDString("、业务模型“%s”", "MembPermCopyPlugin_7", "epm-eb-formplugin", new Object[]{bizModelNum});
                } else {
                    bizModelNum = "";
                }
                OperationLogUtil.log(ApplicationTypeEnum.BGBD.getAppnum(), this.getModel().getDataEntityType().getName(), ResManager.loadKDString("引入", "DimMembPermImportPlugin_72", "epm-eb-formplugin", new Object[0]), ResManager.loadResFormat("引入体系“%1”%2的成员%3权限记录", "DimMembPermImportPlugin_73", "epm-eb-formplugin", new Object[]{modelNumber, bizModelNum, permType}));

            } catch (Exception e) {
                LOG.error(e);
            }
        }
    }

    /**
     * Adds the error column to the uploaded workbook and returns that same workbook object.
     */
    private XSSFWorkbook fillErrorMsg(XSSFWorkbook sheets) {
        return this.doFillErrorMsgInBook(sheets);
    }

    /**
     * Writes the error column: a red header in row 4 and, for each errorMap entry, the row's
     * messages joined by ";" and a line break, in red. The column follows the last permission
     * column: 8 for management imports, 11 for single-dimension member imports, and 7 + 4 × group
     * size for groups, for example 15 for two dimensions.
     */
    private XSSFWorkbook doFillErrorMsgInBook(XSSFWorkbook sheets) {
        XSSFSheet sheetAt = sheets.getSheetAt(0);
        String formType = this.getPageCache().get("formType");
        int index = 8;
        if (MEMBER.equals(formType)) {

            // dimPermGroupSize is 0 unless validDimension matched a dimension group for this file.
            index = dimPermGroupSize == 0 ? 11 : 7 + (dimPermGroupSize * 4);
        }
        XSSFRow errorRow = sheetAt.getRow(4);
        XSSFCell errorCell = errorRow.createCell(index);
        errorCell.setCellValue(ResManager.loadKDString("错误详情", "DimMembPermImportPlugin_42", "epm-eb-formplugin", new Object[0]));
        sheetAt.setColumnWidth(index, 4000);
        POIUtils.setCellStyleOfRed(errorCell);

        Iterator<Map.Entry<Integer, Set<String>>> iterator = this.errorMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, Set<String>> entry = iterator.next();
            // Keys come from rows that were read from this sheet and passed to putErrorMsg.
            XSSFRow row = sheetAt.getRow(entry.getKey());
            XSSFCell cell = row.createCell(index);
            this.fileImportUtils.setCellStringValue(cell, StringUtils.join(entry.getValue(), ";\n"));
            POIUtils.setCellStyleOfRed(cell);
        }

        return sheets;
    }

    /**
     * Fills a member-data template. fillModelData goes first because it sets modelCacheHelper and
     * the tmpIsBGMDModel flag that the later steps read.
     */
    private void fillMemberData(XSSFSheet sheet, Map<String, Object> paramMap) {

        fillModelData(sheet, paramMap);

        fillBizModelData(sheet, paramMap);

        fillDimensionData(sheet, paramMap);

        fillUserInfoData(sheet, paramMap);
    }


    /**
     * Prefills data rows from row 5: one row per user or group and per member of the requested
     * dimensions. Columns 0 to 6 get type, user number and name, dimension number and name, and
     * member number and name. With 2 users and 3 members it writes rows 5 to 10, with users in the
     * outer loop.
     */
    private void fillUserInfoData(XSSFSheet sheet, Map<String, Object> paramMap) {

        String userInfoStr = (String) paramMap.get("userInfoList");

        List<UserInfo> userInfoList = new ArrayList<>(10);

        String formType = (String) paramMap.get("formType");

        if (userInfoStr != null) {
            // The caller passes the user list as a Base64-serialized object; without it no rows
            // are written.
            userInfoList = SerializationUtils.deSerializeFromBase64(userInfoStr);
        }

        int index = 5;

        String dimensionStr = (String) paramMap.get("dimensions");

        List<Member> members = new ArrayList<>(10);
        //是否需要找到对应成员维度
        if (dimensionStr != null) {

            Long biModelId = ConvertUtils.toLong(paramMap.get("bizModel"));

            // Dimension groups return here, so their template data area stays empty.
            if (dimensionStr.contains(DIMENSION_SPLIT)) {

                return;
            }

            // The Account check is a substring test on the whole string, so Account members are
            // loaded whenever its number appears anywhere in it.
            if (dimensionStr.contains(SysDimensionEnum.Account.getNumber())) {

                initAccountMemberMap();
            }

            String[] split = dimensionStr.split(",");

            for (String s : split) {

                // In member mode Account members come from accountMemberMap, so only members of
                // the business model's datasets are listed. Other dimensions use the members of
                // the view returned for the business model and dimension number.
                if (MEMBER.equals(formType) && SysDimensionEnum.Account.getNumber().equals(s)) {

                    members.addAll(accountMemberMap.values());
                } else {

                    Long viewId = modelCacheHelper.getViewByBusModelAndDimNumber(biModelId, s);

                    members.addAll(modelCacheHelper.getMembers(viewId, s));
                }
            }
        }

        for (UserInfo userInfo : userInfoList) {
            String type = userInfo.isUserGroup() ? dimPermImportUtil.getLocalName("userGroup") : dimPermImportUtil.getLocalName("user");
            String number = userInfo.getNumber();
            String name = userInfo.getName();
            for (Member member : members) {
                XSSFRow row = sheet.createRow(index);
                String dimensionNumber = member.getDimension().getNumber();
                String dimensionName = member.getDimension().getName();
                fileImportUtils.getCell(row, 0).setCellValue(type);
                fileImportUtils.getCell(row, 1).setCellValue(number);
                fileImportUtils.getCell(row, 2).setCellValue(name);
                fileImportUtils.getCell(row, 3).setCellValue(dimensionNumber);
                fileImportUtils.getCell(row, 4).setCellValue(dimensionName);
                fileImportUtils.getCell(row, 5).setCellValue(member.getNumber());
                fileImportUtils.getCell(row, 6).setCellValue(member.getName());
                index++;
            }
        }
    }

    /**
     * Model id from the page cache, 0 when absent. A non-numeric value makes parseLong throw.
     */
    private Long getModelId() {
        String model = this.getPageCache().get("model");
        if (StringUtils.isNotEmpty(model)) {
            return Long.parseLong(model);
        }
        return 0L;
    }

    /**
     * Business model id from the page cache, 0 when absent. validBizModel replaces the caller's
     * value with the id found for the file's business model number.
     */
    private Long getBizModel() {
        String bizModel = this.getPageCache().get("bizModel");
        if (StringUtils.isNotEmpty(bizModel)) {
            return Long.parseLong(bizModel);
        }
        return 0L;
    }

    /**
     * Writes the business model number and name into row 1. The row is hidden unless fillModelData
     * found the model to be a BGMD model, so non-BGMD templates keep the row but show it
     * collapsed.
     */
    private void fillBizModelData(XSSFSheet sheet, Map<String, Object> paramMap) {
        XSSFRow bizModelRow = sheet.getRow(1);

        Object bizModel = paramMap.get("bizModel");
        String bizModelName = null;
        String bizModelNumber = null;
        if (bizModel != null) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(bizModel, "eb_businessmodel");
            if (dynamicObject != null) {
                bizModelName = dynamicObject.getString("name");
                bizModelNumber = dynamicObject.getString("number");
            }

            fileImportUtils.getCell(bizModelRow, 1).setCellValue(bizModelNumber);
            fileImportUtils.getCell(bizModelRow, 2).setCellValue(bizModelName);
        }
        String tmpIsBGMDModel = getPageCache().get("tmpIsBGMDModel");
        if(!Boolean.parseBoolean(tmpIsBGMDModel)){
            bizModelRow.setZeroHeight(true);
        }
    }

    /**
     * Writes the raw dimension string into row 2 column 1, and the names of its "#"-separated
     * parts joined by "+" into column 2. For "E#A" it writes "E#A" and "Entity name+Account name".
     * Parts the model does not know add no name.
     */
    private void fillDimensionData(XSSFSheet sheet, Map<String, Object> paramMap) {
        XSSFRow dimensionRow = sheet.getRow(2);
        String dimensionStr = (String) paramMap.get("dimensions");
        if (dimensionStr != null) {
            String[] split = dimensionStr.split("#");
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : split) {
                Dimension dimension = modelCacheHelper.getDimension(s);
                if (dimension != null) {

                    stringBuilder.append(dimension.getName()).append("+");
                }
            }
            // Removes the trailing "+" left by the loop; an empty builder is left as is.
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("+"));
            }
            //填入维度编码
            fileImportUtils.getCell(dimensionRow, 1).setCellValue(dimensionStr);
            //填入维度名称
            fileImportUtils.getCell(dimensionRow, 2).setCellValue(stringBuilder.toString());
        }
    }

    /**
     * Serializes the whole workbook into memory and returns a stream over the bytes, so the temp
     * cache can read it without touching the workbook again.
     */
    private InputStream xssToInputSteam(XSSFWorkbook sheets) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        sheets.write(bos);
        byte[] bytes = bos.toByteArray();
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Management templates have no business model or dimension header rows to fill, only the model
     * and the users.
     */
    private void fillManageData(XSSFSheet sheet, Map<String, Object> paramMap) {
        fillModelData(sheet, paramMap);
        fillUserInfoData(sheet, paramMap);
    }

    //填入体系编码名称
    private void fillModelData(XSSFSheet sheet, Map<String, Object> paramMap) {
        // Loads the model record by the passed id, sets modelCacheHelper and caches whether it is
        // a BGMD model for fillBizModelData. The show number goes into column 1 and the name into
        // column 2 of row 0; both are null when the model is not found.
        XSSFRow row = sheet.getRow(0);
        Object model = paramMap.get("model");
        String modelNumber = null;
        String modelName = null;
        if (model != null) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(model, "epm_model");
            if (dynamicObject != null) {
                modelCacheHelper = ModelCacheContext.getOrCreate(dynamicObject.getLong("id"));
                boolean isBGMDModel = ModelServiceHelper.isBGMDModel(dynamicObject.getLong("id"));
                getPageCache().put("tmpIsBGMDModel", String.valueOf(isBGMDModel));
                modelName = dynamicObject.getString("name");
                modelNumber = dynamicObject.getString("shownumber");
            }
        }
        fileImportUtils.getCell(row, 1).setCellValue(modelNumber);
        fileImportUtils.getCell(row, 2).setCellValue(modelName);
    }

    /**
     * Processes one workbook in a fixed order. validTemplate throws on a wrong layout,
     * validBaseInfo checks the header rows, and only then are rows resolved, validated per
     * dimension and saved. errorFlag ends up true whenever errorMap holds a message. It is also
     * true when no row survived resolution, even if no message was recorded, for example on a
     * sheet without data rows.
     */
    private void handleInputStream(XSSFWorkbook sheets) {
        XSSFSheet sheetAt = sheets.getSheetAt(0);
        this.validTemplate(sheetAt);
        if (this.validBaseInfo(sheetAt)) {

            // Marks in the page cache that the header checks passed; the failure branch removes
            // the mark.
            this.getPageCache().put("baseInfoCheck", "pass");
            this.cacheCurrentUserString();
            Map<String, List<XSSFRow>> dimensionRowsMap = resolveSheetByDimension(sheets);
            if (dimensionRowsMap.size() == 0) {
                errorFlag = true;
                return;
            }
            this.validPermByDimension(dimensionRowsMap);
            // Clears the model-manager flag that validPermByDimension set, so it does not carry
            // over to later work.
            this.getPageCache().put("currentUserIsModelManage", "");
            errorFlag = errorMap.size() > 0;
        } else {

            errorFlag = true;
            this.getPageCache().remove("baseInfoCheck");
        }
        if (!errorMap.isEmpty()) {
            errorFlag = true;
        }
    }

    /**
     * Runs once per dimension key. It groups the rows by user and member key, loads the users'
     * stored records of the matching permission group, and rejects duplicate member keys per user.
     * It then validates and merges each user's rows and saves all changed records of that
     * dimension in one batch. Entries are visited from last to first because the iterator starts
     * at the end and walks backwards.
     */
    private void validPermByDimension(Map<String, List<XSSFRow>> map) {
        String formType = this.getPageCache().get("formType");
        boolean manager = false;
        // The flag is true when the model is among the ids ModelUtil.getModelIds returns with
        // true, the same call validModel makes for management imports. When it is set,
        // validMemberPerm skips the give-permission check. The flag travels through the page
        // cache.
        Set<Long> modelIds = ModelUtil.getModelIds(this.getView(), true);
        if (modelIds.contains(getModelId())) {
            manager = true;
        }
        getPageCache().put("currentUserIsModelManage", String.valueOf(manager));

        ListIterator<Map.Entry<String, List<XSSFRow>>> iterator = (new ArrayList(map.entrySet())).listIterator(map.size());

        // Number-to-id maps of all users and groups, stored Base64-serialized by cacheUserAndGroup
        // during row resolution.
        String totalUser = getPageCache().get("totalUser");
        String totalGroup = getPageCache().get("totalGroup");
        Map<String, Long> userMap = new HashMap<>(16);
        Map<String, Long> groupMap = new HashMap<>(16);

        if (StringUtils.isNotEmpty(totalUser)) {

            userMap = SerializationUtils.deSerializeFromBase64(totalUser);
        }

        if (StringUtils.isNotEmpty(totalGroup)) {

            groupMap = SerializationUtils.deSerializeFromBase64(totalGroup);
        }

        while (iterator.hasPrevious()) {
            List<DimMembPermRecord> permList = new ArrayList<>(10);
            //获取维度下的所有用户/用户组权限数据
            Map.Entry<String, List<XSSFRow>> entry = iterator.previous();
            //维度
            String dimensionNumber = entry.getKey();

            // The key is "type-number:id" of the user or group; the value maps each member key to
            // the rows carrying it, in row order.
            Map<String, Map<String, List<XSSFRow>>> userDimensionMap = new HashMap<>(16);

            Set<Long> userIds = new HashSet<>(16);
            //缓存维度编码
            this.getPageCache().put("currentDimension", dimensionNumber);

            if (dimensionNumber != null) {
                List<XSSFRow> data = entry.getValue();
                // A group key yields all group dimensions; a single key yields a one-element list.
                String[] numSplit = dimensionNumber.split("#");

                List<String> dimNums = Arrays.asList(numSplit);

                Map<Long, DimMembPermRecord> permRecordMap = new HashMap<>(16);

                for (XSSFRow row : data) {
                    Cell typeCell = this.fileImportUtils.getCell(row, 0);
                    Cell numberCell = this.fileImportUtils.getCell(row, 1);
                    Cell memberCell = this.fileImportUtils.getCell(row, 5);

                    String type = this.fileImportUtils.getCellStringValue(typeCell);
                    String number = this.fileImportUtils.getCellStringValue(numberCell);

                    String memberNumber = fileImportUtils.getCellStringValue(memberCell);

                    // Member keys end with "!" and a category index. Property numbers already
                    // contain "!" and get the property index, and plain member numbers get the
                    // member index, so the same number used as member and as property stays
                    // distinct.
                    if (memberNumber.contains("!")) {
                        memberNumber = memberNumber + "!" + RangeF7PropertyCataEnum.Property.getIndex();
                    } else {
                        memberNumber = memberNumber + "!" + RangeF7PropertyCataEnum.Member.getIndex();
                    }

                    // For groups the key joins the member cell of each group dimension in group
                    // order, found by matching the dimension cells at columns 3, 7 and so on. For
                    // group "E#A" with Account "a1" in the first block and Entity "e1" in the
                    // second, it yields "e1!m#a1!m", where m is the member index.
                    if (isDimensionGroup) {
                        String[] split = dimPermGroupNumber.split("#");
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String dimension : split) {
                            for (int j = 0; j < dimPermGroupSize; j++) {
                                String dimensionStr = getCellStringByRowAndIndex(row, 3 + 4 * j);
                                if (StringUtils.equals(dimension, dimensionStr)) {
                                    String memberStr = getCellStringByRowAndIndex(row, 5 + 4 * j);
                                    if (memberStr.contains("!")) {
                                        stringBuilder.append(memberStr).append("!").append(RangeF7PropertyCataEnum.Property.getIndex()).append("#");
                                    } else {
                                        stringBuilder.append(memberStr).append("!").append(RangeF7PropertyCataEnum.Member.getIndex()).append("#");
                                    }
                                }
                            }
                        }
                        // Drops the trailing "#". validMustInput has already ensured that every
                        // group dimension appears in the row.
                        memberNumber = stringBuilder.substring(0, stringBuilder.length() - 1);
                    }
                    Long id;
                    // Only rows whose number exists in these maps reach this point, since
                    // resolveSheetByDimension rejects unknown users and groups.
                    if (this.dimPermImportUtil.getLocalName("user").equals(type)) {
                        id = userMap.get(number);

                    } else {
                        id = groupMap.get(number);

                    }
                    userIds.add(id);

                    StringBuilder sb = new StringBuilder();
                    // The key is parsed back further down by splitting on ":" and "-", which
                    // relies on the type label and the number containing neither character.
                    sb.append(type).append("-").append(number).append(":").append(id);

                    Map<String, List<XSSFRow>> memberRowsMap = userDimensionMap.get(sb.toString());

                    if (memberRowsMap == null) {
                        //维度成员编码，行数据
                        memberRowsMap = new LinkedHashMap<>(16);
                        List<XSSFRow> rowSet = new ArrayList<>(10);
                        rowSet.add(row);
                        memberRowsMap.put(memberNumber, rowSet);
                    } else {
                        List<XSSFRow> rows = memberRowsMap.computeIfAbsent(memberNumber, v -> new ArrayList<>(10));
                        rows.add(row);
                        memberRowsMap.put(memberNumber, rows);
                    }
                    userDimensionMap.put(sb.toString(), memberRowsMap);
                }

                // Stored records are fetched once for all users of this dimension key, keyed by
                // user id. Member imports read the data group and management imports read the
                // manager group.
                if (MEMBER.equals(formType)) {
                    permRecordMap = MembPermRecordUtil.getUsersPermRecord(getModelId(), getBizModel(), dimNums, userIds, PermGroupEnum.DATA);
                } else if (MANAGE.equals(formType)) {
                    permRecordMap = MembPermRecordUtil.getUsersPermRecord(getModelId(), getBizModel(), dimNums, userIds, PermGroupEnum.MANAGER);
                }
                for (Map.Entry<String, Map<String, List<XSSFRow>>> mapEntry : userDimensionMap.entrySet()) {
                    String key = mapEntry.getKey();
                    String number = "";
                    if (StringUtils.isNotEmpty(key)) {
                        // userId and userNumber are passed to doValidManagePerm and
                        // doValidMemberPerm through the page cache.
                        this.getPageCache().put("userId", key.split(":")[1]);
                        String[] split = key.split("-");
                        number = split[1].split(":")[0];
                        this.getPageCache().put("userNumber", number);
                    }

                    // Conflict marks apply only within one user's rows.
                    errorKeySet.clear();
                    Map<String, List<XSSFRow>> value = mapEntry.getValue();
                    //维度成员 - 行数据
                    Map<String, XSSFRow> rowMap = new LinkedHashMap<>(16);
                    for (Map.Entry<String, List<XSSFRow>> memberRowsEntry : value.entrySet()) {
                        List<XSSFRow> xssfRows = memberRowsEntry.getValue();
                        String memberNumber = memberRowsEntry.getKey();
                        //用户 + 维度 + 维度成员唯一性
                        if (CollectionUtils.isNotEmpty(xssfRows) && xssfRows.size() > 1) {
                            // When two or more rows of one user share a member key, every one of
                            // them gets the message and none of them is imported.
                            String errorMsg = ResManager.loadResFormat("用户%1的维度%2的维度成员/属性存在多行", "DimMembPermImportPlugin_28", "epm-eb-formplugin", new Object[]{number, dimensionNumber});
                            for (XSSFRow xssfRow : xssfRows) {
                                this.putErrorMsg(xssfRow, errorMsg);
                            }
                            continue;
                        }
                        rowMap.put(memberNumber, xssfRows.get(0));
                    }

                    // Both validators append at most one main record per user to permList, and set
                    // insertFlag when they assign anything.
                    if (MANAGE.equals(formType)) {
                        this.ValidManagePerm(rowMap, permRecordMap, permList);

                    } else if (MEMBER.equals(formType)) {
                        validMemberPerm(rowMap, permRecordMap, permList);
                    }
                }
                //保存权限数据
                MembPermRecordUtil.batchSavePermRecord(permList, dimNums, getBizModel(), getModelId(), MembPermOpType.IMPORT);
            }
        }
    }

    /**
     * Stores "<user label>:<number>" for the importing user, the same shape
     * resolveSheetByDimension builds from a row's type and number, so rows that target the
     * importer are rejected. If the user record is missing, only the label is stored.
     */
    private void cacheCurrentUserString() {

        Long userId = UserUtils.getUserId();
        StringBuilder stringBuilder = new StringBuilder(dimPermImportUtil.getLocalName("user"));
        String number = "";
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");
        if (dynamicObject != null) {
            number = dynamicObject.getString("number");
            stringBuilder.append(":").append(number);
        }
        this.getPageCache().put("currentUser", stringBuilder.toString());
    }

    /**
     * Checks that the sheet matches a template by comparing fixed label cells with localized
     * labels, and throws a KDBizException on any mismatch, which ends the whole import. Row 0
     * column 0 must hold the model label. Member sheets also need labels in rows 1 and 2, a
     * dimension/member label pair per block in title row 4, and include, read, write and give
     * labels. Management sheets need the manager label in column 7.
     */
    private void validTemplate(XSSFSheet sheetAt) {
        String formType = this.getPageCache().get("formType");
        XSSFRow modelRow = this.fileImportUtils.getRow(sheetAt, 0);
        XSSFRow bizModelRow = this.fileImportUtils.getRow(sheetAt, 1);
        XSSFRow dimensionRow = this.fileImportUtils.getRow(sheetAt, 2);

        //维度组合中的维度个数
        String cellStringByRowAndIndex = getCellStringByRowAndIndex(dimensionRow, 1);
        int dimensionTempSize = 0;
        // The group size is read from the file's own dimension cell. Without "#" it stays 0 and
        // one block is checked.
        if (StringUtils.isNotEmpty(cellStringByRowAndIndex) && cellStringByRowAndIndex.contains(DIMENSION_SPLIT)) {
            String[] split = cellStringByRowAndIndex.split("#");
            dimensionTempSize = split.length;
        }

        XSSFRow titleRow = this.fileImportUtils.getRow(sheetAt, 4);

        String model = this.getCellStringByRowAndIndex(modelRow, 0);
        if (!StringUtils.equals(this.dimPermImportUtil.getLocalName("model"), model)) {
            throw new KDBizException(ResManager.loadKDString("上传的文件格式不正确，请下载正确格式的模板。", "DimMembPermImportPlugin_37", "epm-eb-formplugin", new Object[0]));
        }
        if (MEMBER.equals(formType)) {

            String bizModel = this.getCellStringByRowAndIndex(bizModelRow, 0);

            String dimension = this.getCellStringByRowAndIndex(dimensionRow, 0);

            if (!StringUtils.equals(this.dimPermImportUtil.getLocalName("bizModel"), bizModel) ||
                    !StringUtils.equals(this.dimPermImportUtil.getLocalName("dimension"), dimension)) {

                throw new KDBizException(ResManager.loadKDString("上传的文件格式不正确，请下载正确格式的模板。", "DimMembPermImportPlugin_37", "epm-eb-formplugin", new Object[0]));
            }
            // Blocks sit four columns apart starting at column 3, so for two dimensions the labels
            // are checked at columns 3/5 and 7/9.
            for (int i = 0; i < Math.max(dimensionTempSize, 1); i++) {
                String dimensionNumber = this.getCellStringByRowAndIndex(titleRow, 3 + 4 * i);
                String memberNumber = this.getCellStringByRowAndIndex(titleRow, 5 + 4 * i);
                if (!StringUtils.equals(this.dimPermImportUtil.getLocalName("dimensionNumber"), dimensionNumber) ||
                        !StringUtils.equals(this.dimPermImportUtil.getLocalName("membOrPropNumber"), memberNumber)) {

                    throw new KDBizException(ResManager.loadKDString("上传的文件格式不正确，请下载正确格式的模板。", "DimMembPermImportPlugin_37", "epm-eb-formplugin", new Object[0]));
                }
            }
            // The permission labels follow the last block: columns 7 to 10 for a size of 0 or 1,
            // and columns 11 to 14 for two dimensions.
            String include = this.getCellStringByRowAndIndex(titleRow, dimensionTempSize == 0 ? 7 : 7 + (dimensionTempSize - 1) * 4);
            String read = this.getCellStringByRowAndIndex(titleRow, dimensionTempSize == 0 ? 8 : 8 + (dimensionTempSize - 1) * 4);
            String write = this.getCellStringByRowAndIndex(titleRow, dimensionTempSize == 0 ? 9 : 9 + (dimensionTempSize - 1) * 4);
            String give = this.getCellStringByRowAndIndex(titleRow, dimensionTempSize == 0 ? 10 : 10 + (dimensionTempSize - 1) * 4);
            if (!StringUtils.equals(this.dimPermImportUtil.getLocalName("include"), include) ||
                    !StringUtils.equals(DimMembPermType.READ.getName(), read) ||
                    !StringUtils.equals(DimMembPermType.WRITE.getName(), write) ||
                    !StringUtils.equals(DimMembPermType.GIVE.getName(), give)) {

                throw new KDBizException(ResManager.loadKDString("上传的文件格式不正确，请下载正确格式的模板。", "DimMembPermImportPlugin_37", "epm-eb-formplugin", new Object[0]));
            }

        } else if (MANAGE.equals(formType)) {
            String manage = this.getCellStringByRowAndIndex(titleRow, 7);
            if (!StringUtils.equals(DimMembPermType.MANAGER.getName(), manage)) {

                throw new KDBizException(ResManager.loadKDString("上传的文件格式不正确，请下载正确格式的模板。", "DimMembPermImportPlugin_37", "epm-eb-formplugin", new Object[0]));
            }
            String dimensionNumber = this.getCellStringByRowAndIndex(titleRow, 3);
            String membOrPropNumber = this.getCellStringByRowAndIndex(titleRow, 5);
            if (!StringUtils.equals(this.dimPermImportUtil.getLocalName("dimensionNumber"), dimensionNumber) ||
                    !StringUtils.equals(this.dimPermImportUtil.getLocalName("membOrPropNumber"), membOrPropNumber)) {

                throw new KDBizException(ResManager.loadKDString("上传的文件格式不正确，请下载正确格式的模板。", "DimMembPermImportPlugin_37", "epm-eb-formplugin", new Object[0]));
            }
        }
        // Both form types need the user-type and user-number labels in columns 0 and 1 of the
        // title row.
        String userType = this.getCellStringByRowAndIndex(titleRow, 0);
        String userNumber = this.getCellStringByRowAndIndex(titleRow, 1);
        if (!StringUtils.equals(this.dimPermImportUtil.getLocalName("userType"), userType) ||
                !StringUtils.equals(this.dimPermImportUtil.getLocalName("userNumber"), userNumber)) {

            throw new KDBizException(ResManager.loadKDString("上传的文件格式不正确，请下载正确格式的模板。", "DimMembPermImportPlugin_37", "epm-eb-formplugin", new Object[0]));
        }
    }

    /**
     * Reads one cell as text through fileImportUtils.
     */
    private String getCellStringByRowAndIndex(XSSFRow xssfRow, int index) {

        XSSFCell cell = this.fileImportUtils.getCell(xssfRow, index);
        return this.fileImportUtils.getCellStringValue(cell);
    }


    /**
     * Validates the header rows and returns true only if no message was recorded. The model is
     * always checked. For member imports the business model is checked next (only on BGMD models),
     * then the dimension cell, each step only when the earlier ones left errorMap empty.
     * Management imports check only the model.
     */
    private boolean validBaseInfo(XSSFSheet sheetAt) {
        this.validModel(sheetAt);
        String formType = this.getPageCache().get("formType");
        if (MEMBER.equals(formType)) {
            if (errorMap.isEmpty()) {

                // isBGMDModel is set by validModel, so it reflects the model named in the file.
                String isBGMDModel = this.getPageCache().get("isBGMDModel");

                if (Boolean.parseBoolean(isBGMDModel)) {

                    this.validBizModel(sheetAt);
                }

            }
            if (errorMap.isEmpty()) {
                this.validDimension(sheetAt);
            }
        }
        return errorMap.isEmpty();
    }

    //验证维度是否为空+存在
    private void validDimension(XSSFSheet sheetAt) {
        long bizModel = getBizModel();
        XSSFRow row = this.fileImportUtils.getRow(sheetAt, 2);
        XSSFCell dimensionCell = this.fileImportUtils.getCell(row, 1);
        String dimensionNumber = this.fileImportUtils.getCellStringValue(dimensionCell);
        this.getPageCache().put("dimensionNumber", dimensionNumber);

        if (StringUtils.isEmpty(dimensionNumber)) {
            String errorMsg = ResManager.loadKDString("授权维度编码为空或者不存在", "DimMembPermImportPlugin_54", "epm-eb-formplugin", new Object[0]);
            this.putErrorMsg(row, errorMsg);
        } else {

            String isBGMDModel = this.getPageCache().get("isBGMDModel");

            // 判断是否为维度组合
            isDimensionGroup = dimensionNumber.contains(DIMENSION_SPLIT);

            QFilter qFilter = null;

            if (isDimensionGroup) {

                List<String> list = Arrays.asList(dimensionNumber.split(DIMENSION_SPLIT));
                List<String> dimGroups = new ArrayList<>(list.size());

                // Collects the requested numbers the model knows, in model order. A size mismatch
                // means an unknown or repeated number: "E#E" gives two requested parts but one
                // match.
                modelCacheHelper.getDimensionList().forEach(dimension -> {
                    if (list.contains(dimension.getNumber())) {
                        dimGroups.add(dimension.getNumber());
                    }

                });
                if (dimGroups.size() != list.size()) {

                    String errorMsg = ResManager.loadResFormat("授权维度组合%1在体系中不存在。", "DimMembPermImportPlugin_61", "epm-eb-formplugin", new Object[]{dimensionNumber});
                    this.putErrorMsg(row, errorMsg);
                    return;
                }
                //是否存在相同权限组合
                boolean contains = false;
                // Both sides are compared as "#"-joined strings with the request in model order,
                // so "A#E" and "E#A" match the same group when its dimension list joins to the
                // same string.
                List<PermDimGroup> permControlDimGroup = DimMembPermUtil.getPermControlDimGroup(getModelId(), getBizModel());
                for (PermDimGroup permDimGroup : permControlDimGroup) {

                    List<String> dimNums = permDimGroup.getDimNums();
                    if ((StringUtils.equals(String.join(DIMENSION_SPLIT, dimGroups), String.join(DIMENSION_SPLIT, dimNums))) && dimNums.size() == dimGroups.size()) {
                        contains = true;
                        dimPermGroupNumber = String.join(DIMENSION_SPLIT, dimGroups);
                        dimPermGroupSize = dimGroups.size();
                        break;
                    }
                }
                if (!contains) {

                    String errorMsg = ResManager.loadResFormat("授权维度组合%1在体系中不存在。", "DimMembPermImportPlugin_61", "epm-eb-formplugin", new Object[]{dimensionNumber});

                    this.putErrorMsg(row, errorMsg);
                    return;
                }
                // Group dimensions skip the single-dimension checks below. Account members are
                // loaded now because getMember reads them from accountMemberMap.
                boolean present = list.stream().anyMatch(s -> SysDimensionEnum.Account.getNumber().equals(s));
                if (present) {

                    initAccountMemberMap();
                }

                return;
            }

            // Single mode allows several dimensions separated by commas. Each is checked on its
            // own, and every failure adds a message to row 2.
            String[] split = dimensionNumber.split(",");

            //是否为业务模型
            if (Boolean.parseBoolean(isBGMDModel)) {
                // For BGMD models only the business model's dimensions are candidates; otherwise
                // all dimensions of the model are.
                DatasetServiceHelper instance = DatasetServiceHelper.getInstance();
                List<kd.epm.eb.common.model.Dimension> dimensionList = instance.listDimensionBybizmodelId(bizModel);
                List<Long> ids = dimensionList.stream().map(kd.epm.eb.common.model.Dimension::getId).collect(Collectors.toList());

                qFilter = new QFilter("id", "in", ids);
            } else {
                qFilter = new QFilter("model", "=", getModelId());
            }

            List<DynamicObject> dimensionObjects = Arrays.stream(BusinessDataServiceHelper.load("epm_dimension", "number,id", qFilter.toArray())).collect(Collectors.toList());

            //进行维度校验
            for (String s : split) {

                Optional<DynamicObject> first = dimensionObjects.stream().filter(dynamicObject -> s.equals(dynamicObject.getString("number"))).findFirst();

                if (StringUtils.isNotEmpty(s)) {

                    if (!first.isPresent()) {

                        String errorMsg;
                        // The wording names the business model when an id is set, and the model
                        // otherwise.
                        if (bizModel != 0) {
                            errorMsg = ResManager.loadResFormat("授权维度%1不在对应业务模型内", "DimMembPermImportPlugin_8", "epm-eb-formplugin", new Object[]{s});
                        } else {
                            errorMsg = ResManager.loadResFormat("授权维度%1不在对应体系内", "DimMembPermImportPlugin_9", "epm-eb-formplugin", new Object[]{s});
                        }
                        this.putErrorMsg(row, errorMsg);
                    } else {

                        // A dimension must also be one of the model's permission-controlled
                        // dimensions.
                        List<String> dimensions = DimMembPermUtil.getPermControlDim(getModelId()).stream().map(BaseCache::getNumber).collect(Collectors.toList());
                        if (!dimensions.contains(s)) {

                            String errorMsg = ResManager.loadResFormat("授权维度%1不在对应体系的授权维度中", "DimMembPermImportPlugin_26", "epm-eb-formplugin", new Object[]{s});
                            this.putErrorMsg(row, errorMsg);
                        }

                    }
                }
            }
            // The list is cached only when every part passed; validMustInput checks each row's
            // dimension against it.
            if (errorMap.isEmpty()) {

                this.getPageCache().put("dimPermNumber", dimensionNumber);

                boolean present = Arrays.stream(split).anyMatch(s -> SysDimensionEnum.Account.getNumber().equals(s));
                if (present) {

                    initAccountMemberMap();
                }
            }
        }
    }

    // 业务模型校验
    private void validBizModel(XSSFSheet sheetAt) {
        // Resolves the business model number in row 1 column 1 within the current model. On
        // success the id replaces the page cache's bizModel, so getBizModel returns it from then
        // on. An empty or unknown number adds the same message to row 1.
        Long modelId = this.getModelId();

        XSSFRow row = this.fileImportUtils.getRow(sheetAt, 1);
        XSSFCell bizModelCell = this.fileImportUtils.getCell(row, 1);

        String bizModelNumber = this.fileImportUtils.getCellStringValue(bizModelCell);


        this.getPageCache().put("bizModelNumber", bizModelNumber);

        if (StringUtils.isEmpty(bizModelNumber)) {
            String errorMsg = ResManager.loadKDString("业务模型编码为空或者不存在", "DimMembPermImportPlugin_53", "epm-eb-formplugin", new Object[0]);
            this.putErrorMsg(row, errorMsg);
        } else {
            QFilter qFilter = new QFilter("model", "=", modelId);
            QFilter number = new QFilter("number", "=", bizModelNumber);

            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("eb_businessmodel", new QFilter[]{qFilter, number});
            if (dynamicObject == null) {
                String errorMsg = ResManager.loadKDString("业务模型编码为空或者不存在", "DimMembPermImportPlugin_53", "epm-eb-formplugin", new Object[0]);
                this.putErrorMsg(row, errorMsg);
            } else {
                //缓存业务模型id
                this.getPageCache().put("bizModel", dynamicObject.getString("id"));
            }
        }
    }

    //体系编码非空校验+存在+权限
    private void validModel(XSSFSheet sheetAt) {
        // Resolves the model by its show number in row 0 column 1, and requires it to be among the
        // ids ModelUtil.getModelIds returns, with onlyManager true for management imports. On
        // success it caches the model id, sets modelCacheHelper and propCache, and caches the BGMD
        // flag. Empty, unknown or unauthorized numbers add a message to row 0.
        XSSFRow row = this.fileImportUtils.getRow(sheetAt, 0);
        XSSFCell modelCell = this.fileImportUtils.getCell(row, 1);
        String number = this.fileImportUtils.getCellStringValue(modelCell);

        this.getPageCache().put("modelNumber", number);

        if (StringUtils.isEmpty(number)) {
            String errorMsg = ResManager.loadKDString("体系编码为空或者不存在", "DimMembPermImportPlugin_7", "epm-eb-formplugin", new Object[0]);
            this.putErrorMsg(row, errorMsg);
        } else {

            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("epm_model", new QFilter[]{new QFilter("shownumber", "=", number)});
            String formType = this.getPageCache().get("formType");
            boolean onlyManager = StringUtils.equals(MANAGE, formType) ? true : false;
            if (dynamicObject != null) {
                Set<Long> modelIds = ModelUtil.getModelIds(this.getView(), onlyManager);
                if (!modelIds.contains(dynamicObject.getLong("id"))) {

                    String errorMsg = ResManager.loadResFormat("当前用户没有%1体系的操作权限", "DimMembPermImportPlugin_23", "epm-eb-formplugin", new Object[]{number});
                    this.putErrorMsg(row, errorMsg);
                } else {

                    this.getPageCache().put("model", dynamicObject.getString("id"));

                    //模型上下文
                    modelCacheHelper = ModelCacheContext.getOrCreate(dynamicObject.getLong("id"));

                    propCache = MemberPropCacheService.getOrCreate(dynamicObject.getLong("id"));

                    boolean isBGMDModel = ModelServiceHelper.isBGMDModel(dynamicObject.getLong("id"));
                    this.getPageCache().put("isBGMDModel", String.valueOf(isBGMDModel));
                }

            } else {

                String errorMsg = ResManager.loadKDString("体系编码为空或者不存在", "DimMembPermImportPlugin_7", "epm-eb-formplugin", new Object[0]);
                this.putErrorMsg(row, errorMsg);
            }
        }
    }

    /**
     * Adds a message to the row's set under its row number. Identical messages are kept once, and
     * since the set is a HashSet, their order in the error cell is not fixed.
     */
    private void putErrorMsg(XSSFRow row, String errorMsg) {
        Set<String> strings = this.errorMap.get(row.getRowNum());
        if (CollectionUtils.isEmpty(strings)) {
            strings = new HashSet<String>(10);
        }

        strings.add(errorMsg);
        this.errorMap.put(row.getRowNum(), strings);
    }

    /**
     * Stores the error workbook in the temp cache under a form-specific file name, asks the client
     * to download it and closes the stream. A failure while closing becomes a system error.
     */
    private void downloadErrorFile(InputStream inputStream) {
        String formType = this.getPageCache().get("formType");
        String fileName = "";
        if (MANAGE.equals(formType)) {

            fileName = ResManager.loadKDString("维度管理权限导入报错信息.xlsx", "DimMembPermImportPlugin_24", "epm-eb-formplugin", new Object[0]);
        } else if (MEMBER.equals(formType)) {
            fileName = ResManager.loadKDString("成员数据权限导入报错信息.xlsx", "DimMembPermImportPlugin_25", "epm-eb-formplugin", new Object[0]);
        }
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, inputStream, 10000);
        if (StringUtils.isNotEmpty(url)) {
            this.getView().getService(IClientViewProxy.class).addAction("download", url);
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new KDException(e, BosErrorCode.systemError, new Object[0]);
            }
        }
    }

    /**
     * Appends the URLs of newly uploaded files to the JSON list in the page cache. The list is
     * stored only when it is non-empty.
     */
    @Override
    public void upload(UploadEvent evt) {

        UploadListener.super.upload(evt);
        String file_url = this.getPageCache().get("file_url");
        List<String> urls;

        if (file_url == null) {

            urls = new ArrayList<>(10);
        } else {
            urls = SerializationUtils.fromJsonString(file_url, List.class);
        }

        // Event entries are maps; only their "url" value is kept, and it is appended after earlier
        // uploads.
        for (Object url : evt.getUrls()) {
            urls.add((String) ((Map) url).get("url"));

        }
        if (urls.size() > 0) {
            this.getPageCache().put("file_url", SerializationUtils.toJsonString(urls));
        }

    }

    /**
     * Removes the URLs of deleted attachments from the cached list and stores the rest. The stored
     * list may be empty, which click then treats as no upload.
     */
    @Override
    public void afterRemove(UploadEvent evt) {
        String file_url = this.getPageCache().get("file_url");
        if (file_url != null) {
            List<String> urls = SerializationUtils.fromJsonString(file_url, List.class);

            Object[] objects = evt.getUrls();

            for (Object object : objects) {
                String url = (String) ((Map) object).get("url");
                urls.remove(url);
            }
            this.getPageCache().put("file_url", SerializationUtils.toJsonString(urls));
        }
    }

    /**
     * Finds the last data row by scanning upward from the last physical row and taking the first
     * row with any non-empty cell in columns 0 to endValidIndex; 0 means there is no data row.
     * endValidIndex is the give column: 10 for single-dimension member sheets, 6 + 4 × count for
     * groups (14 for two dimensions), and 7 for management sheets. Trailing rows that hold only
     * formatting, or text beyond those columns, are ignored.
     */
    private int getRealRowNum(XSSFSheet sheet) {
        int lastRowNum = sheet.getLastRowNum();
        int realLastRowNum = 0;
        String formType = this.getPageCache().get("formType");
        int endValidIndex = 0;
        if (MEMBER.equals(formType)) {

            XSSFRow dimensionRow = this.fileImportUtils.getRow(sheet, 2);
            XSSFCell dimensionNumberCell = this.fileImportUtils.getCell(dimensionRow, 1);
            String cellStringValue = this.fileImportUtils.getCellStringValue(dimensionNumberCell);
            if (StringUtils.isNotEmpty(cellStringValue) && cellStringValue.contains(DIMENSION_SPLIT)) {

                String[] split = cellStringValue.split("#");
                endValidIndex = 6 + 4 * (split.length);

            } else {
                endValidIndex = 10;
            }

        } else if (MANAGE.equals(formType)) {

            endValidIndex = 7;
        }

        // Rows 0 to 4 are header and title rows and never count as data.
        for (int i = lastRowNum; i > 4; --i) {
            XSSFRow row = sheet.getRow(i);
            if (row != null) {
                boolean isEmpty = true;
                for (int j = 0; j <= endValidIndex; ++j) {
                    XSSFCell cell = fileImportUtils.getCell(row, j);
                    String cellStringValue = fileImportUtils.getCellStringValue(cell);
                    if (StringUtils.isNotEmpty(cellStringValue)) {
                        isEmpty = false;
                        break;
                    }
                }
                if (!isEmpty) {
                    realLastRowNum = i;
                    break;
                }
            }
        }
        return realLastRowNum;
    }

    /**
     * Collects the data rows from row 5 to the last non-empty row into lists keyed by dimension
     * number, or by the group number for groups, in first-seen order. Rows that fail
     * validMustInput, name the importing user, or name a user or group number that does not exist
     * get a message and are left out. It also refreshes the user and group maps and, for
     * management imports, the model's dimension list in the page cache.
     */
    private Map<String, List<XSSFRow>> resolveSheetByDimension(XSSFWorkbook sheets) {
        XSSFSheet sheet = sheets.getSheetAt(0);
        Map<String, List<XSSFRow>> map = new LinkedHashMap<>(16);
        int realRowNum = getRealRowNum(sheet);
        cacheUserAndGroup();
        String currentUser = this.getPageCache().get("currentUser");
        String totalUser = getPageCache().get("totalUser");
        String totalGroup = getPageCache().get("totalGroup");
        Map<String, Long> userMap = new HashMap<>(16);
        Map<String, Long> groupMap = new HashMap<>(16);

        if (StringUtils.isNotEmpty(totalGroup)) {
            groupMap = SerializationUtils.deSerializeFromBase64(totalGroup);
        }

        if (StringUtils.isNotEmpty(totalUser)) {
            userMap = SerializationUtils.deSerializeFromBase64(totalUser);
        }
        //管理权限
        String formType = this.getPageCache().get("formType");
        if (MANAGE.equals(formType)) {

            // validMustInput checks management rows against this comma-joined list.
            String[] dimensionNums = modelCacheHelper.getDimensionNums();
            this.getPageCache().put("modelDimension", StringUtils.join(dimensionNums, ","));
        }

        //从第六行开始
        for (int i = 5; i <= realRowNum; ++i) {
            XSSFRow row = sheet.getRow(i);
            if (row != null) {
                //必填校验
                if (validMustInput(row)) {
                    Cell dimensionCell = this.fileImportUtils.getCell(row, 3);
                    Cell numberCell = this.fileImportUtils.getCell(row, 1);
                    Cell typeCell = this.fileImportUtils.getCell(row, 0);

                    String dimension = this.fileImportUtils.getCellStringValue(dimensionCell);
                    //如果为维度组合
                    if (isDimensionGroup) {
                        // All group rows share one key because the group spans every dimension
                        // column of the row.
                        dimension = dimPermGroupNumber;
                    }


                    String number = this.fileImportUtils.getCellStringValue(numberCell);

                    String type = this.fileImportUtils.getCellStringValue(typeCell);

                    //用户
                    String userNumber = type + ":" + number;

                    // currentUser starts with the user label, so a matching row must carry that
                    // label and the importer's number.
                    if (StringUtils.equals(userNumber, currentUser)) {
                        String errorMsg = ResManager.loadResFormat("用户%1与执行引入用户相同", "DimMembPermImportPlugin_21", "epm-eb-formplugin", new Object[]{number});
                        this.putErrorMsg(row, errorMsg);

                    } else {
                        boolean needRemove = false;
                        // Existence is checked against the map of the row's own type, so a number
                        // that exists only as a user fails as a group.
                        if (StringUtils.equals(this.dimPermImportUtil.getLocalName("user"), type) && !userMap.containsKey(number)) {
                            needRemove = true;
                        } else if (StringUtils.equals(this.dimPermImportUtil.getLocalName("userGroup"), type) && !groupMap.containsKey(number)) {
                            needRemove = true;
                        }
                        // Rows with an unknown user or group are reported here and do not reach
                        // the permission checks.
                        if (needRemove) {
                            String errorMsg = ResManager.loadResFormat("%1%2为空或者不存在", "DimMembPermImportPlugin_22", "epm-eb-formplugin", new Object[]{type, number});
                            this.putErrorMsg(row, errorMsg);
                        } else {

                            List<XSSFRow> xssfRows;
                            // Rows are appended per dimension in sheet order; validPermByDimension
                            // later walks the dimension keys backwards.
                            if (map.containsKey(dimension)) {

                                xssfRows = map.get(dimension);
                            } else {

                                xssfRows = new ArrayList<XSSFRow>(10);
                            }
                            xssfRows.add(row);
                            map.put(dimension, xssfRows);
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Loads the number and id of every user and every user group without a filter, and caches both
     * maps Base64-serialized in the page cache. A repeated number keeps the last id read. Both
     * datasets are closed after reading.
     */
    private void cacheUserAndGroup() {
        DataSet dataSet = QueryServiceHelper.queryDataSet("queryUser", "bos_user", "number,id", new QFilter[]{}, null);
        Map<String, Long> userMap = new HashMap<>(16);
        Map<String, Long> groupMap = new HashMap<>(16);
        while (dataSet.hasNext()) {

            Row next = dataSet.next();
            String number = next.getString("number");
            Long id = next.getLong("id");
            userMap.put(number, id);
        }
        dataSet.close();
        DataSet groupDataSet = QueryServiceHelper.queryDataSet("queryGroup", "bos_usergroup", "number,id", new QFilter[]{}, null);

        while (groupDataSet.hasNext()) {
            Row next = groupDataSet.next();
            String number = next.getString("number");
            Long id = next.getLong("id");
            groupMap.put(number, id);
        }
        groupDataSet.close();
        getPageCache().put("totalUser", SerializationUtils.serializeToBase64(userMap));
        getPageCache().put("totalGroup", SerializationUtils.serializeToBase64(groupMap));
    }


    //用户类型、用户编码非空 + 存在校验
    private boolean validMustInput(XSSFRow row) {

        // Checks the required cells of one row and returns whether it may be grouped. Every failed
        // check adds its own message and later checks still run, so one row can collect several
        // messages. The user type must be the user or group label, and the user number must be
        // non-empty.
        boolean needResolve = true;
        XSSFCell typeCell = this.fileImportUtils.getCell(row, 0);
        String stringCellValue = this.fileImportUtils.getCellStringValue(typeCell);
        if (!this.dimPermImportUtil.getLocalName("user").equals(stringCellValue) &&
                !this.dimPermImportUtil.getLocalName("userGroup").equals(stringCellValue)) {
            needResolve = false;
            String errorMsg = ResManager.loadResFormat("用户类型为空或者不正确", "DimMembPermImportPlugin_11", "epm-eb-formpulgin", new Object[0]);
            this.putErrorMsg(row, errorMsg);
        }
        XSSFCell userNumberCell = this.fileImportUtils.getCell(row, 1);
        String userNumber = this.fileImportUtils.getCellStringValue(userNumberCell);
        if (StringUtils.isEmpty(userNumber)) {
            needResolve = false;
            String errorMsg = ResManager.loadResFormat("用户类型编码为空或者不存在", "DimMembPermImportPlugin_12", "epm-eb-formpulgin", new Object[0]);
            this.putErrorMsg(row, errorMsg);
        }

        // Group rows: each block i needs a group dimension, with no dimension appearing twice
        // (checking stops at the first repeat), and a member or property number. At least one of
        // the four permission cells after the last block must be non-blank.
        if (isDimensionGroup) {
            if (StringUtils.isNotEmpty(dimPermGroupNumber)) {

                String[] split = dimPermGroupNumber.split(DIMENSION_SPLIT);
                int validIndex = 3;
                Set<String> dimensionNumberSet = new HashSet<>(split.length);
                for (int i = 0; i < split.length; i++) {

                    // Block i sits at columns 3 + 4i (dimension) and 5 + 4i (member or property).
                    XSSFCell dimensionCell = this.fileImportUtils.getCell(row, validIndex + (i * 4));
                    String dimension = this.fileImportUtils.getCellStringValue(dimensionCell);
                    if (!Arrays.asList(dimPermGroupNumber.split(DIMENSION_SPLIT)).contains(dimension)) {
                        needResolve = false;
                        String errorMsg = ResManager.loadResFormat("维度%1为空或者不在授权维度组合内", "DimMembPermImportPlugin_58", "epm-eb-formpulgin", new Object[]{dimension});
                        this.putErrorMsg(row, errorMsg);
                    } else if (!dimensionNumberSet.add(dimension)) {
                        needResolve = false;
                        String errorMsg = ResManager.loadResFormat("维度%1存在重复数据", "DimMembPermImportPlugin_59", "epm-eb-formpulgin", new Object[]{dimension});
                        this.putErrorMsg(row, errorMsg);
                        break;
                    }
                    XSSFCell memberCell = this.fileImportUtils.getCell(row, validIndex + 2 + (i * 4));
                    String member = this.fileImportUtils.getCellStringValue(memberCell);
                    if (StringUtils.isEmpty(member)) {

                        needResolve = false;
                        String errorMsg = ResManager.loadResFormat("维度%1的维度成员编码/属性编码为空或者不存在", "DimMembPermImportPlugin_14", "epm-eb-formpulgin", new Object[]{dimension});
                        this.putErrorMsg(row, errorMsg);
                    }
                }

                // For two dimensions these are columns 11 to 14.
                XSSFCell includeCell = this.fileImportUtils.getCell(row, validIndex + (split.length * 4));
                XSSFCell readCell = this.fileImportUtils.getCell(row, validIndex + (split.length * 4) + 1);
                XSSFCell writeCell = this.fileImportUtils.getCell(row, validIndex + (split.length * 4) + 2);
                XSSFCell giveCell = this.fileImportUtils.getCell(row, validIndex + (split.length * 4) + 3);

                String include = this.fileImportUtils.getCellStringValue(includeCell);
                String read = this.fileImportUtils.getCellStringValue(readCell);
                String write = this.fileImportUtils.getCellStringValue(writeCell);
                String give = this.fileImportUtils.getCellStringValue(giveCell);

                // isAllBlank also treats whitespace-only cells as blank.
                if (StringUtils.isAllBlank(include, read, write, give)) {
                    needResolve = false;
                    String errorMsg = ResManager.loadResFormat("授权维度组合的权限项都为空", "DimMembPermImportPlugin_60", "epm-eb-formpulgin", new Object[]{});
                    this.putErrorMsg(row, errorMsg);
                }
                // Group rows return here. When the group number is empty, the method falls through
                // and returns only the result of the user checks.
                return needResolve;
            }
        } else {
            // Single-dimension rows use column 3 for the dimension and column 5 for the member.
            XSSFCell dimensionCell = this.fileImportUtils.getCell(row, 3);
            String dimension = this.fileImportUtils.getCellStringValue(dimensionCell);
            XSSFCell memberCell = this.fileImportUtils.getCell(row, 5);
            String member = this.fileImportUtils.getCellStringValue(memberCell);
            if (StringUtils.isEmpty(member)) {

                needResolve = false;
                String errorMsg = ResManager.loadResFormat("维度成员编码为空或者不存在", "DimMembPermImportPlugin_14", "epm-eb-formpulgin", new Object[]{dimension});
                this.putErrorMsg(row, errorMsg);
            }
            String formType = this.getPageCache().get("formType");
            // Member rows: the dimension must be one of the validated comma-separated dimensions,
            // and columns 7 to 10 may not all be blank.
            if (MEMBER.equals(formType)) {
                String dimensions = this.getDimPermNumber();
                if (StringUtils.isEmpty(dimensions) || StringUtils.isEmpty(dimension) || !Arrays.asList(dimensions.split(",")).contains(dimension)) {


                    needResolve = false;
                    String errorMsg = ResManager.loadResFormat("维度%1为空或者不在授权维度内", "DimMembPermImportPlugin_13", "epm-eb-formpulgin", new Object[]{dimension});
                    this.putErrorMsg(row, errorMsg);
                }

                XSSFCell includeCell = this.fileImportUtils.getCell(row, 7);
                XSSFCell readCell = this.fileImportUtils.getCell(row, 8);
                XSSFCell writeCell = this.fileImportUtils.getCell(row, 9);
                XSSFCell giveCell = this.fileImportUtils.getCell(row, 10);
                String include = this.fileImportUtils.getCellStringValue(includeCell);
                String read = this.fileImportUtils.getCellStringValue(readCell);
                String write = this.fileImportUtils.getCellStringValue(writeCell);
                String give = this.fileImportUtils.getCellStringValue(giveCell);
                // Any one of include, read, write or give is enough to pass here, while
                // doValidMemberPerm later requires one of read, write or give.
                if (StringUtils.isAllBlank(include, read, write, give)) {
                    needResolve = false;
                    String errorMsg = ResManager.loadResFormat("维度成员编码%1的权限项都为空", "DimMembPermImportPlugin_16", "epm-eb-formpulgin", new Object[]{member});
                    this.putErrorMsg(row, errorMsg);
                }
            } else if (MANAGE.equals(formType)) {

                // Management rows: the dimension must be a model dimension and the manager cell in
                // column 7 must be non-empty; its value is judged later.
                String modelDimension = this.getPageCache().get("modelDimension");
                // 维度非空。
                if (StringUtils.isEmpty(modelDimension) || StringUtils.isEmpty(dimension) || !Arrays.asList(modelDimension.split(",")).contains(dimension)) {
                    needResolve = false;

                    String errorMsg = ResManager.loadResFormat("维度%1为空或者不在对应体系内", "DimMembPermImportPlugin_55", "epm-eb-formpulgin", new Object[]{dimension});
                    this.putErrorMsg(row, errorMsg);
                }

                //管理权限
                XSSFCell manageCell = this.fileImportUtils.getCell(row, 7);
                String manage = this.fileImportUtils.getCellStringValue(manageCell);
                if (StringUtils.isEmpty(manage)) {
                    needResolve = false;
                    String errorMsg = ResManager.loadResFormat("维度成员编码/属性编码%1的管理权权限项为空", "DimMembPermImportPlugin_43", "epm-eb-formpulgin", new Object[]{member});
                    this.putErrorMsg(row, errorMsg);
                }
            }
        }
        return needResolve;
    }

    /**
     * First pass over one user's management rows. Property rows are left for doValidManagePerm.
     * Plain members missing from the current dimension, or that are analyze members, get a message
     * and are removed from rowMap. Rows marked Y are collected with their members, so
     * doValidManagePerm can look for ancestor/descendant overlaps among them.
     */
    private void ValidManagePerm(Map<String, XSSFRow> rowMap, Map<Long, DimMembPermRecord> permRecordMap, List<DimMembPermRecord> permList) {

        Iterator<Map.Entry<String, XSSFRow>> iterator = rowMap.entrySet().iterator();
        Set<String> hasManageKeySet = new HashSet<>(16);

        Map<String, Member> allRowMemberData = new HashMap<>(rowMap.size());
        String currentDimension = this.getPageCache().get("currentDimension");
        while (iterator.hasNext()) {
            Map.Entry<String, XSSFRow> next = iterator.next();
            XSSFRow row = next.getValue();
            XSSFCell manageCell = this.fileImportUtils.getCell(row, 7);
            // getStringCellValue maps Y/N to "true"/"false", blank to null and anything else to
            // OTHER.
            String permStr = this.getStringCellValue(manageCell);
            XSSFCell memberCell = this.fileImportUtils.getCell(row, 5);
            String membOrProp = this.fileImportUtils.getCellStringValue(memberCell);
            if (membOrProp.contains("!")) {
                continue;
            }

            // The dimension comes from the page cache entry set for the dimension key being
            // processed.
            Dimension dimension = this.modelCacheHelper.getDimension(currentDimension);
            Member member = dimension.getMember(membOrProp);
            if (member == null || member.isAnalyzeMember()) {

                String errorMsg = ResManager.loadResFormat("维度成员%1为空或者不存在", "DimMembPermImportPlugin_35", "epm-eb-formplugin", new Object[]{membOrProp});
                this.putErrorMsg(row, errorMsg);
                iterator.remove();
                continue;
            }

            // Blank, N and OTHER cells are not collected; only Y rows take part in the overlap
            // check.
            if (StringUtils.isNotEmpty(permStr) && !StringUtils.equals(OTHER, permStr)) {
                if (BooleanUtils.isTrue(Boolean.parseBoolean(permStr))) {
                    // hasManageKeySet stores the rowMap key and allRowMemberData stores the member
                    // under its number plus "!1"; validManageRepeatPerm looks up each key of the
                    // first in the second.
                    hasManageKeySet.add(next.getKey());
                    allRowMemberData.put(membOrProp + "!1", member);
                }
            }
        }

        doValidManagePerm(rowMap, permRecordMap, permList, hasManageKeySet, allRowMemberData);
    }

    /**
     * Second pass over management rows of one user. Each valid Y row grants manager permission by
     * creating or updating a detail record in the user's main record. Rows that are not Y, unknown
     * members or properties, and rows conflicting with another Y member on the same branch get a
     * message and are skipped. The main record is added to permList once, when insertFlag is set.
     */
    private void doValidManagePerm(Map<String, XSSFRow> rowMap, Map<Long, DimMembPermRecord> permRecordMap, List<DimMembPermRecord> permList, Set<String> hasManageKeySet, Map<String, Member> allRowMemberData) {
        int index = 7;

        IPageCache pageCache = this.getPageCache();
        String currentDimension = pageCache.get("currentDimension");
        String userIdStr = this.getPageCache().get("userId");
        long userId = Long.parseLong(userIdStr);
        String errorMsg;


        Dimension dimension = this.modelCacheHelper.getDimension(currentDimension);
        // Without a known dimension no row of this user can be resolved, so every one of them is
        // flagged.
        if (dimension == null) {
            errorMsg = ResManager.loadResFormat("维度%1为空或者不存在", "DimMembPermImportPlugin_36", "epm-eb-formplugin", new Object[]{currentDimension});

            for (XSSFRow row : rowMap.values()) {
                this.putErrorMsg(row, errorMsg);
            }
        } else {
            DimMembPermRecord mainPermRecord = null;

            List<Dimension> dimensionList = Lists.newArrayList(this.modelCacheHelper.getDimension(currentDimension));

            // 获取本次所操作的所有维度组合 与权限信息的对应关系
            Map<String, DimMembPermDetailRecord[]> refDetailRecordMap = this.getRefDetailRecordMap(permRecordMap, userId, dimensionList);

            // dataPermMap holds, under "true", the stored entries that already have manager
            // permission, and dataMemberMap holds their members; both feed the overlap check.
            // refDetailRecordMap finds a stored detail by "id!index", so it can be extended
            // instead of duplicated.
            Map<String, Set<String>> dataPermMap = this.getRefPermMap(permRecordMap, userId, MANAGE, dimensionList);
            Map<String, Member> dataMemberMap = this.getDataMember(permRecordMap, userId, dimensionList);
            if (permRecordMap != null) {
                mainPermRecord = permRecordMap.get(userId);
            }
            Long modifierId = UserUtils.getUserId();
            // New details continue after the stored ones: with 3 stored detail groups the first
            // new one gets seq 3.
            int seq = mainPermRecord == null ? 0 : mainPermRecord.getAllDetailRecords().size();

            // 对应行数据进行数据权限的赋值操作。
            for (Map.Entry<String, XSSFRow> entry : rowMap.entrySet()) {
                XSSFRow row = entry.getValue();
                String rowKey = entry.getKey();
                // Rows marked by a conflict with an earlier row are skipped.
                if (errorKeySet.contains(rowKey)) {
                    continue;
                }
                XSSFCell numberCell = this.fileImportUtils.getCell(row, 5);
                String number = this.fileImportUtils.getCellStringValue(numberCell);

                boolean perm;
                boolean isProp = number.contains("!");
                String memberStr;

                if (isProp) {
                    // Property cells are resolved as "dimension!number" and, unlike members, are
                    // not checked for overlap.
                    CustomPropertyValue propertyValue = this.propCache.getPropertyValue(currentDimension + "!" + number);
                    if (propertyValue == null) {

                        errorMsg = ResManager.loadResFormat("属性成员%1为空或者不存在", "DimMembPermImportPlugin_62", "epm-eb-formplugin", new Object[]{number});
                        this.putErrorMsg(row, errorMsg);
                        continue;
                    }
                    XSSFCell permCell = this.fileImportUtils.getCell(row, index);
                    String permStr = this.getStringCellValue(permCell);
                    // Only Y grants permission. N, blank or other values get the misconfiguration
                    // message and the row is skipped, so this import never removes a manager
                    // permission.
                    if (!StringUtils.isNotEmpty(permStr) || StringUtils.equals(OTHER, permStr) || !Boolean.parseBoolean(permStr)) {

                        errorMsg = ResManager.loadResFormat("维度成员%1的%2权限设置有误，已跳过对应权限项", "DimMembPermImportPlugin_15", "epm-eb-formplugin", new Object[]{number, DimMembPermType.MANAGER.getName()});
                        this.putErrorMsg(row, errorMsg);
                        continue;
                    }
                    perm = Boolean.parseBoolean(permStr);
                    memberStr = this.propCache.getPropertyValue(currentDimension + "!" + number).getId() + "!" + RangeF7PropertyCataEnum.Property.getIndex();
                } else {
                    Member member = this.modelCacheHelper.getDimension(currentDimension).getMember(number);
                    if (member == null || member.isAnalyzeMember()) {

                        errorMsg = ResManager.loadResFormat("维度成员%1为空或者不存在", "DimMembPermImportPlugin_35", "epm-eb-formplugin", new Object[]{number});
                        this.putErrorMsg(row, errorMsg);
                        continue;
                    }
                    memberStr = member.getId() + "!" + RangeF7PropertyCataEnum.Member.getIndex();
                    XSSFCell permCell = this.fileImportUtils.getCell(row, index);
                    String permStr = this.getStringCellValue(permCell);
                    //匹配成员是否设置管理权限，有无则跳过
                    if (!StringUtils.isNotEmpty(permStr) || StringUtils.equals(OTHER, permStr) || !Boolean.parseBoolean(permStr)) {

                        errorMsg = ResManager.loadResFormat("维度成员%1的%2权限设置有误，已跳过对应权限项", "DimMembPermImportPlugin_15", "epm-eb-formplugin", new Object[]{number, DimMembPermType.MANAGER.getName()});
                        this.putErrorMsg(row, errorMsg);
                        continue;
                    }
                    perm = Boolean.parseBoolean(permStr);

                    // 维度成员 当前有管理权限，所以需要判断 当前成员是否与表内其他成员的权限存在 上下级 关系
                    if (perm) {
                        // On a conflict both rows get a message. The other row is put in
                        // errorKeySet so it is skipped if it comes later, and this row is not
                        // granted.
                        String repeatPermKey = this.validManageRepeatPerm(member, allRowMemberData, dataPermMap, dataMemberMap, hasManageKeySet);
                        if (StringUtils.isNotEmpty(repeatPermKey)) {
                            XSSFRow xssfRow = rowMap.get(repeatPermKey);
                            if (xssfRow != null) {

                                this.errorKeySet.add(repeatPermKey);
                                errorMsg = ResManager.loadResFormat("当前维度成员与维度成员%1权限设置一致且成员间存在上下级关系，请检查。", "DimMembPermImportPlugin_71", "epm-eb-formplugin", new Object[]{rowKey.replace("!1", "")});
                                this.putErrorMsg(xssfRow, errorMsg);
                            }
                            perm = false;
                            errorMsg = ResManager.loadResFormat("当前维度成员与维度成员%1权限设置一致且成员间存在上下级关系，请检查。", "DimMembPermImportPlugin_71", "epm-eb-formplugin", new Object[]{repeatPermKey.replace("!1", "")});
                            this.putErrorMsg(row, errorMsg);
                        }
                    }

                }

                // perm is true only for Y rows that passed every check above.
                if (perm) {

                    DimMembPermDetailRecord[] permDetailRecords = null;
                    String[] split = memberStr.split("!");
                    long entryId = GlobalIdUtil.genGlobalLongId();

                    // The first grant for a user without a stored record creates the main record
                    // for this dimension, with the dimension's short number wrapped in "!" (for
                    // example "!E!"), business model 0 and the manager group. Later rows reuse it.
                    if (mainPermRecord == null) {

                        long mainId = GlobalIdUtil.genGlobalLongId();
                        mainPermRecord = new DimMembPermRecord(mainId, getModelId(), "!" + dimension.getShortNumber() + "!", userId, 0L, PermGroupEnum.MANAGER, modifierId, new Timestamp(TimeServiceHelper.now().getTime()));
                        permDetailRecords = new DimMembPermDetailRecord[1];
                        byte divNum = DimMembPermType.MANAGER.getDivNum();
                        permDetailRecords[0] = new DimMembPermDetailRecord(mainId, entryId, IDUtils.toLong(split[0]), divNum, seq, !isProp, 0);
                    } else {

                        // An existing detail for this member or property gets the manager bit ORed
                        // in place, so its other bits stay; otherwise a new single detail is
                        // created.
                        permDetailRecords = refDetailRecordMap.get(memberStr);
                        if (permDetailRecords == null) {
                            permDetailRecords = new DimMembPermDetailRecord[1];
                            byte divNum = DimMembPermType.MANAGER.getDivNum();
                            permDetailRecords[0] = new DimMembPermDetailRecord(mainPermRecord.getId(), entryId, IDUtils.toLong(split[0]), divNum, seq, !isProp, 0);
                        } else {

                            byte permVal = permDetailRecords[0].getPermVal();
                            permDetailRecords[0].setPermVal((byte) (permVal | DimMembPermType.MANAGER.getDivNum()));
                        }
                    }

                    this.insertFlag = true;
                    Map<Integer, DimMembPermDetailRecord[]> allDetailRecords = mainPermRecord.getAllDetailRecords();
                    if (allDetailRecords == null) {

                        allDetailRecords = new HashMap<>(16);
                        mainPermRecord.setAllDetailRecords(allDetailRecords);
                    }
                    // Details are stored under their seq. An updated stored detail goes back under
                    // its own seq, and a new one goes under the running seq.
                    allDetailRecords.put(permDetailRecords[0].getSeq(), permDetailRecords);
                    seq++;
                }
            }
            // insertFlag is an instance field, so it may already be true from an earlier user or
            // dimension of the same file.
            if (mainPermRecord != null && this.insertFlag) {

                permList.add(mainPermRecord);
            }
        }
    }

    /**
     * For each stored detail group of the user, takes the first detail and, if it is a member,
     * maps number + "!1" to that member in the first listed dimension. Used by the management
     * overlap check.
     */
    private Map<String, Member> getDataMember(Map<Long, DimMembPermRecord> permRecordMap, long userId, List<Dimension> dimensionList) {
        Map<String, Member> dataMember = new HashMap<>(16);
        if (permRecordMap != null) {
            DimMembPermRecord dimMembPermRecord = permRecordMap.get(userId);
            if (dimMembPermRecord != null) {
                Map<Integer, DimMembPermDetailRecord[]> allDetailRecords = dimMembPermRecord.getAllDetailRecords();
                for (Map.Entry<Integer, DimMembPermDetailRecord[]> entry : allDetailRecords.entrySet()) {
                    DimMembPermDetailRecord[] value = entry.getValue();
                    if (value.length == 0) {
                        continue;
                    }
                    DimMembPermDetailRecord record = value[0];

                    if (record.isMember()) {

                        Member member = dimensionList.get(0).getMember(record.getMemberId());
                        dataMember.put(member.getNumber() + "!1", member);
                    }
                }
            }
        }
        return dataMember;
    }

    /**
     * Returns the key of a row or stored entry whose member lies on the same branch as
     * currentMember, either as ancestor or descendant, or null. Long numbers are "!"-separated
     * paths, so "A!B" is an ancestor of "A!B!C" because the next character is "!", while "A!B" and
     * "A!BC" are unrelated. File rows marked Y are checked first, then stored manager entries;
     * equal long numbers are ignored.
     */
    private String validManageRepeatPerm(Member currentMember, Map<String, Member> allRowMemberData, Map<String, Set<String>> dataPermMap, Map<String, Member> dataMemberMap, Set<String> hasManageKeySet) {

        String currentMemberLongNumber = currentMember.getLongNumber();
        Iterator<String> fileIterator = hasManageKeySet.iterator();
        while (fileIterator.hasNext()) {
            String numberStr = fileIterator.next();
            Member member = allRowMemberData.get(numberStr);
            String longNumber = member.getLongNumber();
            if (currentMemberLongNumber.equals(longNumber)) {
                continue;
            }
            // The equality check above keeps charAt within range, since a proper prefix is shorter
            // than the other string.
            if (((currentMemberLongNumber.startsWith(longNumber) && currentMemberLongNumber.charAt(longNumber.length()) == '!') || (longNumber.startsWith(currentMemberLongNumber) && (longNumber.charAt(currentMemberLongNumber.length()) == '!')))) {
                return numberStr;
            }
        }

        // Stored manager entries sit under "true" in dataPermMap.
        Set<String> strings = dataPermMap.get("true");
        if (CollectionUtils.isNotEmpty(strings)) {
            Iterator<String> iterator = strings.iterator();
            while (iterator.hasNext()) {
                String numberStr = iterator.next();
                Member member = dataMemberMap.get(numberStr);
                // 属性值的权限无上下级关系
                if (member == null) {
                    continue;
                }
                String longNumber = member.getLongNumber();
                if (currentMemberLongNumber.equals(longNumber)) {
                    continue;
                }
                if (((currentMemberLongNumber.startsWith(longNumber) && currentMemberLongNumber.charAt(longNumber.length()) == '!') || (longNumber.startsWith(currentMemberLongNumber) && (longNumber.charAt(currentMemberLongNumber.length()) == '!')))) {
                    return numberStr;
                }
            }
        }

        return null;
    }


    /**
     * First pass over one user's member-data rows. It resolves every dimension block to a member
     * or property and drops rows with unknown numbers. Unless the importer manages the model or
     * the row uses a property, it also drops rows the importer may not grant. It builds the lookup
     * maps doValidMemberPerm uses for its hierarchy checks.
     */
    private void validMemberPerm(Map<String, XSSFRow> rowMap, Map<Long, DimMembPermRecord> permRecordMap, List<DimMembPermRecord> permList) {

        String currentUserIsModelManageStr = this.getPageCache().get("currentUserIsModelManage");
        boolean currentUserIsModelManage = Boolean.parseBoolean(currentUserIsModelManageStr);

        Iterator<Map.Entry<String, XSSFRow>> iterator = rowMap.entrySet().iterator();

        Long userId = UserUtils.getUserId();

        DimMemberPermChecker currentUserGivePermChecker;

        // The give checker covers the same dimensions as the rows: all group dimensions, or the
        // current single dimension.
        if (isDimensionGroup) {

            String[] split = dimPermGroupNumber.split(DIMENSION_SPLIT);

            currentUserGivePermChecker = DimMembPermHelper.getPermChecker(getModelId(), getBizModel(), Arrays.asList(split), userId, DimMembPermType.GIVE);

        } else {

            currentUserGivePermChecker = DimMembPermHelper.getPermChecker(getModelId(), getBizModel(), Lists.newArrayList(this.getPageCache().get("currentDimension")), userId, DimMembPermType.GIVE);
        }

        //当前Excel 导入 中的各种信息
        Map<String, Map<String, Member>> allDataMemberMap = new HashMap<>(16);
        //成员长编码。
        Map<String, Map<String, String>> allRowDataMap = new HashMap<>(16);
        // 权限组合最新集合
        Map<String, Set<String>> permKeyMap = new HashMap<>(16);

        // allDataMemberMap holds members per dimension for rows whose give cell is Y or N.
        // allRowDataMap holds long numbers per dimension, with properties ending in "!".
        // permKeyMap holds the row keys per "read_write_give_include" string of cell values.
        while (iterator.hasNext()) {
            Map.Entry<String, XSSFRow> next = iterator.next();
            XSSFRow row = next.getValue();

            String key = next.getKey();

            //维度编码 匹配维度成员编码
            Map<String, MemberItem> memberItemMap = new HashMap<>(16);

            // Blocks start at column 3 and are four columns wide: a single dimension runs once,
            // and a group of 2 has limit 11 and runs for columns 3 and 7.
            int limit = dimPermGroupSize == 0 ? 4 : 3 + (4 * dimPermGroupSize);

            boolean needValid = true;

            Map<String, Member> dimensionMap = new HashMap<>(dimPermGroupSize);

            Map<String, String> rowDataMap = new HashMap<>(16);
            for (int i = 3; i < limit; i = i + 4) {

                //权限项单元格
                XSSFCell includeCell = this.fileImportUtils.getCell(row, dimPermGroupSize == 0 ? 7 : 3 + (dimPermGroupSize * 4));
                XSSFCell readCell = this.fileImportUtils.getCell(row, dimPermGroupSize == 0 ? 8 : 4 + (dimPermGroupSize * 4));
                XSSFCell writeCell = this.fileImportUtils.getCell(row, dimPermGroupSize == 0 ? 9 : 5 + (dimPermGroupSize * 4));
                XSSFCell giveCell = this.fileImportUtils.getCell(row, dimPermGroupSize == 0 ? 10 : 6 + (dimPermGroupSize * 4));

                String includeStr = this.getStringCellValue(includeCell);
                String readStr = this.getStringCellValue(readCell);
                String writeStr = this.getStringCellValue(writeCell);
                String giveStr = this.getStringCellValue(giveCell);
                //权限组合key
                String permKey = readStr + "_" + writeStr + "_" + giveStr + "_" + includeStr;

                // The key uses cell values, for example "true_null_false_true" for read Y, write
                // blank, give N and include Y. It is the same for every block, so adding it again
                // changes nothing.
                Set<String> keySet = permKeyMap.computeIfAbsent(permKey, v -> new HashSet<>(16));
                keySet.add(key);

                String dimensionStr = this.fileImportUtils.getCellStringValue(this.fileImportUtils.getCell(row, i));
                String membOrProp = this.fileImportUtils.getCellStringValue(this.fileImportUtils.getCell(row, i + 2));

                // A property must exist in the property cache. Its long number is stored with a
                // trailing "!" so comparisons can tell it from a member path, and the row then
                // skips the give check.
                if (membOrProp.contains("!")) {

                    CustomPropertyValue propertyValue = this.propCache.getPropertyValue(dimensionStr + "!" + membOrProp);
                    if (propertyValue == null) {


                        // Clearing the maps keeps this row out of allDataMemberMap and
                        // allRowDataMap.
                        rowDataMap.clear();
                        dimensionMap.clear();
                        memberItemMap.clear();
                        String errorMsg = ResManager.loadResFormat("维度%1中不存在属性%2", "DimMembPermImportPlugin_63", "epm-eb-formplugin", new Object[]{dimensionStr, membOrProp});
                        this.putErrorMsg(row, errorMsg);
                        iterator.remove();
                        break;
                    }

                    needValid = false;
                    rowDataMap.put(dimensionStr, propertyValue.getLongNumber() + "!");
                } else {
                    // getMember with canNull true returns null instead of throwing, so the row can
                    // be reported and removed.
                    Member member = getMember(dimensionStr, membOrProp, true);
                    if (member == null) {
                        rowDataMap.clear();
                        dimensionMap.clear();
                        memberItemMap.clear();
                        String errorMsg = ResManager.loadResFormat("维度%1成员%2为空或者不存在", "DimMembPermImportPlugin_35", "epm-eb-formplugin", new Object[]{dimensionStr, membOrProp});

                        this.putErrorMsg(row, errorMsg);
                        iterator.remove();
                        break;
                    }
                    MemberItem memberItem = new MemberItem(true, member.getId());
                    memberItemMap.put(dimensionStr, memberItem);
                    dimensionMap.put(dimensionStr, member);
                    rowDataMap.put(dimensionStr, member.getLongNumber());
                }
            }

            // 校验当前用户对导入数据的授权权限
            if (!currentUserIsModelManage && needValid) {

                // The checker receives one MemberItem per dimension; a row it rejects gets a
                // message and is removed before the second pass.
                if (!currentUserGivePermChecker.check(memberItemMap)) {

                    String errorMsg = ResManager.loadKDString("当前用户没有该条数据的授权权限", "DimMembPermImportPlugin_19", "epm-eb-formplugin", new Object[0]);
                    this.putErrorMsg(row, errorMsg);
                    iterator.remove();
                    continue;
                }
            }

            // Give cell: column 10 for a single dimension, and 6 + 4 × group size for groups,
            // which is 14 for two dimensions.
            XSSFCell giveCell = this.fileImportUtils.getCell(row, dimPermGroupSize == 0 ? 10 : 6 + dimPermGroupSize * 4);

            String stringCellValue = this.getStringCellValue(giveCell);

            // Only rows with an explicit Y or N give value take part in the group give checks of
            // getCurrentRefRowMap.
            if (dimensionMap.size() > 0 && ("true".equals(stringCellValue) || "false".equals(stringCellValue))) {
                allDataMemberMap.put(key, dimensionMap);
            }

            if (rowDataMap.size() > 0) {

                allRowDataMap.put(key, rowDataMap);
            }
        }
        this.doValidMemberPerm(rowMap, permRecordMap, permList, allDataMemberMap, allRowDataMap, permKeyMap);
    }

    /**
     * Second pass over one user's member-data rows. It reads the permission cells and checks
     * read/write logic, same-branch duplicates and give consistency with ancestors and
     * descendants. It then sets or clears permission bits on a new or stored detail group of the
     * user's main record. Rows with any problem get a message: a failing give check drops only the
     * give change, and other problems skip the row. The main record is added to permList once,
     * when insertFlag is set.
     */
    private void doValidMemberPerm(Map<String, XSSFRow> rowMap, Map<Long, DimMembPermRecord> permRecordMap, List<DimMembPermRecord> permList, Map<String, Map<String, Member>> allDataMemberMap, Map<String, Map<String, String>> allRowDataMap, Map<String, Set<String>> permKeyMap) {
        String userIdStr = this.getPageCache().get("userId");
        long userId = Long.parseLong(userIdStr);

        DimMembPermRecord mainPermRecord = null;

        String currentDimension = this.getPageCache().get("currentDimension");

        String[] dimSplit;

        if (dimPermGroupSize > 0) {
            dimSplit = dimPermGroupNumber.split(DIMENSION_SPLIT);

        } else {
            // Splitting the single dimension on "#" yields a one-element array, so both cases fill
            // dimensionList in block order, which matches the positions of stored details.
            dimSplit = currentDimension.split("#");
        }
        List<Dimension> dimensionList = new ArrayList<>(dimSplit.length);

        for (String dim : dimSplit) {
            dimensionList.add(this.modelCacheHelper.getDimension(dim));
        }

        // 获取本次所操作的所有维度组合与权限信息的对应关系
        Map<String, DimMembPermDetailRecord[]> refDetailRecordMap = this.getRefDetailRecordMap(permRecordMap, userId, dimensionList);
        // dataPermMap groups stored combinations by their "read_write_give_include" bits, and
        // dataMemberOrPropMap gives each combination's long numbers per dimension; validRepeatPerm
        // uses both.
        Map<String, Set<String>> dataPermMap = this.getRefPermMap(permRecordMap, userId, MEMBER, dimensionList);
        //权限对应行数据
        Map<String, Map<String, String>> dataMemberOrPropMap = this.getDataMemberOrProp(permRecordMap, userId, dimensionList);

        if (permRecordMap != null) {

            mainPermRecord = permRecordMap.get(userId);
        }

        // New detail groups continue numbering after the stored ones.
        int seq = mainPermRecord == null ? 0 : mainPermRecord.getAllDetailRecords().size();
        Long modifierId = UserUtils.getUserId();
        // For single imports the group number is empty, so this holds one empty string and the
        // group ordering below is not used.
        String[] dimensionSplit = dimPermGroupNumber.split(DIMENSION_SPLIT);
        // 对应行数据进行数据权限的赋值操作。
        for (Map.Entry<String, XSSFRow> entry : rowMap.entrySet()) {

            String rowKey = entry.getKey();

            // Rows put in errorKeySet by an earlier conflicting row are skipped without another
            // message.
            if (errorKeySet.contains(rowKey)) {
                continue;
            }

            XSSFRow row = entry.getValue();

            boolean childCheck = true;
            boolean parentCheck = true;

            List<Member> children = new ArrayList<>(10);

            boolean needInsertInclude = false;
            boolean needInsertRead = false;
            boolean needInsertWrite = false;
            boolean needInsertGive = false;

            Map<String, Boolean> permMap = new HashMap<>(4);

            StringBuilder memberStr = new StringBuilder();

            // One pass per dimension block; a single dimension uses block 0 at columns 3 and 5.
            int limit = dimPermGroupSize == 0 ? 1 : dimPermGroupSize;

            boolean needValidPerm = true;
            boolean basePermValid = true;
            boolean isAllProp = true;

            //当前行维度成员
            Map<String, Member> currentMemberMap = new HashMap<>(limit);
            for (int i = 0; i < limit; i++) {
                // Block i has its dimension at column 3 + 4i and its member or property at 5 + 4i;
                // the i == 0 branch gives the same columns.
                XSSFCell dimensionCell = this.fileImportUtils.getCell(row, i == 0 ? 3 : 3 + i * 4);
                XSSFCell membOrPropCell = this.fileImportUtils.getCell(row, i == 0 ? 5 : 5 + i * 4);

                //权限项单元格
                XSSFCell includeCell = this.fileImportUtils.getCell(row, dimPermGroupSize == 0 ? 7 : 3 + (dimPermGroupSize * 4));
                XSSFCell readCell = this.fileImportUtils.getCell(row, dimPermGroupSize == 0 ? 8 : 4 + (dimPermGroupSize * 4));
                XSSFCell writeCell = this.fileImportUtils.getCell(row, dimPermGroupSize == 0 ? 9 : 5 + (dimPermGroupSize * 4));
                XSSFCell giveCell = this.fileImportUtils.getCell(row, dimPermGroupSize == 0 ? 10 : 6 + (dimPermGroupSize * 4));

                String dimension = this.fileImportUtils.getCellStringValue(dimensionCell);
                Dimension helperDimension = this.modelCacheHelper.getDimension(dimension);

                String errorMsg;
                // An unknown dimension aborts this user: every row gets the message and the user's
                // record is not added to permList.
                if (helperDimension == null) {

                    errorMsg = ResManager.loadResFormat("维度%1为空或者不存在", "DimMembPermImportPlugin_36", "epm-eb-formplugin", new Object[]{dimension});
                    for (XSSFRow xssfRow : rowMap.values()) {
                        this.putErrorMsg(xssfRow, errorMsg);
                    }
                    return;
                }

                String membOrPropNum = this.fileImportUtils.getCellStringValue(membOrPropCell);

                // Permission cells are read only on the first block. permMap is filled at the end
                // of that read, so later blocks skip it.
                if (permMap.size() == 0) {

                    String includeStr = this.getStringCellValue(includeCell);
                    String readStr = this.getStringCellValue(readCell);
                    String writeStr = this.getStringCellValue(writeCell);
                    String giveStr = this.getStringCellValue(giveCell);

                    // Include alone is not enough: if read, write and give are all blank, the row
                    // is skipped.
                    if (StringUtils.isAllBlank(readStr, writeStr, giveStr)) {
                        needValidPerm = false;
                        basePermValid = false;
                        errorMsg = ResManager.loadKDString("当前行对应权限均为空，已跳过该条数据处理", "DimMembPermImportPlugin_64", "epm-eb-formplugin", new Object[0]);
                        this.putErrorMsg(row, errorMsg);
                        break;
                    }

                    Boolean include = null;
                    Boolean read = null;
                    Boolean write = null;
                    Boolean give = null;

                    StringBuilder errorPermItem = new StringBuilder();

                    // A blank cell means no change for that item, and its value stays null. OTHER
                    // values are listed in one message and the row is skipped.
                    if (StringUtils.isNotEmpty(readStr) && !StringUtils.equals(OTHER, readStr)) {
                        needInsertRead = true;
                        read = Boolean.parseBoolean(readStr);
                    } else if (StringUtils.equals(OTHER, readStr)) {
                        errorPermItem.append(DimMembPermType.READ.getName()).append("、");
                    }


                    if (StringUtils.isNotEmpty(writeStr) && !StringUtils.equals(OTHER, writeStr)) {
                        needInsertWrite = true;
                        write = Boolean.parseBoolean(writeStr);
                    } else if (StringUtils.equals(OTHER, writeStr)) {

                        errorPermItem.append(DimMembPermType.WRITE.getName()).append("、");
                    }


                    if (StringUtils.isNotEmpty(includeStr) && !StringUtils.equals(OTHER, includeStr)) {
                        needInsertInclude = true;
                        include = Boolean.parseBoolean(includeStr);
                    } else if (StringUtils.equals(OTHER, includeStr)) {

                        errorPermItem.append(DimMembPermType.DATAPERMEXTENDS.getName()).append("、");

                    }


                    if (StringUtils.isNotEmpty(giveStr) && !StringUtils.equals(OTHER, giveStr)) {
                        needInsertGive = true;
                        give = Boolean.parseBoolean(giveStr);
                    } else if (StringUtils.equals(OTHER, giveStr)) {

                        errorPermItem.append(DimMembPermType.GIVE.getName()).append("、");
                    }
                    if (StringUtils.isNotEmpty(errorPermItem)) {

                        // The message lists the OTHER items joined by "、" after the trailing
                        // separator is removed.
                        errorMsg = ResManager.loadResFormat("维度成员%1的%2权限设置有误，已跳过对应权限项", "DimMembPermImportPlugin_15", "epm-eb-formplugin", new Object[]{membOrPropNum, errorPermItem.deleteCharAt(errorPermItem.length() - 1)});
                        this.putErrorMsg(row, errorMsg);
                        basePermValid = false;
                        break;
                    }

                    permMap.put("read", read);
                    permMap.put("write", write);
                    permMap.put("give", give);
                    permMap.put("include", include);
                }


                boolean isProp = membOrPropNum.contains("!");
                long membOrPropId;

                //验证是否存在该属性或者成员
                if (isProp) {
                    // Property and member numbers were resolved in the first pass, so these
                    // lookups are expected to succeed. getMember with canNull false throws a
                    // KDBizException, which would end the whole import.
                    membOrPropId = this.propCache.getPropertyValue(dimension + "!" + membOrPropNum).getId();
                } else {
                    Member member = getMember(dimension, membOrPropNum, false);
                    membOrPropId = member.getId();
                    // In a processed row isAllProp stays true only when every block is a property
                    // or an analyze member; include is then not written.
                    if (!member.isAnalyzeMember()) {
                        isAllProp = false;
                    }
                    currentMemberMap.put(dimension, member);
                }

                StringBuilder tmp = new StringBuilder();
                // Each block contributes "id!index#" with the member or property index.
                tmp.append(membOrPropId).append("!").append(isProp ? RangeF7PropertyCataEnum.Property.getIndex() : RangeF7PropertyCataEnum.Member.getIndex()).append("#");
                // For groups the parts are ordered by the group's dimension order: a block whose
                // dimension comes later in the group is appended, and an earlier one is prepended.
                // With group "E#A" and the Account block first, "aId!m#" is appended and then the
                // Entity part is prepended, giving "eId!m#aId!m#".
                if (dimPermGroupSize > 0) {
                    for (int j = 0; j < dimensionSplit.length; j++) {

                        if (dimensionSplit[j].equals(dimension)) {
                            // 按授权维度组合中的维度顺序拼接
                            if (j >= i) {

                                memberStr.append(tmp);
                            } else {

                                memberStr = tmp.append(memberStr);
                            }

                        }
                    }
                } else {

                    memberStr.append(tmp);
                }

                // The read/write rule is checked after each block with the key built so far. Only
                // after the last block does the key match a stored combination, which supplies
                // values for blank cells.
                boolean readWriteLogic = this.validReadWriteLogic(row, refDetailRecordMap, memberStr.substring(0, memberStr.length() - 1));
                if (!readWriteLogic) {
                    basePermValid = false;
                    break;
                }

                // Rows with a property skip the give hierarchy checks.
                if (isProp) {
                    needValidPerm = false;
                }
            }

            if (isAllProp) {
                needInsertInclude = false;
            }

            String memberKey = "";
            if (basePermValid) {

                memberKey = memberStr.substring(0, memberStr.length() - 1);
            }

            if (basePermValid) {

                // A same-branch duplicate with identical permissions makes both rows report it.
                // The other row is put in errorKeySet so it is skipped if not yet processed, and
                // this row is skipped.
                String repeatPermKey = this.validRepeatPerm(rowKey, permMap, currentMemberMap, allRowDataMap, dataPermMap, dataMemberOrPropMap, permKeyMap);
                if (StringUtils.isNotEmpty(repeatPermKey)) {

                    this.errorKeySet.add(repeatPermKey);
                    String msg = ResManager.loadResFormat("当前维度成员与维度成员%1权限设置一致且成员间存在上下级关系，请检查。", "DimMembPermImportPlugin_71", "epm-eb-formplugin", new Object[]{repeatPermKey.replace("!1", "").replace("!2", "")});
                    XSSFRow xssfRow = rowMap.get(repeatPermKey);
                    if (xssfRow != null) {
                        String errorMsg = ResManager.loadResFormat("当前维度成员与维度成员%1权限设置一致且成员间存在上下级关系，请检查。", "DimMembPermImportPlugin_71", "epm-eb-formplugin", new Object[]{rowKey.replace("!1", "").replace("!2", "")});
                        this.putErrorMsg(xssfRow, errorMsg);
                    }
                    this.putErrorMsg(row, msg);

                    basePermValid = false;
                }
            }
            if (basePermValid) {
                if (needValidPerm) {
                    String[] strings = memberKey.split("#");
                    // A one-part key means a single dimension, and the give check walks the member
                    // hierarchy. Otherwise the group check compares whole combinations.
                    if (strings.length == 1) {

                        // 单一维度：验证当前给权限的维度成员与上下级成员的给权限是否一致。
                        if (needInsertGive) {


                            String dimension = this.getCellStringByRowAndIndex(row, 3);

                            String memberNumber = this.getCellStringByRowAndIndex(row, 5);

                            Member member = this.getMember(dimension, memberNumber, false);

                            String longNumber = member.getLongNumber();

                            Boolean give = permMap.get("give");

                            // Granting give requires every child to have give as well, and
                            // withholding it requires that no ancestor has give. Clearing
                            // longNumber skips the ancestor walk in the grant case.
                            if (BooleanUtils.isTrue(give)) {

                                children = this.modelCacheHelper.getChildren(member, false);

                                longNumber = "";
                            }

                            StringBuilder errorParentNumber = new StringBuilder();
                            if (StringUtils.isNotEmpty(longNumber)) {

                                // The long number lists the ancestors and the member itself, and
                                // the member's own number is skipped. For "R!P!M" with give N, a
                                // row for P with give Y is reported, and so is a stored give on P
                                // when P's row is blank.
                                String[] split = longNumber.split("!");

                                for (String s : split) {

                                    if (StringUtils.equals(s, memberNumber)) {
                                        continue;
                                    }
                                    Boolean parentPerm;
                                    // Rows are looked up under number + "!1". A row with a blank
                                    // or OTHER give cell, or no row at all, falls back to the
                                    // stored value, and null (nothing stored) never conflicts.
                                    XSSFRow parentRow = rowMap.get(s + "!1");
                                    if (parentRow != null) {

                                        XSSFCell parentPermCell = this.fileImportUtils.getCell(parentRow, 10);
                                        String parentPermStr = this.getStringCellValue(parentPermCell);

                                        if (StringUtils.isNotEmpty(parentPermStr) && !StringUtils.equals(OTHER, parentPermStr)) {
                                            parentPerm = Boolean.parseBoolean(parentPermStr);
                                        } else {

                                            parentPerm = this.getPermFromDatabase(getMember(dimension, s, false).getId() + "!" + RangeF7PropertyCataEnum.Member.getIndex(), refDetailRecordMap, DimMembPermType.GIVE);
                                        }
                                    } else {
                                        parentPerm = this.getPermFromDatabase(getMember(dimension, s, false).getId() + "!" + RangeF7PropertyCataEnum.Member.getIndex(), refDetailRecordMap, DimMembPermType.GIVE);
                                    }
                                    // Only a known value that differs from the row's give value
                                    // conflicts.
                                    if (parentPerm != null && !parentPerm.equals(give)) {
                                        parentCheck = false;
                                        errorParentNumber.append(s).append("、");
                                    }
                                }
                            }
                            if (!parentCheck && errorParentNumber.length() > 0) {

                                String errorMsg = ResManager.loadResFormat("维度成员%1与上级维度成员%2的%3权限逻辑不一致", "DimMembPermImportPlugin_17", "epm-eb-formplugin", new Object[]{memberNumber, errorParentNumber.deleteCharAt(errorParentNumber.length() - 1), DimMembPermType.GIVE.getName()});
                                this.putErrorMsg(row, errorMsg);
                            }

                            StringBuilder errorChildNumber = new StringBuilder();

                            // Each child's give comes from its row's column 10 or from the stored
                            // record.
                            for (Member child : children) {

                                Boolean childPerm;
                                String childNumber = child.getNumber();
                                XSSFRow childRow = rowMap.get(childNumber + "!1");
                                if (childRow != null) {

                                    XSSFCell childPermCell = this.fileImportUtils.getCell(childRow, 10);
                                    String childPermStr = this.getStringCellValue(childPermCell);

                                    if (StringUtils.isNotEmpty(childPermStr) && !StringUtils.equals(OTHER, childPermStr)) {
                                        childPerm = Boolean.parseBoolean(childPermStr);
                                    } else {

                                        childPerm = this.getPermFromDatabase(child.getId() + "!" + RangeF7PropertyCataEnum.Member.getIndex(), refDetailRecordMap, DimMembPermType.GIVE);
                                    }
                                } else {

                                    childPerm = this.getPermFromDatabase(child.getId() + "!" + RangeF7PropertyCataEnum.Member.getIndex(), refDetailRecordMap, DimMembPermType.GIVE);
                                }
                                // A child conflicts only if its known give value is false.
                                if (childPerm != null && !childPerm.equals(true)) {
                                    childCheck = false;
                                    errorChildNumber.append(child.getNumber()).append("、");
                                }
                            }
                            if (!childCheck && errorChildNumber.length() > 0) {

                                String errorMsg = ResManager.loadResFormat("维度成员%1与下级维度成员%2的%3权限逻辑不一致", "DimMembPermImportPlugin_44", "epm-eb-formplugin", new Object[]{memberNumber, errorChildNumber.substring(0, errorChildNumber.length() - 1), DimMembPermType.GIVE.getName()});
                                this.putErrorMsg(row, errorMsg);
                            }

                            // A failed give check drops only the give change; read, write and
                            // include are still applied.
                            if (!childCheck || !parentCheck) {

                                needInsertGive = false;
                            }
                        }
                    } else {

                        // For groups, combinations from the file (rows with Y/N give) and stored
                        // ones are classified as parent or child of this row by
                        // getCurrentRefRowMap.
                        if (needInsertGive) {

                            // 维度组合 type: child or parent
                            Map<String, Set<String>> refRowMap = this.getCurrentRefRowMap(allDataMemberMap, currentMemberMap, refDetailRecordMap, memberStr.substring(0, memberStr.length() - 1));

                            Boolean give = permMap.get("give");
                            //若当前行权限组合给权限，与之存在下级关系的权限组合也需要有给权限
                            if (BooleanUtils.isTrue(give)) {

                                // Every child combination must have give. The value comes from the
                                // child row's give cell at 6 + 4 × group size, or from
                                // refDetailRecordMap under the same key when the cell is blank or
                                // OTHER. The first failure stops the check.
                                Set<String> set = refRowMap.get("child");

                                if (CollectionUtils.isNotEmpty(set)) {

                                    for (String key : set) {

                                        XSSFRow childRow = rowMap.get(key);
                                        if (childRow != null) {

                                            XSSFCell childPermCell = this.fileImportUtils.getCell(childRow, 6 + (4 * dimPermGroupSize));
                                            String childGiveStr = this.getStringCellValue(childPermCell);
                                            if (StringUtils.isNotEmpty(childGiveStr) && !StringUtils.equals(OTHER, childGiveStr)) {

                                                boolean childGive = Boolean.parseBoolean(childGiveStr);
                                                if (!childGive) {

                                                    String errorMsg = ResManager.loadResFormat("当前维度组合与下级维度组合%1的%2权限逻辑不一致", "DimMembPermImportPlugin_65", "epm-eb-formplugin", new Object[]{key.replace("!1", "").replace("!2", ""), DimMembPermType.GIVE.getName()});
                                                    this.putErrorMsg(row, errorMsg);
                                                    needInsertGive = false;
                                                    break;
                                                }
                                            } else {

                                                DimMembPermDetailRecord[] permDetailRecords = refDetailRecordMap.get(key);
                                                byte permVal = permDetailRecords[0].getPermVal();

                                                boolean hasPerm = DimMembPermType.GIVE.hasPerm(permVal);

                                                if (!hasPerm) {
                                                    String errorMsg = ResManager.loadResFormat("当前维度组合与下级维度组合%1的%2权限逻辑不一致", "DimMembPermImportPlugin_65", "epm-eb-formplugin", new Object[]{key.replace("!1", "").replace("!2", ""), DimMembPermType.GIVE.getName()});
                                                    this.putErrorMsg(row, errorMsg);
                                                    needInsertGive = false;
                                                    break;
                                                }
                                            }
                                        } else {

                                            DimMembPermDetailRecord[] permDetailRecords = refDetailRecordMap.get(key);
                                            byte permVal = permDetailRecords[0].getPermVal();

                                            boolean hasPerm = DimMembPermType.GIVE.hasPerm(permVal);

                                            if (!hasPerm) {
                                                String errorNumber = key.replace("!1", "").replace("!2", "");
                                                String errorMsg = ResManager.loadResFormat("当前维度组合与下级维度组合%1的%2权限逻辑不一致", "DimMembPermImportPlugin_65", "epm-eb-formplugin", new Object[]{errorNumber, DimMembPermType.GIVE.getName()});
                                                this.putErrorMsg(row, errorMsg);
                                                needInsertGive = false;
                                                break;
                                            }
                                        }
                                    }
                                }

                            } else {

                                // When give is withheld, no parent combination may have give; the
                                // value is read the same way.
                                Set<String> set = refRowMap.get("parent");
                                if (CollectionUtils.isNotEmpty(set)) {

                                    for (String key : set) {

                                        XSSFRow parentRow = rowMap.get(key);

                                        if (parentRow != null) {

                                            XSSFCell parentPermCell = this.fileImportUtils.getCell(parentRow, 6 + (4 * dimPermGroupSize));
                                            String parentGiveStr = this.getStringCellValue(parentPermCell);
                                            if (StringUtils.isNotEmpty(parentGiveStr) && !StringUtils.equals(OTHER, parentGiveStr)) {

                                                boolean parentGive = Boolean.parseBoolean(parentGiveStr);
                                                if (parentGive) {

                                                    String errorMsg = ResManager.loadResFormat("当前维度组合与上级维度组合%1的%2权限逻辑不一致", "DimMembPermImportPlugin_66", "epm-eb-formplugin", new Object[]{key, DimMembPermType.GIVE.getName()});
                                                    this.putErrorMsg(row, errorMsg);
                                                    needInsertGive = false;
                                                    break;
                                                }
                                            } else {

                                                DimMembPermDetailRecord[] permDetailRecords = refDetailRecordMap.get(key);
                                                byte permVal = permDetailRecords[0].getPermVal();

                                                boolean hasPerm = DimMembPermType.GIVE.hasPerm(permVal);

                                                if (hasPerm) {
                                                    String errorMsg = ResManager.loadResFormat("当前维度组合与上级维度组合%1的%2权限逻辑不一致", "DimMembPermImportPlugin_66", "epm-eb-formplugin", new Object[]{key, DimMembPermType.GIVE.getName()});
                                                    this.putErrorMsg(row, errorMsg);
                                                    needInsertGive = false;
                                                    break;
                                                }
                                            }
                                        } else {

                                            DimMembPermDetailRecord[] permDetailRecords = refDetailRecordMap.get(key);
                                            byte permVal = permDetailRecords[0].getPermVal();

                                            boolean hasPerm = DimMembPermType.GIVE.hasPerm(permVal);
                                            if (hasPerm) {

                                                String errorMsg = ResManager.loadResFormat("当前维度组合与上级维度组合%1的%2权限逻辑不一致", "DimMembPermImportPlugin_66", "epm-eb-formplugin", new Object[]{key, DimMembPermType.GIVE.getName()});
                                                this.putErrorMsg(row, errorMsg);
                                                needInsertGive = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Records change only when read, write or give is to be written; include is written
            // along with them when set.
            if (basePermValid && (needInsertRead || needInsertWrite || needInsertGive)) {
                DimMembPermDetailRecord[] permDetailRecords = null;


                List<String> dimNums = new ArrayList<>(dimPermGroupSize == 0 ? 1 : dimPermGroupSize);

                if (dimPermGroupSize > 0) {

                    dimNums.addAll(Arrays.asList(dimensionSplit));
                } else {
                    dimNums.add(this.getPageCache().get("currentDimension"));
                }

                // Short numbers of the involved dimensions identify the main record's dimension
                // set.
                String dimShortNumsStr = DimMembPermUtil.getDimShortNumsStr(this.modelCacheHelper, dimNums, false);

                // Without a stored main record, the first inserted row creates one for this
                // dimension set, business model and the data group. Each detail takes the id of
                // block i, permission bits 0, the shared seq and index i.
                if (mainPermRecord == null) {

                    long mainId = GlobalIdUtil.genGlobalLongId();
                    mainPermRecord = new DimMembPermRecord(mainId, getModelId(), dimShortNumsStr, userId, getBizModel(), PermGroupEnum.DATA, modifierId, new Timestamp(TimeServiceHelper.now().getTime()));

                    String[] membOrPropIds = memberKey.split("#");
                    // One detail per block; a single dimension gives an array of one.
                    permDetailRecords = new DimMembPermDetailRecord[dimPermGroupSize == 0 ? 1 : dimPermGroupSize];


                    for (int i = 0; i < permDetailRecords.length; i++) {
                        long entryId = GlobalIdUtil.genGlobalLongId();

                        String membOrPropId = membOrPropIds[i];
                        String[] split = membOrPropId.split("!");
                        // The category part decides whether the id is a member or a property.
                        boolean isMember = split[1].contains(RangeF7PropertyCataEnum.Member.getIndex());

                        permDetailRecords[i] = new DimMembPermDetailRecord(mainId, entryId, IDUtils.toLong(split[0]), (byte) 0, seq, isMember, i);
                    }
                } else {

                    // A stored detail group for the same key is reused, so its bits change in
                    // place and items left unset keep their stored value.
                    permDetailRecords = refDetailRecordMap.get(memberKey);

                    if (permDetailRecords == null) {
                        permDetailRecords = new DimMembPermDetailRecord[dimPermGroupSize == 0 ? 1 : dimPermGroupSize];
                        String[] membOrPropIds = memberKey.split("#");
                        for (int i = 0; i < permDetailRecords.length; i++) {

                            long entryId = GlobalIdUtil.genGlobalLongId();
                            String membOrPropId = membOrPropIds[i];
                            String[] split = membOrPropId.split("!");

                            boolean isMember = split[1].contains(RangeF7PropertyCataEnum.Member.getIndex());
                            permDetailRecords[i] = new DimMembPermDetailRecord(mainPermRecord.getId(), entryId, IDUtils.toLong(split[0]), (byte) 0, seq, isMember, i);
                        }
                    }
                }

                // setDetailRecord sets the bit for true and clears it for false; a null value
                // leaves it unchanged.
                if (needInsertInclude) {
                    this.insertFlag = true;
                    this.setDetailRecord(permDetailRecords, DimMembPermType.DATAPERMEXTENDS, permMap.get("include"));
                }

                if (needInsertRead) {
                    this.insertFlag = true;
                    this.setDetailRecord(permDetailRecords, DimMembPermType.READ, permMap.get("read"));
                }

                if (needInsertWrite) {
                    this.insertFlag = true;

                    this.setDetailRecord(permDetailRecords, DimMembPermType.WRITE, permMap.get("write"));
                }

                if (needInsertGive) {
                    this.insertFlag = true;
                    this.setDetailRecord(permDetailRecords, DimMembPermType.GIVE, permMap.get("give"));
                }

                Map<Integer, DimMembPermDetailRecord[]> allDetailRecords = mainPermRecord.getAllDetailRecords();
                if (allDetailRecords == null) {
                    allDetailRecords = new HashMap<>(16);
                    mainPermRecord.setAllDetailRecords(allDetailRecords);
                }
                // The group is stored under the seq of its first detail; for a reused stored group
                // this is its own seq.
                allDetailRecords.put(permDetailRecords[0].getSeq(), permDetailRecords);
                seq++;
            }
        }
        if (mainPermRecord != null && this.insertFlag) {
            permList.add(mainPermRecord);
        }
    }

    /**
     * For each stored detail group of the user, builds a key of member numbers plus "!1" or
     * property long numbers plus "!2", joined by "#", and maps it to the long number per dimension
     * (properties with a trailing "!"). Positions map to dimensionList in order, so both must list
     * the same dimensions in the same order.
     */
    private Map<String, Map<String, String>> getDataMemberOrProp(Map<Long, DimMembPermRecord> permRecordMap, long userId, List<Dimension> dimensionList) {
        Map<String, Map<String, String>> dataMemberOrPropMap = new HashMap<>(16);
        if (permRecordMap != null) {
            DimMembPermRecord mainPermRecord = permRecordMap.get(userId);
            if (mainPermRecord != null) {
                Map<Integer, DimMembPermDetailRecord[]> allDetailRecords = mainPermRecord.getAllDetailRecords();
                for (Map.Entry<Integer, DimMembPermDetailRecord[]> next : allDetailRecords.entrySet()) {
                    DimMembPermDetailRecord[] value = next.getValue();
                    StringBuilder stringBuilder = new StringBuilder();

                    Map<String, String> longNumberData = new HashMap<>(dimensionList.size());
                    for (int i = 0; i < value.length; i++) {
                        DimMembPermDetailRecord record = value[i];
                        Dimension dimension = dimensionList.get(i);
                        String dimensionNumber = dimension.getNumber();
                        if (record != null) {
                            Long memberId = record.getMemberId();
                            if (record.isMember()) {
                                Member member = dimension.getMember(memberId);

                                stringBuilder.append(member.getNumber()).append("!1").append("#");
                                longNumberData.put(dimensionNumber, member.getLongNumber());
                            } else {

                                CustomPropertyValue propertyValue = this.propCache.getPropertyValue(memberId);
                                stringBuilder.append(propertyValue.getLongNumber()).append("!2").append("#");
                                //属性汇总。
                                longNumberData.put(dimensionNumber, propertyValue.getLongNumber() + "!");
                            }
                        }
                    }
                    dataMemberOrPropMap.put(stringBuilder.substring(0, stringBuilder.length() - 1), longNumberData);
                }
            }
        }
        return dataMemberOrPropMap;
    }

    /**
     * Groups the user's stored combinations by permission: for management only those with the
     * manager bit, under "true"; for member data under "read_write_give_include" of the bits, for
     * example "true_false_false_true". Values use the same keys as getDataMemberOrProp. The first
     * detail's bits stand for the group, since setDetailRecord writes the same bits to every
     * detail.
     */
    private Map<String, Set<String>> getRefPermMap(Map<Long, DimMembPermRecord> permRecordMap, long userId, String type, List<Dimension> dimensionList) {
        Map<String, Set<String>> refPermMap = new HashMap<>(16);
        if (permRecordMap != null) {
            DimMembPermRecord mainPermRecord = permRecordMap.get(userId);
            if (mainPermRecord != null) {
                Map<Integer, DimMembPermDetailRecord[]> allDetailRecords = mainPermRecord.getAllDetailRecords();
                for (Map.Entry<Integer, DimMembPermDetailRecord[]> next : allDetailRecords.entrySet()) {
                    DimMembPermDetailRecord[] value = next.getValue();
                    // Empty groups carry no bits and are skipped.
                    if (value.length == 0) {
                        continue;
                    }
                    DimMembPermDetailRecord record = value[0];

                    byte permVal = record.getPermVal();

                    // 相同权限组合
                    String permKey = "";

                    if (MANAGE.equals(type)) {
                        boolean manage = DimMembPermType.MANAGER.hasPerm(permVal);
                        if (!manage) {
                            continue;
                        }
                        permKey = "true";
                    } else {

                        boolean read = DimMembPermType.READ.hasPerm(permVal);
                        boolean write = DimMembPermType.WRITE.hasPerm(permVal);
                        boolean give = DimMembPermType.GIVE.hasPerm(permVal);
                        boolean include = DimMembPermType.DATAPERMEXTENDS.hasPerm(permVal);



                        permKey = read + "_" + write + "_" + give + "_" + include;
                    }
                    StringBuilder stringBuilder = new StringBuilder();

                    for (int i = 0; i < value.length; i++) {
                        DimMembPermDetailRecord detailRecord = value[i];
                        if (detailRecord != null) {
                            Long memberId = detailRecord.getMemberId();

                            if (detailRecord.isMember()) {


                                stringBuilder.append(dimensionList.get(i).getMember(memberId).getNumber()).append("!1").append("#");
                            } else {

                                stringBuilder.append(this.propCache.getPropertyValue(memberId).getLongNumber()).append("!2").append("#");
                            }
                        }
                    }
                    Set<String> strings = refPermMap.computeIfAbsent(permKey, v -> new HashSet<String>(16));
                    strings.add(stringBuilder.substring(0, stringBuilder.length() - 1));
                    refPermMap.put(permKey, strings);
                }
            }
        }

        return refPermMap;
    }

    /**
     * Finds another file row or stored combination with the same read, write and give values that
     * lies on the same branch, and returns its key or null. When include is set, descendants with
     * any include value are searched first; ancestors are then searched among those whose include
     * is set. Blank items count as false in the key, so read Y, write blank and give N give
     * "true_false_false".
     */
    private String validRepeatPerm(String rowKey, Map<String, Boolean> permMap, Map<String, Member> currentMemberMap, Map<String, Map<String, String>> allRowDataMap, Map<String, Set<String>> dataPermMap, Map<String, Map<String, String>> dataMemberOrPropMap, Map<String, Set<String>> permKeyMap) {
        Boolean read = permMap.get("read");
        Boolean write = permMap.get("write");
        Boolean give = permMap.get("give");
        Boolean include = permMap.get("include");
        String validChildKey = BooleanUtils.isTrue(read) + "_" + BooleanUtils.isTrue(write) + "_" + BooleanUtils.isTrue(give);
        String parentPermKey = validChildKey + "_true";

        Map<String, String> currentMap = allRowDataMap.get(rowKey);

        // 优先找下级包含本身的，后找上级
        if (BooleanUtils.isTrue(include)) {
            // The descendant search runs only when some member of the row is not a leaf.
            boolean needValidChild = false;
            for (Map.Entry<String, Member> entry : currentMemberMap.entrySet()) {
                Member value = entry.getValue();
                if (!value.isLeaf()) {
                    needValidChild = true;
                    break;
                }
            }
            if (needValidChild) {

                Set<String> fileRowKeySet = new HashSet<>(16);
                for (Map.Entry<String, Set<String>> entry : permKeyMap.entrySet()) {
                    if (entry.getKey().startsWith(validChildKey)) {

                        fileRowKeySet.addAll(entry.getValue());
                    }
                }

                // A row is never compared with itself.
                fileRowKeySet.remove(rowKey);

                String child = findAllFileRefByType(currentMap, "child", fileRowKeySet, allRowDataMap);

                if (child != null) {
                    return child;
                }

                Set<String> dataRowKeySet = new HashSet<>(16);

                for (Map.Entry<String, Set<String>> entry : dataPermMap.entrySet()) {
                    if (entry.getKey().startsWith(validChildKey)) {
                        dataRowKeySet.addAll(entry.getValue());
                    }
                }
                String dataChild = findAllDataRefByType(currentMap, "child", dataRowKeySet, dataMemberOrPropMap);

                if (dataChild != null) {

                    return dataChild;
                }
            }
        }


        Set<String> fileRowKeySet = new HashSet<>(16);
        for (Map.Entry<String, Set<String>> entry : permKeyMap.entrySet()) {
            if (entry.getKey().equals(parentPermKey)) {

                fileRowKeySet.addAll(entry.getValue());
            }
        }

        fileRowKeySet.remove(rowKey);

        String parent = findAllFileRefByType(currentMap, "parent", fileRowKeySet, allRowDataMap);

        if (parent != null) {
            return parent;
        }

        Set<String> dataRowKeySet = new HashSet<>(16);
        for (Map.Entry<String, Set<String>> entry : dataPermMap.entrySet()) {
            if (entry.getKey().equals(parentPermKey)) {

                dataRowKeySet.addAll(entry.getValue());
            }
        }
        return findAllDataRefByType(currentMap, "parent", dataRowKeySet, dataMemberOrPropMap);
    }

    /**
     * Returns the first stored combination related to the row in the given direction; when several
     * match, HashSet order decides which.
     */
    private String findAllDataRefByType(Map<String, String> currentMap, String type, Set<String> rowKeySet, Map<String, Map<String, String>> dataMemberOrPropMap) {
        for (String key : rowKeySet) {
            Map<String, String> map = dataMemberOrPropMap.get(key);
            if (validMemberOrPropRef(currentMap, map, type)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Same search over file rows; rows without long-number data are skipped.
     */
    private String findAllFileRefByType(Map<String, String> currentMap, String type, Set<String> rowKeySet, Map<String, Map<String, String>> allRowDataMap) {
        for (String rowKey : rowKeySet) {
            Map<String, String> map = allRowDataMap.get(rowKey);
            if (map != null && validMemberOrPropRef(currentMap, map, type)) {
                return rowKey;
            }
        }
        return null;
    }

    /**
     * Returns true when every dimension of the current row relates to the other in the given
     * direction and at least one is strictly deeper (child) or higher (parent). Example: current
     * {E: "R!E1", A: "R!A1"} and other {E: "R!E1!E2", A: "R!A1"} is a child, since E is deeper and
     * A is equal. Two identical rows give false.
     */
    private boolean validMemberOrPropRef(Map<String, String> currentMap, Map<String, String> map, String type) {
        boolean isAllSame = true;
        for (Map.Entry<String, String> entry : currentMap.entrySet()) {
            String key = entry.getKey();
            String currentValue = entry.getValue();
            String value = map.get(key);
            // A property, marked by a trailing "!", matches only an identical property; a member
            // against a property is no relation.
            if ((currentValue.endsWith("!") || value.endsWith("!"))) {
                if (currentValue.endsWith("!") && value.endsWith("!")) {

                    if (!currentValue.equals(value)) {
                        return false;
                    }
                    continue;
                }
                return false;
            }

            // child: the other value must start with the current one, and a following "!" marks it
            // as strictly deeper.
            if ("child".equals(type)) {

                if (!value.startsWith(currentValue)) {

                    return false;
                } else {

                    if (!value.equals(currentValue)) {
                        if (value.charAt(currentValue.length()) == '!') {
                            isAllSame = false;
                        }
                    }
                }

            } else if ("parent".equals(type)) {
                // parent: the current value must start with the other one.
                if (!currentValue.startsWith(value)) {

                    return false;
                } else {
                    if (!currentValue.equals(value)) {

                        if (currentValue.charAt(value.length()) == '!') {

                            isAllSame = false;
                        }
                    }
                }
            }
        }
        return !isAllSame;
    }

    /**
     * Classifies other combinations as "parent" or "child" of the current row: file rows from
     * allDataMemberMap, keyed by member numbers, and stored combinations, keyed by ids. Each
     * dimension is compared by long number with "!" appended, so "R!E1!" does not prefix-match
     * "R!E10!". Any unrelated dimension disqualifies a combination. The keys set keeps a
     * combination from being classified twice.
     */
    private Map<String, Set<String>> getCurrentRefRowMap(Map<String, Map<String, Member>> allDataMemberMap, Map<String, Member> currentMemberMap, Map<String, DimMembPermDetailRecord[]> refDetailRecordMap, String memberKey) {

        Map<String, Set<String>> refMap = new HashMap<>(16);
        Set<String> keys = Sets.newHashSetWithExpectedSize(1024);
        String[] dimensionSplit = dimPermGroupNumber.split(DIMENSION_SPLIT);
        for (Map.Entry<String, Map<String, Member>> rowEntry : allDataMemberMap.entrySet()) {

            String key = rowEntry.getKey();

            if (memberKey.equals(key)) {

                continue;
            }

            Map<String, Member> value = rowEntry.getValue();

            Boolean isChild = null;

            Boolean isParent = null;


            for (Map.Entry<String, Member> memberEntry : value.entrySet()) {

                String dimension = memberEntry.getKey();

                Member rowMember = memberEntry.getValue();
                Member member = currentMemberMap.get(dimension);

                String longNumber = rowMember.getLongNumber();
                String currentLongNumber = member.getLongNumber();
                if ((currentLongNumber + "!").startsWith(longNumber + "!") || (longNumber + "!").startsWith(currentLongNumber + "!")) {

                    if (currentLongNumber.equals(longNumber)) {
                        continue;
                    }

                    // The direction is fixed by the first differing dimension; later ones only
                    // need to be related.
                    if ((currentLongNumber + "!").startsWith(longNumber + "!") && isParent == null && isChild == null) {

                        isParent = true;
                    } else if ((longNumber + "!").startsWith(currentLongNumber + "!") && isParent == null && isChild == null) {

                        isChild = true;
                    }
                } else {
                    isChild = false;
                    isParent = false;
                    break;
                }

            }

            if (isParent != null && isParent) {

                Set<String> parent = refMap.computeIfAbsent("parent", v -> new HashSet<>(16));
                parent.add(key);
                keys.add(key);
                refMap.put("parent", parent);

            }
            if (isChild != null && isChild) {

                Set<String> child = refMap.computeIfAbsent("child", v -> new HashSet<>(16));
                child.add(key);
                keys.add(key);
                refMap.put("child", child);

            }
        }

        // Stored keys are resolved by position against the group order. Unlike the file-row loop,
        // equal long numbers are not skipped, so an equal first dimension marks the combination as
        // a parent.
        for (Map.Entry<String, DimMembPermDetailRecord[]> recordEntry : refDetailRecordMap.entrySet()) {

            String key = recordEntry.getKey();

            if (keys.contains(key)) {
                continue;
            }

            String[] memberSplit = key.split("#");

            Boolean isChild = null;


            Boolean isParent = null;


            for (int i = 0; i < memberSplit.length; ++i) {

                // A "!2" part is a property and ends the comparison, leaving the direction found
                // so far.
                if (memberSplit[i].endsWith("!2")) {
                    break;
                }

                String memberId = memberSplit[i].replace("!1", "");

                Member member = this.getMemberById(dimensionSplit[i], Long.parseLong(memberId));
                Member currentMember = currentMemberMap.get(dimensionSplit[i]);

                String longNumber = member.getLongNumber();
                String currentLongNumber = currentMember.getLongNumber();

                if ((currentLongNumber + "!").startsWith(longNumber + "!") || (longNumber + "!").startsWith(currentLongNumber + "!")) {

                    if ((currentLongNumber + "!").startsWith(longNumber + "!") && isParent == null && isChild == null) {

                        isParent = true;
                    } else if ((longNumber + "!").startsWith(currentLongNumber + "!") && isParent == null && isChild == null) {

                        isChild = true;
                    }
                } else {
                    isChild = false;
                    isParent = false;
                    break;
                }
            }

            if (isParent != null && isParent) {

                Set<String> parent = refMap.computeIfAbsent("parent", v -> new HashSet<>(16));
                parent.add(key);
                keys.add(key);
                refMap.put("parent", parent);

            }
            if (isChild != null && isChild) {

                Set<String> child = refMap.computeIfAbsent("child", v -> new HashSet<>(16));
                child.add(key);

                keys.add(key);
                refMap.put("child", child);

            }
        }
        return refMap;
    }

    /**
     * Indexes the user's stored detail groups by "id!index" parts joined by "#", the same format
     * doValidManagePerm and doValidMemberPerm build, so a row can find and update its stored
     * group. Values are the arrays held in the record's detail map.
     */
    private Map<String, DimMembPermDetailRecord[]> getRefDetailRecordMap(Map<Long, DimMembPermRecord> permRecordMap, Long userId, List<Dimension> dimensionList) {
        Map<String, DimMembPermDetailRecord[]> refDetailRecordMap = new HashMap<>(16);
        if (permRecordMap != null) {

            DimMembPermRecord mainPermRecord = permRecordMap.get(userId);
            if (mainPermRecord != null) {

                Map<Integer, DimMembPermDetailRecord[]> allDetailRecords = mainPermRecord.getAllDetailRecords();
                for (Map.Entry<Integer, DimMembPermDetailRecord[]> next : allDetailRecords.entrySet()) {

                    DimMembPermDetailRecord[] value = next.getValue();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (DimMembPermDetailRecord dimMembPermDetailRecord : value) {
                        if (dimMembPermDetailRecord != null) {
                            stringBuilder.append(dimMembPermDetailRecord.getMemberId()).append("!").append(dimMembPermDetailRecord.isMember() ? RangeF7PropertyCataEnum.Member.getIndex() : RangeF7PropertyCataEnum.Property.getIndex()).append("#");
                        }
                    }
                    refDetailRecordMap.put(stringBuilder.substring(0, stringBuilder.length() - 1), value);
                }
            }
        }
        return refDetailRecordMap;
    }

    /**
     * Fills the Account maps by number and by id: for member imports with the members of every
     * dataset of the current business model, and otherwise with all Account members. Entries are
     * added to existing ones; click clears the maps per file.
     */
    private void initAccountMemberMap() {
        Set<Member> memberSet = new HashSet<>(16);
        Dimension dimension = this.modelCacheHelper.getDimension(SysDimensionEnum.Account.getNumber());
        String formType = this.getPageCache().get("formType");
        if (MEMBER.equals(formType)) {
            List<Long> datasetIds = DatasetServiceHelper.getInstance().getDataSetIdByBizModelId(getBizModel());
            for (Long datasetId : datasetIds) {

                memberSet.addAll(dimension.getAllMembersByDataSetId(datasetId));
            }
        } else {
            memberSet.addAll(dimension.getAllMembers());
        }
        for (Member member : memberSet) {

            this.accountMemberMap.put(member.getNumber(), member);
            this.accountIdMemberMap.put(member.getId(), member);
        }
    }

    /**
     * Applies one permission item to every detail of a group: Boolean.TRUE ORs the item's bit in,
     * Boolean.FALSE ANDs it out, and null leaves the value. With read bit r and write bit w,
     * applying read Y and then write N to permVal 0 gives r.
     */
    private void setDetailRecord(DimMembPermDetailRecord[] records, DimMembPermType dimMembPermType, Boolean insertValue) {
        for (DimMembPermDetailRecord record : records) {
            if (record != null) {
                byte permVal = record.getPermVal();
                if (Boolean.TRUE.equals(insertValue)) {
                    record.setPermVal((byte) (permVal | dimMembPermType.getDivNum()));
                } else if (Boolean.FALSE.equals(insertValue)) {
                    record.setPermVal((byte) (permVal & (~dimMembPermType.getDivNum())));
                }
            }
        }
    }

    /**
     * Rejects a row that would end up with write but without read. Blank or OTHER cells fall back
     * to the stored value for memberStr, which is null when nothing is stored. Example: read N
     * with write Y fails, while read blank with a stored read and write Y passes.
     */
    private boolean validReadWriteLogic(XSSFRow row, Map<String, DimMembPermDetailRecord[]> refDetailRecordMap, String memberStr) {
        XSSFCell readCell = this.fileImportUtils.getCell(row, dimPermGroupSize == 0 ? 8 : 4 + (dimPermGroupSize * 4));
        XSSFCell writeCell = this.fileImportUtils.getCell(row, dimPermGroupSize == 0 ? 9 : 5 + (dimPermGroupSize * 4));

        String readStr = this.getStringCellValue(readCell);
        String writeStr = this.getStringCellValue(writeCell);
        Boolean read;

        if (StringUtils.isNotEmpty(readStr) && !StringUtils.equals(OTHER, readStr)) {
            read = Boolean.parseBoolean(readStr);
        } else {
            read = this.getPermFromDatabase(memberStr, refDetailRecordMap, DimMembPermType.READ);
        }

        Boolean write;
        if (StringUtils.isNotEmpty(writeStr) && !StringUtils.equals(OTHER, writeStr)) {
            write = Boolean.parseBoolean(writeStr);
        } else {
            write = this.getPermFromDatabase(memberStr, refDetailRecordMap, DimMembPermType.WRITE);
        }

        // Only the pair write true with read not true fails; a null read counts as not true.
        if (Boolean.TRUE.equals(write) && !Boolean.TRUE.equals(read)) {
            String errorMsg = ResManager.loadResFormat("设置数据写入权限必须设置数据读取权限，该条数据已跳过处理", "DimMembPermImportPlugin_18", "epm-eb-formplugin", new Object[0]);
            this.putErrorMsg(row, errorMsg);
            return false;
        }
        return true;
    }

    /**
     * Returns whether the stored group for memberStr has the item, taken from its first detail, or
     * null when no group is stored.
     */
    private Boolean getPermFromDatabase(String memberStr, Map<String, DimMembPermDetailRecord[]> refDetailRecordMap, DimMembPermType type) {
        if (refDetailRecordMap != null) {
            DimMembPermDetailRecord[] permDetailRecords = refDetailRecordMap.get(memberStr);
            if (permDetailRecords != null) {
                byte permVal = permDetailRecords[0].getPermVal();
                return type.hasPerm(permVal);
            }
        }
        return null;
    }

    /**
     * Account members come from accountMemberMap, so they resolve only if initAccountMemberMap ran
     * for this file; other dimensions use the model cache. With canNull false a missing member
     * throws a KDBizException.
     */
    private Member getMember(String dimensionStr, String membOrPropNum, boolean canNull) {
        Dimension dimension = this.modelCacheHelper.getDimension(dimensionStr);
        Member member;
        if (SysDimensionEnum.Account.getNumber().equals(dimensionStr)) {

            member = this.accountMemberMap.get(membOrPropNum);
        } else {

            member = dimension.getMember(membOrPropNum);
        }
        // The exception message carries the dimension and member number.
        if (member == null && !canNull) {
            throw new KDBizException(ResManager.loadResFormat("维度%1成员%2为空或者不存在", "DimMembPermImportPlugin_35", "epm-eb-formplugin", new Object[]{dimensionStr, membOrPropNum}));
        }
        return member;
    }

    /**
     * Id-based counterpart of getMember without the throw; returns null when nothing matches.
     */
    private Member getMemberById(String dimensionStr, Long memberId) {
        Dimension dimension = this.modelCacheHelper.getDimension(dimensionStr);
        Member member;
        if (SysDimensionEnum.Account.getNumber().equals(dimensionStr)) {

            member = this.accountIdMemberMap.get(memberId);
        } else {

            member = dimension.getMember(memberId);
        }
        return member;
    }

    /**
     * Normalizes Y/N cells case-insensitively to "true"/"false", blank to null, and any other text
     * to OTHER. A cell holding "true" or "yes" therefore reads as OTHER and is reported as
     * misconfigured.
     */
    private String getStringCellValue(XSSFCell cell) {
        String stringCellValue = this.fileImportUtils.getCellStringValue(cell);
        if ("Y".equalsIgnoreCase(stringCellValue)) {

            return "true";
        } else if ("N".equalsIgnoreCase(stringCellValue)) {

            return "false";
        } else if (StringUtils.isEmpty(stringCellValue)) {

            return null;
        } else {

            return OTHER;
        }
    }

    /**
     * Tells the parent that part of the import succeeded when the page cache's insertFlag is
     * "true". click sets that entry from the accumulated inserted flag after each file.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {

        String insertFlag = this.getPageCache().get("insertFlag");

        if ("true".equals(insertFlag)) {

            this.getView().returnDataToParent(ResManager.loadKDString("部分导入成功", "DimMembPermImportPlugin_27", "epm-eb-formplugin", new Object[0]));
        }
    }

    /**
     * Comma-separated dimension numbers, written by validDimension only after all single-dimension
     * checks passed.
     */
    private String getDimPermNumber() {
        return this.getPageCache().get("dimPermNumber");
    }
}
