/*
 * Runs a dialog that imports warning-recipient mappings from an uploaded Excel workbook and hands
 * them back to the parent form. Upload and remove events keep the attachment URLs as a JSON list
 * in the page cache under "file_url". The OK button reads that list and opens each workbook. It
 * checks the header row, reads the data rows and drops blank ones. It then looks up all
 * organisation numbers in the model cache and all person numbers in bos_user in one batch each,
 * and validates every row. Valid rows become pojos returned to the parent view, and failed rows
 * are offered back as an error workbook download.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.pojo.ControlWarningRecipientMappingPojo;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.UploadUtil;
import kd.epm.eb.common.utils.excel.BgExcelReader;
import kd.epm.eb.common.utils.excel.BgExcelWriter;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.formplugin.AbstractFormPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jetbrains.annotations.NotNull;

/**
 * description:预警接收人 引入
 *
 */
public class ControlWarningRecipientMappingImportPlugin extends AbstractFormPlugin implements UploadListener {

	/**
	 * Shared logger; downloadTemplate writes read and close failures to it.
	 */
	protected static Log log = LogFactory.getLog(ControlWarningRecipientMappingImportPlugin.class);
	/**
	 * Control keys handled in click; registerListener adds click listeners for both.
	 */
	private static final String BTN_OK = "btnok";
	private static final String BTN_DOWNLOAD = "btndownload";

	/**
	 * Localized "enabled" label; getObjList compares the status column against it, ignoring case,
	 * to set the pojo status.
	 */
	private static String getEnableCn(){return ResManager.loadKDString("启用", "ControlWarningRecipientMappingImportPlugin_16", "epm-eb-formplugin");}

	/**
	 * Wires both buttons to click, and registers this plugin as the attachment panel's upload
	 * listener so upload and afterRemove keep the page cache current.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(BTN_OK,BTN_DOWNLOAD);
		AttachmentPanel attach=this.getControl("attachmentpanelap");
		attach.addUploadListener(this);
	}

	/**
	 * Hides the "newandcover" control and sets the attachment panel's maxatmcount metadata to 1.
	 */
	@Override
	public void afterCreateNewData(EventObject e){
		this.getView().setVisible(false, "newandcover");
		Map<String, Object> dataMap = new HashMap<>(16);
		dataMap.put("maxatmcount", 1);
		this.getView().updateControlMetadata("attachmentpanelap", dataMap);
	}

	/**
	 * Routes by control key; any other key is ignored.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key=((Control) evt.getSource()).getKey();
		switch (key){
			case BTN_OK:
				importData();
				break;
			case BTN_DOWNLOAD:
				downloadTemplate();
				break;
			default:
				break;
		}
	}


	/**
	 * Throws only for a non-empty message, so the empty string returned by checkFileFormat on
	 * success lets the import continue.
	 */
	private void returnExceptionMessage(String message){
		if (StringUtils.isNotEmpty(message)) {
			throw new KDBizException(message);
		}
	}

	/**
	 * Reads every cached attachment, validates each header, and collects data rows from all
	 * workbooks into one list before validation. It fails early if nothing was uploaded.
	 */
	private void importData(){
		String fileUrl = this.getPageCache().get("file_url");
		if (StringUtils.isBlank(fileUrl)) {
			throw new KDBizException(
					ResManager.loadKDString("请先上传附件。", "ControlWarningRecipientMappingImportPlugin_2", "epm-eb-formplugin"));
		}
		List<InputStream> inputStreams = UploadUtil.getFileInputStreams(fileUrl);
		List<XSSFWorkbook> uploadBooks = this.getXssfWorkbooks(inputStreams);
		List<List<String>> dataList = new ArrayList<>(16);
		try {
			// Header check runs before any data is read, so a workbook with a bad header stops the
			// whole import.
			String message = this.checkFileFormat(uploadBooks);

			this.returnExceptionMessage(message);

			for (XSSFWorkbook workbook : uploadBooks) {
				BgExcelReader excelReader = BgExcelReader.getInstance().readByWorkbook(workbook);
				List<List<String>>  datas = excelReader.read(2, 0, 4);
				dataList.addAll(datas);
			}
		} finally {
			// Workbooks are closed in finally even when the header check throws, because the rows
			// have already been copied into dataList as strings.
			uploadBooks.forEach(IOUtils::closeQuietly);
		}

		// Drops rows whose cells are all empty, such as formatted but unfilled template lines. The
		// rows ["", "", "", "", ""] and ["", "ORG1", "", "", ""] show the rule: the first is
		// removed and the second kept for validation.
		if(CollectionUtils.isNotEmpty(dataList)) {
			dataList.removeIf(e -> {
				for (String str : e)
					if (kd.epm.eb.common.utils.StringUtils.isNotEmpty(str)) return false;
				return true;
			});
		}
		if (CollectionUtils.isEmpty(dataList)) {
			this.returnExceptionMessage(
					ResManager.loadKDString("导入数据不能为空","ControlWarningRecipientMappingImportPlugin_10","epm-eb-formplugin"));
		}

		this.handleExcelDataList(dataList);
	}

