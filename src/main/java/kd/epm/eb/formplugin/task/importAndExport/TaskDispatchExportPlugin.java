/*
 * Exports a task's dispatch settings to an Excel workbook and sends it to the client as a
 * download. loadData reads the task's saved dispatch records through getTaskData and fills one
 * sheet row per organization in the workbook built by FileImportUtils. It then saves the workbook
 * and pushes a download action to the view. The column layout comes from getTemplateData, which
 * the fileImportUtils field initializer runs during construction, so the headers are fixed before
 * taskId or view are set. Both taskId and view must be set, by constructor or setters, before
 * loadData is called.
 */
package kd.epm.eb.formplugin.task.importAndExport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.fileImport.FileImportUtils;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 任务下达导出功能插件
 */
public class TaskDispatchExportPlugin {
    /**
     * 任务主键
     */
    private Long taskId;

    /**
     * 界面视图
     */
    private IFormView view;

    /**
     * 工具类
     */
    private FileImportUtils fileImportUtils = FileImportUtils.getInstance(getTemplateData());


    /**
     * Only delegates to the two-argument constructor; the returned object is ready for loadData.
     */
    public static TaskDispatchExportPlugin getInstance(Long taskId, IFormView view) {
        return new TaskDispatchExportPlugin(taskId, view);
    }

    /**
     * 构造方法
     * @param taskId 任务主键
     * @param view 界面视图
     */
    public TaskDispatchExportPlugin(Long taskId, IFormView view) {
        this.taskId = taskId;
        this.view = view;
    }

    /**
     * Leaves taskId and view null; setTaskId and setView must be called before loadData, which
     * queries by taskId and notifies through view.
     */
    public TaskDispatchExportPlugin() {
    }

    /**
     * 获取任务下的组织所配置的执行人、监督人数据
     * @return 组织的任务下达数据
     */
    private List<DynamicObject> getTaskData() {
        QFBuilder qfBuilder=new QFBuilder("taskid","=", taskId);
        //获取任务中的组织填写的任务执行人、组织被分配到的监督人信息
        DynamicObject[] load = BusinessDataServiceHelper.load("eb_taskdispatchsave",
                "distorg,executors,entryentity.supervisor",qfBuilder.toArray());
        //数据为空时返回null
        if (load == null || load.length == 0
        ){
            return null;
        }
        // Records without an organization are dropped, so each row written later has a distorg. If
        // none are left, the result is null, the same as no data, and loadData turns that into the
        // nothing-to-export tip.
        List<DynamicObject> distorg = Arrays.stream(load).filter(o -> o.get("distorg")!=null).collect(Collectors.toList());
        if (distorg.size()==0){
            return null;
        }
        return distorg;
    }

    /**
     * 加载数据
     */
    public void loadData() {
        List<DynamicObject> taskData = getTaskData();
        if (taskData==null) {
            view.showTipNotification(ResManager.loadKDString("未找到可导出数据", "TaskDispatchExportPlugin_0", "epm-eb-formplugin", new Object[0]));
            return;
        }
        //复制导出模板
        XSSFWorkbook xssfWorkbook = fileImportUtils.createImportTemplate();
        XSSFSheet sheet = xssfWorkbook.getSheetAt(0);
        // Data starts at zero-based row index 3, so rows 0 to 2 of the template sheet are not
        // written here; each organization then takes the next row.
        int rowNum=3;
        //将导入的中的数据写入excel
        for (DynamicObject taskDatum : taskData) {
            // Columns 0 to 5 match keys "0" to "5" of the header map in getTemplateData: org
            // number, org name, executor numbers, executor names, supervisor numbers and
            // supervisor names.
            Row row = fileImportUtils.getRow(sheet,rowNum);
            fileImportUtils.setCellStringValue(fileImportUtils.getCell(row, 0), taskDatum.getString("distorg.number"));
            fileImportUtils.setCellStringValue(fileImportUtils.getCell(row, 1), taskDatum.getString("distorg.name"));
            DynamicObjectCollection executors = taskDatum.getDynamicObjectCollection("executors");
            List<String> executorNumbers= new ArrayList<>(executors.size());
            List<String> executorNames= new ArrayList<>(executors.size());
            //填写执行人数据
            if(CollectionUtils.isNotEmpty(executors))
                for (DynamicObject executor:executors){
                    // Each executor entry holds its person under fbasedataid. A blank number or
                    // name is replaced by a localized placeholder, so the joined list keeps one
                    // position per person; for example, numbers "001" and "" give
                    // "001,<placeholder>".
                    String number = executor.getDynamicObject("fbasedataid").getString("number");
                    executorNumbers.add(StringUtils.isEmpty(number)?ResManager.loadKDString("工号为空","BgTaskDecomposePlugin_15", "epm-eb-formplugin", new Object[0]):number);
                    String name = executor.getDynamicObject("fbasedataid").getString("name");
                    executorNames.add(StringUtils.isEmpty(name)?ResManager.loadKDString("名称为空","BgTaskDecomposePlugin_16", "epm-eb-formplugin", new Object[0]):name);
                }
            // Lists are joined with a plain comma, the separator the column hints ask for on
            // import; the cells stay empty when the organization has no executors.
            if(CollectionUtils.isNotEmpty(executorNumbers))
                fileImportUtils.setCellStringValue(fileImportUtils.getCell(row, 2), String.join(",", executorNumbers));
            if(CollectionUtils.isNotEmpty(executorNames))
                fileImportUtils.setCellStringValue(fileImportUtils.getCell(row, 3), String.join(",", executorNames));
            DynamicObjectCollection entryentity = taskDatum.getDynamicObjectCollection("entryentity");
            // Without supervisors the row keeps only its org and executor cells; rowNum still has
            // to advance, otherwise the next organization would overwrite this row.
            if (entryentity==null||entryentity.size()==0){
                rowNum++;
                continue;
            }
            //填写监督人信息
            List<String> supervisorNumbers= new ArrayList<>(entryentity.size());
            List<String> supervisorNames= new ArrayList<>(entryentity.size());
            // One supervisor per entry row, with the same blank-to-placeholder rule as executors,
            // so numbers and names stay aligned position by position.
            for (DynamicObject object:entryentity){
                String number = object.getString("supervisor.number");
                supervisorNumbers.add(StringUtils.isEmpty(number)?ResManager.loadKDString("工号为空","BgTaskDecomposePlugin_15", "epm-eb-formplugin", new Object[0]):number);
                String name = object.getString("supervisor.name");
                supervisorNames.add(StringUtils.isEmpty(name)?ResManager.loadKDString("名称为空","BgTaskDecomposePlugin_16", "epm-eb-formplugin", new Object[0]):name);
            }
            if(CollectionUtils.isNotEmpty(supervisorNumbers))
                fileImportUtils.setCellStringValue(fileImportUtils.getCell(row, 4), String.join(",", supervisorNumbers));
            if(CollectionUtils.isNotEmpty(supervisorNames))
                fileImportUtils.setCellStringValue(fileImportUtils.getCell(row, 5), String.join(",", supervisorNames));
            rowNum++;
        }
        view.showSuccessNotification(ResManager.loadKDString("导出成功", "TaskDispatchExportPlugin_1", "epm-eb-formplugin",
                new Object[0]));
        // The workbook is saved under a localized file name, and the returned URL is passed to the
        // client view as a download action.
        String url =  fileImportUtils.saveFileAsUrl(xssfWorkbook,ResManager.loadKDString("任务下达导出数据", "TaskDispatchExportPlugin_2",
                "epm-eb-formplugin", new Object[0]));
        IClientViewProxy iClientViewProxy = view.getService(IClientViewProxy.class);
        iClientViewProxy.addAction("download", url);
    }

