/*
 * Dialog plugin that imports task decompositions from uploaded workbooks. The upload and
 * afterRemove handlers keep a JSON list of file URLs in the page cache under "file_url". OK reads
 * every file's rows, drops blank rows and checks each row against the parent decomposition's org
 * view and task. It then builds saved-status decomposition records for the listed subordinate
 * orgs. Records are saved only when no row has an error; otherwise the parent gets every error
 * joined by "；". The dialog closes in both cases, and the template button downloads the classpath
 * template.
 */
package kd.epm.eb.formplugin.task.importAndExport;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.task.TaskDecomposeStatus;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.UploadUtil;
import kd.epm.eb.common.utils.excel.BgExcelReader;
import kd.epm.eb.common.utils.excel.BgExcelWriter;
import kd.epm.eb.formplugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 任务分解引入：按引出模板的格式（第4行起：组织编码、组织名称、执行人工号、执行人名称、负责人工号、负责人名称）
 * 把下级组织的分解暂存到待分解任务下
 */
public class TaskDecomposeImport extends AbstractFormPlugin implements UploadListener {

    private static final String DECOMPOSE_ENTITY = "eb_taskdecompose_entity";

    /**
     * Classpath location of the template offered by the download button.
     */
    private static final String TEMPLATE = "datacollection/taskdecompose_export.xlsx";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btnok", "btndownload");
        // Upload and remove events from the attachment panel go to upload and afterRemove, which
        // maintain the cached URL list.
        AttachmentPanel attach = getControl("attachmentpanelap");
        attach.addUploadListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            importData();
        } else if ("btndownload".equals(key)) {
            // Builds a download URL from the classpath template under the localized file name; the
            // client action then starts the download.
            String url = BgExcelWriter.getInstance().readTemplateByClasspath(TEMPLATE).getDownloadUrl(
                    ResManager.loadKDString("任务分解引入模板.xlsx", "TaskDecomposeImport_0", "epm-eb-formplugin"));
            getView().getService(IClientViewProxy.class).addAction("download", url);
        }
    }

    private void importData() {
        String fileUrl = getPageCache().get("file_url");
        List<String> urls = fileUrl == null ? new ArrayList<>(0) : SerializationUtils.fromJsonString(fileUrl, List.class);
        if (urls.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("请先上传附件。", "TaskDecomposeImport_1", "epm-eb-formplugin"));
        }
        List<List<String>> rows = new ArrayList<>(16);
        // Rows of all uploaded files are concatenated in list order; read(3, 0, 5) follows the
        // class comment's layout of six columns from row 4. An IOException is rethrown unchecked.
        for (InputStream in : UploadUtil.getFileInputStreams(fileUrl)) {
            try (XSSFWorkbook workbook = new XSSFWorkbook(in)) {
                rows.addAll(BgExcelReader.getInstance().readByWorkbook(workbook).read(3, 0, 5));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // A row whose every cell is empty is dropped; when every row is dropped, the import fails.
        rows.removeIf(row -> row.stream().allMatch(StringUtils::isEmpty));
        if (rows.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("导入数据不能为空。", "TaskDecomposeImport_2", "epm-eb-formplugin"));
        }
        List<String> errors = new ArrayList<>(16);
        List<DynamicObject> saves = buildDecomposes(rows, errors);
        // All or nothing: any row error means no record is saved.
        if (errors.isEmpty()) {
            SaveServiceHelper.save(saves.toArray(new DynamicObject[0]));
            writeLog(ResManager.loadKDString("引入", "TaskDecomposeImport_3", "epm-eb-formplugin"),
                    ResManager.loadKDString("任务分解引入成功", "TaskDecomposeImport_4", "epm-eb-formplugin"));
            getView().returnDataToParent(ResManager.loadKDString("导入成功。", "TaskDecomposeImport_10", "epm-eb-formplugin"));
        } else {
            getView().returnDataToParent(ResManager.loadKDString("导入失败：", "TaskDecomposeImport_5", "epm-eb-formplugin") + String.join("；", errors));
        }
        getView().close();
    }

    /**
     * 每行一个下级组织：新组织新增暂存的分解，本待分解任务下暂存的组织改写执行人和负责人
     */
    private List<DynamicObject> buildDecomposes(List<List<String>> rows, List<String> errors) {
        Long modelId = getModelId();
        // The parent decomposition is loaded by the id in the form parameter taskDecomposeId.
        DynamicObject parent = BusinessDataServiceHelper.loadSingle(getFormCustomParam("taskDecomposeId"), DECOMPOSE_ENTITY);
        long parentId = parent.getLong("id");
        long orgViewId = parent.getLong("orgview");
        // Org number to entity member in the parent's org view; with duplicate numbers, the first
        // member is kept.
        Map<String, Member> members = getIModelCacheHelper().getMembers(orgViewId, SysDimensionEnum.Entity.getNumber()).stream()
                .collect(Collectors.toMap(BaseCache::getNumber, Function.identity(), (a, b) -> a));
        // The parent org's long number is the prefix that every imported org must extend.
        Member parentOrg = getIModelCacheHelper().getMember(SysDimensionEnum.Entity.getNumber(), orgViewId, parent.getLong("org.id"));
        Map<String, DynamicObject> decomposed = new HashMap<>(16);
        // All decompositions of the same model and task, keyed by org number; a later record with
        // the same org number overwrites an earlier one.
        for (DynamicObject record : BusinessDataServiceHelper.load(DECOMPOSE_ENTITY, "id,org,orgview,status,task,parentdecompose,manager,modifier,modifydate,model,longnumber,executors,supervisors",
                new QFilter[]{new QFilter("model", QCP.equals, modelId), new QFilter("task", QCP.equals, parent.getLong("task.id"))})) {
            decomposed.put(record.getString("org.number"), record);
        }
        Map<String, Long> users = new HashMap<>(16);
        // All job numbers from columns 2 and 4 are split on commas, trimmed and queried in one
        // batch; for example, "u1, u2" and "u3" give u1, u2 and u3.
        List<String> numbers = rows.stream().flatMap(row -> Arrays.stream((row.get(2) + "," + row.get(4)).split(","))).map(String::trim)
                .collect(Collectors.toList());
        QueryServiceHelper.query("bos_user", "id,number", new QFilter("number", QCP.in, numbers).toArray())
                .forEach(user -> users.put(user.getString("number"), user.getLong("id")));

        Map<String, DynamicObject> saves = new LinkedHashMap<>(16);
        for (int i = 0; i < rows.size(); i++) {
            List<String> row = rows.get(i);
            // The reported row is the list index plus 4, so the first kept row is reported as row
            // 4.
            String rowNo = String.valueOf(i + 4);
            Member org = members.get(row.get(0));
            DynamicObject save = decomposed.get(row.get(0));
            // The org must be a strict descendant of the parent org. With a parent long number
            // "A!B", the org "A!B!C" passes, while "A!B" itself and "A!BC" fail.
            if (org == null || !org.getLongNumber().startsWith(parentOrg.getLongNumber() + "!")) {
                errors.add(ResManager.loadResFormat("第%1行组织【%2】不是待分解组织的下级组织", "TaskDecomposeImport_6", "epm-eb-formplugin", rowNo, row.get(0)));
                continue;
            }
            // An existing record is reused only when it hangs under this parent and is still in
            // SAVE status.
            if (save != null && (save.getLong("parentdecompose") != parentId || !TaskDecomposeStatus.SAVE.getValue().equals(save.getString("status")))) {
                errors.add(ResManager.loadResFormat("第%1行组织【%2】已分解", "TaskDecomposeImport_7", "epm-eb-formplugin", rowNo, row.get(0)));
                continue;
            }
            // Both columns are checked, so one row can report one unknown number for each column.
            List<Long> executors = userIds(row.get(2), users, rowNo, errors);
            List<Long> supervisors = userIds(row.get(4), users, rowNo, errors);
            if (executors == null || supervisors == null) {
                continue;
            }
            // Supervisors may be empty, but at least one executor is required.
            if (executors.isEmpty()) {
                errors.add(ResManager.loadResFormat("第%1行执行人工号不能为空", "TaskDecomposeImport_8", "epm-eb-formplugin", rowNo));
                continue;
            }
            // Only a new record gets a new id, the current user as manager and SAVE status; a
            // reused record keeps its own.
            if (save == null) {
                save = BusinessDataServiceHelper.newDynamicObject(DECOMPOSE_ENTITY);
                save.set("id", GlobalIdUtil.genGlobalLongId());
                save.set("manager", getUserId());
                save.set("status", TaskDecomposeStatus.SAVE.getValue());
            }
            save.set("org", org.getId());
            save.set("orgview", orgViewId);
            save.set("task", parent.getLong("task.id"));
            save.set("modifier", getUserId());
            save.set("modifydate", new Date());
            save.set("parentdecompose", parentId);
            save.set("model", modelId);
            // Appends the org number and "|" to the parent's long number; for example, "X|" and
            // org "C" give "X|C|".
            save.set("longnumber", parent.getString("longnumber") + org.getNumber() + "|");
            setUsers(save.getDynamicObjectCollection("executors"), executors);
            setUsers(save.getDynamicObjectCollection("supervisors"), supervisors);
            // Keyed by org number in insertion order, so when an org appears on two rows, the
            // later row's record replaces the earlier one.
            saves.put(org.getNumber(), save);
        }
        return new ArrayList<>(saves.values());
    }

    /**
     * 逗号分隔的工号转为用户id，有不存在的工号时记下错误并返回null
     */
    private List<Long> userIds(String numbers, Map<String, Long> users, String rowNo, List<String> errors) {
        List<Long> ids = new ArrayList<>(4);
        // Blank items are skipped after trimming, so an empty cell gives an empty list rather than
        // an error.
        for (String number : Arrays.stream(numbers.split(",")).map(String::trim).filter(StringUtils::isNotEmpty).toArray(String[]::new)) {
            if (!users.containsKey(number)) {
                errors.add(ResManager.loadResFormat("第%1行工号【%2】不存在", "TaskDecomposeImport_9", "epm-eb-formplugin", rowNo, number));
                // Stops at the first unknown number in the cell and returns null, so the caller
                // skips the row.
                return null;
            }
            ids.add(users.get(number));
        }
        return ids;
    }

    private void setUsers(DynamicObjectCollection collection, List<Long> ids) {
        // Replaces every existing entry; each new entry sets only fbasedataid_id.
        collection.clear();
        for (Long id : ids) {
            DynamicObject user = new DynamicObject(collection.getDynamicObjectType());
            user.set("fbasedataid_id", id);
            collection.add(user);
        }
    }

    @Override
    public void upload(UploadEvent evt) {
        String fileUrl = getPageCache().get("file_url");
        // Starts a new list when nothing is cached yet; each new URL is appended after the ones
        // already listed.
        List<String> urls = fileUrl == null ? new ArrayList<>(1) : SerializationUtils.fromJsonString(fileUrl, List.class);
        for (Object url : evt.getUrls()) {
            urls.add((String) ((Map<?, ?>) url).get("url"));
        }
        getPageCache().put("file_url", SerializationUtils.toJsonString(urls));
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        String fileUrl = getPageCache().get("file_url");
        // Nothing to remove when no URL has been cached.
        if (fileUrl == null) {
            return;
        }
        List<String> urls = SerializationUtils.fromJsonString(fileUrl, List.class);
        for (Object url : evt.getUrls()) {
            urls.remove(((Map<?, ?>) url).get("url"));
        }
        getPageCache().put("file_url", SerializationUtils.toJsonString(urls));
    }
}