	/**
	 * Each stage reads the previous one's output. The number sets drive both lookups, and the
	 * lookup maps drive both validation and pojo building. Valid rows are returned to the parent
	 * even when some rows failed; the parent is then shown a tip, and the dialog closes.
	 */
	private void handleExcelDataList(List<List<String>> dataList) {
		Map<String, Set<String>> numberMap = getOrgAndPersonNumberMap(dataList);
		Map<String, Member> orgMemberMap = getOrgMemberMap(numberMap);
		Map<String, DynamicObject> personMap = getPersonMap(numberMap);
		List<List<String>> errList = new ArrayList<>(16);
		List<List<String>> successList = checkExcelDataList(dataList, orgMemberMap, personMap, errList);

		List<ControlWarningRecipientMappingPojo> objList = getObjList(orgMemberMap, personMap, successList);

		this.getView().returnDataToParent(objList);
		if(errList.size()>0){
			this.getView().getParentView().showTipNotification(
					ResManager.loadKDString("导入数据存在错误，请查看详情。","ControlWarningRecipientMappingImportPlugin_15","epm-eb-formplugin"));
		}
		this.getView().close();
	}

	/**
	 * Builds one pojo per validated row from column 1 (org number), column 3 (comma-separated
	 * person numbers) and column 4 (status). Every pojo gets the "bgorgview" parameter and the org
	 * type "epm_entitymembertree".
	 */
	@NotNull
	private List<ControlWarningRecipientMappingPojo> getObjList(Map<String, Member> orgMemberMap, Map<String, DynamicObject> personMap, List<List<String>> successList) {
		List<ControlWarningRecipientMappingPojo> objList = new ArrayList<>(successList.size());

		Long orgView = IDUtils.toLong(this.getView().getFormShowParameter().getCustomParam("bgorgview"));
		for (List<String> row : successList) {
			ControlWarningRecipientMappingPojo mapObj = new ControlWarningRecipientMappingPojo();
			String orgNumber = row.get(1);

			// The org id is set only when the number resolved in orgMemberMap; otherwise the
			// pojo's org is left unset.
			if(StringUtils.isNotBlank(orgNumber) && orgMemberMap.get(orgNumber) != null){
				mapObj.setOrg(orgMemberMap.get(orgNumber).getId());
			}

			String personNumber = row.get(3);
			// Person numbers that did not resolve are skipped, so "U1,U9" with only U1 known
			// yields a one-element id list.
			if(StringUtils.isNotBlank(personNumber)){
				String[] personNumbers = personNumber.split(",");
				if(personNumbers != null){
					List<Long> personIds = new ArrayList<>(personNumbers.length);
					for (String number : personNumbers) {
						if(personMap.get(number) != null) {
							personIds.add(personMap.get(number).getLong("id"));
						}
					}
					mapObj.setPersons(personIds);
				}
			}

			String status = row.get(4);
			// A blank status leaves the pojo's status unset; any non-blank value other than the
			// enabled label sets false.
			if(StringUtils.isNotBlank(status)){
				mapObj.setStatus(status.equalsIgnoreCase(getEnableCn()));
			}
			mapObj.setBgOrgView(orgView);
			mapObj.setOrgTypeItem("epm_entitymembertree");
			objList.add(mapObj);
		}
		return objList;
	}