    /**
     * Builds the six-column layout handed to FileImportUtils.getInstance. Each Header pairs a
     * column title with an input hint, and the LinkedHashMap keeps keys "0" to "5" in insertion
     * order. The * on the organization code title goes with its required hint. This method runs
     * from the field initializer, so it must not read taskId or view.
     */
    private ImportEntity getTemplateData() {
        ImportEntity importData = new ImportEntity();
        Map<String, Header> headerMap = new LinkedHashMap<>(16);
        headerMap.put("0", new Header(ResManager.loadKDString("*组织编码", "TaskDispatchExportPlugin_3", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("必填项，单选，填写组织编码",
                "TaskDispatchExportPlugin_4", "epm-eb-formplugin", new Object[0])));
        headerMap.put("1", new Header(ResManager.loadKDString("~组织名称", "TaskDispatchExportPlugin_5", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("选填项，单选，主要用于对照编码，此项不进行校验",
                "TaskDispatchExportPlugin_6", "epm-eb-formplugin", new Object[0])));
        headerMap.put("2", new Header(ResManager.loadKDString("任务执行人工号", "TaskDispatchExportPlugin_7", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("选填项，可多选，多选请用英文逗号(,)把员工编号隔开", "TaskDispatchExportPlugin_10",
                "epm-eb-formplugin", new Object[0])));
        headerMap.put("3", new Header(ResManager.loadKDString("任务执行人名称", "TaskDispatchExportPlugin_13", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("选填项，可多选，主要用于对照编码，此项不进行校验，多选请用英文逗号（,）隔开", "TaskDispatchExportPlugin_14",
                "epm-eb-formplugin", new Object[0])));
        headerMap.put("4", new Header(ResManager.loadKDString("监督人工号", "TaskDispatchExportPlugin_9", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("选填项，可多选，多选请用英文逗号(,)把员工编号隔开", "TaskDispatchExportPlugin_10",
                "epm-eb-formplugin", new Object[0])));
        headerMap.put("5", new Header(ResManager.loadKDString("监督人名称", "TaskDispatchExportPlugin_15", "epm-eb-formplugin",
                new Object[0]), ResManager.loadKDString("选填项，可多选，主要用于对照编码，此项不进行校验，多选请用英文逗号（,）隔开", "TaskDispatchExportPlugin_14",
                "epm-eb-formplugin", new Object[0])));
        importData.setSheetHeaderMap(headerMap);
        importData.setSheetNotes(ResManager.loadKDString("请将鼠标移到灰色标题行查看字段录入要求。",
                "TaskDispatchExportPlugin_11", "epm-eb-formplugin", new Object[0]));
        importData.setSheetTitle(ResManager.loadKDString("任务下达", "TaskDispatchExportPlugin_12", "epm-eb-formplugin",
                new Object[0]));
        return importData;
    }

    public Long getTaskId() {
        return taskId;
    }

    /**
     * These setters serve the no-argument constructor path; loadData reads both values at call
     * time.
     */
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