	/**
	 * Validates each row and splits dataList into the returned success list and the caller's
	 * errList. A failing row gets its joined error messages appended as an extra trailing cell, so
	 * the error workbook shows them beside the original columns.
	 */
	@NotNull
	private List<List<String>> checkExcelDataList(List<List<String>> dataList, Map<String, Member> orgMemberMap, Map<String, DynamicObject> personMap, List<List<String>> errList) {
		boolean hasErr = Boolean.FALSE;
		List<List<String>> successList = new ArrayList<>(16);
		for(int i = 0; i < dataList.size(); i++){
			List<String> errMsgList = new ArrayList<>(16);
			List<String> row = dataList.get(i);

			String orgNumber = row.get(1);
			String personNumber = row.get(3);

			if(StringUtils.isBlank(orgNumber)){
				errMsgList.add(ResManager.loadKDString("组织编码不能为空","ControlWarningRecipientMappingImportPlugin_18","epm-eb-formplugin"));
			}

			if(StringUtils.isBlank(personNumber)){
				errMsgList.add(ResManager.loadKDString("人员工号不能为空","ControlWarningRecipientMappingImportPlugin_19","epm-eb-formplugin"));
			}

			// Org numbers are not split into several orgs. "A,B" is rejected as more than one org
			// per row, and a single number must not be the root "Entity" and must exist in
			// orgMemberMap.
			if(StringUtils.isNotBlank(orgNumber)){
				String[] orgNumbers = orgNumber.split(",");
				if(orgNumbers != null && orgNumbers.length > 1){
					errMsgList.add(ResManager.loadKDString("同一行只能填写一个组织","ControlWarningRecipientMappingImportPlugin_21","epm-eb-formplugin"));
				}else {
					if(("Entity").equals(orgNumber)){
						errMsgList.add(ResManager.loadKDString("组织根节点Entity不能引入","ControlWarningRecipientMappingImportPlugin_20","epm-eb-formplugin"));
					}
					if(!orgMemberMap.containsKey(orgNumber)){
						errMsgList.add(ResManager.loadResFormat("组织%1不存在", "ControlWarningRecipientMappingImportPlugin_11","epm-eb-formplugin",orgNumber));
					}
					// Compares this row with every other row. Each other row with the same column
					// 1 adds another "duplicate org" message, so both rows of a duplicate pair
					// fail. Rows checked earlier may already carry an appended message cell, but
					// the column 1 equality still decides the match.
					for(int j = 0; j < dataList.size(); j++){
						if (i != j){
							List<String> otherRow = dataList.get(j);
							boolean disjoint = Collections.disjoint(row, otherRow);
							if (!disjoint && row.get(1).equals(otherRow.get(1))){
								errMsgList.add(ResManager.loadKDString("存在组织重复的行","ControlWarningRecipientMappingImportPlugin_12","epm-eb-formplugin"));
							}
						}
					}
				}

			}

			// Each comma-separated token is looked up as-is, without trimming, so "U1, U2" looks
			// up " U2" and reports it as missing.
			if(StringUtils.isNotBlank(personNumber)) {
				String[] personNumbers = personNumber.split(",");
				if(personNumbers != null && personNumbers.length > 0) {
					for (String number : personNumbers) {
						if (!personMap.containsKey(number)) {
							errMsgList.add(ResManager.loadResFormat("人员%1不存在", "ControlWarningRecipientMappingImportPlugin_14", "epm-eb-formplugin", number));
						}
					}
				}else {
					errMsgList.add(ResManager.loadKDString("人员工号不能为空","ControlWarningRecipientMappingImportPlugin_19","epm-eb-formplugin"));
				}
			}

			if(!errMsgList.isEmpty()){
				hasErr = Boolean.TRUE;
				row.add(String.join(",", errMsgList));
				errList.add(row);
			}else {
				successList.add(row);
			}
		}

		// The error workbook download is queued here, before the parent is notified and the dialog
		// closes.
		if(hasErr){
			downloadImportErrorExcel(errList);
		}
		return successList;
	}

	@NotNull
	private Map<String, DynamicObject> getPersonMap(Map<String, Set<String>> numberMap) {
		Map<String, DynamicObject> personMap = new HashMap<>(16);
		Set<String> personSet = numberMap.get("person");
		if(CollectionUtils.isEmpty(personSet)){
			return personMap;
		}
		QFBuilder builder = new QFBuilder();
		builder.add(new QFilter("number", "in", personSet));
		DynamicObjectCollection bosUser = QueryServiceHelper.query("bos_user","id,number,name",builder.toArrays());
		if(bosUser != null && !bosUser.isEmpty()){
			personMap = bosUser.stream().collect(Collectors.toMap(e -> e.getString("number"), e -> e,(o1, o2) -> o2));
		}
		return personMap;
	}

	@NotNull
	private Map<String, Member> getOrgMemberMap(Map<String, Set<String>> numberMap) {
		Map<String, Member> orgMemberMap = new HashMap<>(16);
		Set<String> orgSet = numberMap.get("org");
		if(CollectionUtils.isEmpty(orgSet)){
			return orgMemberMap;
		}
		Long modelId = IDUtils.toLong(this.getView().getFormShowParameter().getCustomParam("model"));
		Long orgView = IDUtils.toLong(this.getView().getFormShowParameter().getCustomParam("bgorgview"));
		IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);

		orgMemberMap = modelCacheHelper.getMembers(
						modelCacheHelper.getDimension(SysDimensionEnum.Entity.getNumber()), orgView, orgSet)
				.stream().collect(Collectors.toMap(BaseCache::getNumber, e -> e, (o1, o2) -> o2));

		return orgMemberMap;
	}

	@NotNull
	private Map<String, Set<String>> getOrgAndPersonNumberMap(List<List<String>> dataList) {
		Map<String, Set<String>> numberMap = new HashMap<>(16);
		for(int i = 0; i < dataList.size(); i++){
			List<String> row = dataList.get(i);

			String orgNumber = row.get(1);
			if(StringUtils.isNotBlank(orgNumber)){
				Set<String> numberSet = numberMap.computeIfAbsent("org", k -> new HashSet<>(16));
				numberSet.add(orgNumber);
			}

			String personNumber = row.get(3);
			if(StringUtils.isNotBlank(personNumber)){
				String[] personNumbers = personNumber.split(",");
				if(personNumbers != null){
					for (String number : personNumbers) {
						if(StringUtils.isNotBlank(number)) {
							Set<String> numberSet = numberMap.computeIfAbsent("person", k -> new HashSet<>(16));
							numberSet.add(number);
						}
					}
				}
			}
		}
		return numberMap;
	}

	/**
	 * Opens one workbook per stream. If any stream fails to parse, the workbooks already opened
	 * are closed and a format error is thrown; the input streams are closed in every case.
	 */
	protected List<XSSFWorkbook> getXssfWorkbooks(List<InputStream> inputStreams){
		List<XSSFWorkbook> xssfWorkbooks = new ArrayList<XSSFWorkbook>();
		try{
			for (InputStream inputStream : inputStreams) {
				XSSFWorkbook xssfWorkbook = new XSSFWorkbook(inputStream);
				xssfWorkbooks.add(xssfWorkbook);
			}
		}catch (Exception e){
			xssfWorkbooks.forEach(IOUtils::closeQuietly);
			throw new KDBizException(
					ResManager.loadKDString("上传的文件包含格式不正确文件，请下载正确格式的模板。", "ControlWarningRecipientMappingImportPlugin_3", "epm-eb-formplugin"));
		}finally {
			inputStreams.forEach(IOUtils::closeQuietly);
		}
		return xssfWorkbooks;
	}

	/**
	 * Checks each workbook's first sheet, using its second row (index 1) as the header. Each cell
	 * is trimmed and compared with the expected header for that column. Any exception, such as a
	 * missing cell, is reported as a wrong-format file. Returns the first error found, or an empty
	 * string when all workbooks match.
	 */
	private String checkFileFormat(List<XSSFWorkbook> uploadBooks) {
		for (XSSFWorkbook uploadBook : uploadBooks) {
			try {
				XSSFSheet uploadSheet = uploadBook.getSheetAt(0);

				XSSFRow headerRow = uploadSheet.getRow(1);
				if (headerRow == null){
					return ResManager.loadKDString("上传的文件没有获取到表头信息，请下载正确格式的模板。", "ControlWarningRecipientMappingImportPlugin_4", "epm-eb-formplugin");
				}

				Map<String, Header> sheetHeaderMap = getHeaderData();
				Iterator iterator = sheetHeaderMap.entrySet().iterator();

				int colNum;
				Map.Entry<String, Header> entry;
				while(true) {
					if (!iterator.hasNext()) {
						break;
					}

					entry = (Map.Entry)iterator.next();
					colNum = Integer.parseInt(entry.getKey());
					if (!headerRow.getCell(colNum).getStringCellValue().trim().equals(entry.getValue().getHeader())) {
						return ResManager.loadKDString("上传的文件包含格式不正确文件，请下载正确格式的模板。", "ControlWarningRecipientMappingImportPlugin_3", "epm-eb-formplugin");
					}
				}
			}catch (Exception e){
				return ResManager.loadKDString("上传的文件包含格式不正确文件，请下载正确格式的模板。", "ControlWarningRecipientMappingImportPlugin_3", "epm-eb-formplugin");
			}
		}

		return "";
	}

	/**
	 * Keys are column indexes as strings, parsed by checkFileFormat. LinkedHashMap keeps order 0
	 * to 4, so the left-most mismatching column is the one detected. Starred headers mark the
	 * columns checkExcelDataList requires.
	 */
	protected Map<String, Header> getHeaderData() {
		Map<String, Header> headerMap = new LinkedHashMap<String, Header>(16);
		Header headerOrgName = new Header();
		headerOrgName.setHeader(ResManager.loadKDString("组织名称", "ControlWarningRecipientMappingImportPlugin_5", "epm-eb-formplugin"));
		Header headerOrgNumber = new Header();
		headerOrgNumber.setHeader(ResManager.loadKDString("组织编码*", "ControlWarningRecipientMappingImportPlugin_6", "epm-eb-formplugin"));
		Header headerPersonName = new Header();
		headerPersonName.setHeader(ResManager.loadKDString("人员名称", "ControlWarningRecipientMappingImportPlugin_7", "epm-eb-formplugin"));
		Header headerPersonNumber = new Header();
		headerPersonNumber.setHeader(ResManager.loadKDString("人员工号*（可多选用逗号分隔）", "ControlWarningRecipientMappingImportPlugin_8", "epm-eb-formplugin"));
		Header headerStatus = new Header();
		headerStatus.setHeader(ResManager.loadKDString("状态", "ControlWarningRecipientMappingImportPlugin_9", "epm-eb-formplugin"));

		headerMap.put("0", headerOrgName);
		headerMap.put("1", headerOrgNumber);
		headerMap.put("2", headerPersonName);
		headerMap.put("3", headerPersonNumber);
		headerMap.put("4", headerStatus);
		return headerMap;
	}

	/**
	 * 导出错误excel
	 */
	private void downloadImportErrorExcel(List<List<String>> errList) {
		String fileName = ResManager.loadKDString("接收人映射导入出错详情.xlsx", "ControlWarningRecipientMappingImportPlugin_13","epm-eb-formplugin");
		String tempPath = "controlwarning/controlwarningrecipientmapping.xlsx";
		BgExcelWriter excelWriter = BgExcelWriter.getInstance().readTemplateByClasspath(tempPath);
		excelWriter.setStarPosition(2, 0);
		for (List<String> row : errList) {
			excelWriter.createRow(row);
		}
		String url = excelWriter.getDownloadUrl(fileName);
		this.getView().getService(IClientViewProxy.class).addAction("download",url);
	}

	/**
	 * Serves the bundled template under a name suffixed with today's date in yyyyMMdd form, for
	 * example "_20240101.xlsx". Any failure while reading or caching it is logged and rethrown as
	 * a missing-template error.
	 */
	private void downloadTemplate(){
		String tempPath = "controlwarning/controlwarningrecipientmapping.xlsx";
		String fileName = ResManager.loadResFormat("接收人映射清单_%1.xlsx","ControlWarningRecipientMappingImportPlugin_0" ,"epm-eb-formplugin",DateFormatUtils.format(new Date(), "yyyyMMdd"));
		java.io.InputStream inputStream = null;
		try
		{
			inputStream = this.getClass().getClassLoader().getResourceAsStream(tempPath);
			String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName,inputStream,10000);
			this.getView().getService(IClientViewProxy.class).addAction("download",url);
		}
		catch (Exception e)
		{
			log.error(e.getMessage());
			throw new KDBizException(
					ResManager.loadKDString("读取的模板不存在，请检查","ControlWarningRecipientMappingImportPlugin_1","epm-eb-formplugin"));
		}
		finally
		{
			// The stream is closed separately. A close failure is only logged, so it cannot hide a
			// download URL that was already sent.
			if(inputStream != null)
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					log.error(e.getMessage());
				}
		}
	}

	/**
	 * Appends the URL of each uploaded file to the cached JSON list, creating the list on the
	 * first upload, so importData sees every attachment currently on the panel.
	 */
	@Override
	public void upload(UploadEvent evt) {
		UploadListener.super.upload(evt);
		String fileUrl = this.getPageCache().get("file_url");
		List<String> urls = null;
		if (fileUrl == null) {
			urls = new ArrayList<>(10);
		} else {
			urls = (List<String>) SerializationUtils.fromJsonString(fileUrl, List.class);
		}
		for (Object url : evt.getUrls()) {
			urls.add((String)((Map)url).get("url"));
		}
		this.getPageCache().put("file_url", SerializationUtils.toJsonString(urls));
	}

	/**
	 * Removes the URLs of deleted attachments from the cached list. It does nothing if nothing was
	 * ever uploaded, and the remaining list is written back even when it becomes empty.
	 */
	@Override
	public void afterRemove(UploadEvent evt) {
		String fileUrl = this.getPageCache().get("file_url");
		if (fileUrl == null) {
			return;
		}
		List<String> urls = (List<String>) SerializationUtils.fromJsonString(fileUrl, List.class);
		Object[] objects = evt.getUrls();
		for (Object object : objects) {
			String url = (String) ((Map) object).get("url");
			urls.remove(url);
		}
		this.getPageCache().put("file_url", SerializationUtils.toJsonString(urls));
	}
}
