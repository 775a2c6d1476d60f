/*
 * Runs the examine check command against an open report and follows the result through the output,
 * the result table and the annotation table. The seed opens the task execution form and caches
 * report 801 as the current report. check() runs the command on the current plugin and returns
 * only the output lines it added. checkFromExcel swaps that plugin for one built along the Excel
 * path, so the same command is judged with Excel as the source.
 */
package kd.epm.eb.formplugin.task.command;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.mvc.form.FormView;
import kd.epm.eb.common.enums.BgTemplateTypeEnum;
import kd.epm.eb.formplugin.PluginTestCase;
import kd.epm.eb.formplugin.excel.ExcelApiCommon;
import kd.epm.eb.formplugin.excel.excelEntity.report.ExcelOpenReportParams;
import kd.epm.eb.formplugin.excel.report.ExcelSpreadContainer;
import kd.epm.eb.formplugin.excel.submit.ExcelBgTaskExecutePlugin;
import kd.epm.eb.formplugin.excel.submit.ExcelReportSubMitCommon;

public class BgExamineCheckCommandTest extends PluginTestCase {

    /** 组织 E 下 E01；科目 A 下 A1、A2、A3，数据集 701 含组织、科目、期间；定段式模板 601：页面维组织、期间，区域 A1 取科目 A 及下级；
     *  报表流程 801（E01、FY2024）；规则 R01：A1 = A2 + A3（批注必填）；E 的数据不平但不在报表页面上；任务执行界面打开报表 801 */
    private void seed() {
        seedModels();
        run("sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (105, 10, 'Account', '科目', 5),"
                + " (106, 10, 'BudgetPeriod', '期间', 6)",
            "sql insert into t_eb_dataset (fid, fmodelid, fnumber, fname) values (701, 10, 'DS1', '数据集一')",
            "sql insert into t_eb_datasetdim values (711, 701, 1, 102, 0), (712, 701, 2, 105, 0), (713, 701, 3, 106, 0)",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values"
                + " (201, 10, 102, 'E', '集团', 0), (202, 10, 102, 'E01', '华东', 201)",
            "sql insert into t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values (301, 10, 105, 'A', '利润', 0),"
                + " (302, 10, 105, 'A1', '收入', 301), (303, 10, 105, 'A2', '主营', 301), (304, 10, 105, 'A3', '其他', 301)",
            "sql insert into t_eb_structofbperiod (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values (401, 10, 106, 'FY2024', '2024年', 0)",
            "sql insert into t_eb_templateentity (fid, fmodelid, fnumber, fname, fdatasetid) values (601, 10, 'T1', '利润表', 701)",
            "sql insert into t_eb_templatemember (fentryid, fid, fseq, flocation, farea, fdimensionid, fmember, frange) values"
                + " (1, 601, 1, 'page', '', 102, null, 10), (2, 601, 2, 'page', '', 106, null, 10), (3, 601, 3, 'area', 'A1', 105, 'A', 90)",
            "sql insert into t_eb_reportprocess (fid, fmodel, ftemplate, fentity, fyear, fstatus) values (801, 10, 601, 202, 401, '0')",
            "sql insert into t_eb_examine (fid, fmodelid, fnumber, fname, fcheckinfluence) values (901, 10, 'R01', '收入平衡', '2')",
            "sql insert into t_eb_examineformula values (911, 901, 'A1', '=', 'A2,A3')",
            "sql insert into t_eb_budgetdata (fid, fmodelid, fdatasetid, fentity, faccount, fperiod, fvalue) values"
                + " (1, 10, 701, 'E01', 'A1', 'FY2024', 100), (2, 10, 701, 'E01', 'A2', 'FY2024', 60), (3, 10, 701, 'E01', 'A3', 'FY2024', 40),"
                + " (4, 10, 701, 'E', 'A1', 'FY2024', 5)",
            "open eb_executetask kd.epm.eb.formplugin.task.BgTaskExecutePlugin model=10");
        // The command acts on the first plugin of the opened view; checkFromExcel later replaces
        // this field.
        plugin = (IBgTaskExecutePlugin) runner.view().plugins().get(0);
        // The command finds the report through current_report_id; removing this key triggers the
        // save-first tip.
        plugin.getPageCache().put("current_report_id", "801");
    }

    private IBgTaskExecutePlugin plugin;

    private List<String> check() {
        // The output is one growing list, so the start index keeps lines from earlier commands out
        // of the result.
        int from = FormView.output().size();
        new BgExamineCheckCommand("examine_check").execute(plugin);
        return FormView.output().subList(from, FormView.output().size());
    }

    @Test
    public void checksTheOpenReportAndShowsFailuresUntilAnnotated() {
        seed();
        List<String> out = check();
        // The seeded data balances, 100 = 60 + 40, so the rule passes and the result row stores
        // status 0.
        assertShown(out, "success: 勾稽检查通过。");
        assertShown(out, "set return data: true");
        assertShown(run("sql select fexamineid, freportprocessid, fstatus from t_eb_examine_result_report"),
                "{fexamineid=901, freportprocessid=801, fstatus=0}");
        // Lowering A3 to 30 makes the right side 60 + 30 = 90 against 100.
        run("sql update t_eb_budgetdata set fvalue = 30 where fid = 3");
        out = check();
        // With fcheckinfluence '2' the failure is reported as NoPassCanAnnotation, and the result
        // form lists the org, the period and both sides.
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.startsWith("show form: eb_examine_check_result {examineCheckReport=[{\"reportProcessId\":801,"
                + "\"examineCheckResultEnum\":\"NoPassCanAnnotation\",\"details\":[{\"number\":\"R01\",\"name\":\"收入平衡\","
                + "\"result\":\"NoPassCanAnnotation\",\"messages\":[\"E01 FY2024: 100 = 90\"]}]}], key=examine_check")));
        assertShown(out, "set return data: false");
        // The failed check leaves status 2 on the same result row.
        assertShown(run("sql select fstatus from t_eb_examine_result_report"), "{fstatus=2}");
        // An annotation row for report 801 and rule 901 makes the check return true although the
        // data still fails, and the result row moves to status 4.
        run("sql insert into t_eb_examine_annotatio_v1 (fid, fmodelid, freportprocessid, fexamineid) values (951, 10, 801, 901)");
        assertShown(check(), "set return data: true");
        assertShown(run("sql select fstatus from t_eb_examine_result_report"), "{fstatus=4}");
    }

    /** The area names its organisation as the variable $Entity: the report's org E01, whose data does not balance. */
    @Test
    public void areaVariableResolvesToTheReportsOrganisation() {
        seed();
        // With the org moved into the area as $Entity, the message must still name E01, not parent
        // E.
        run("sql update t_eb_templatemember set flocation = 'area', farea = 'A1', fmember = '$Entity' where fentryid = 1",
            "sql update t_eb_budgetdata set fvalue = 30 where fid = 3");
        List<String> out = check();
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains("\"messages\":[\"E01 FY2024: 100 = 90\"]")));
        assertShown(out, "set return data: false");
    }

    @Test
    public void reportWithoutRelatedRulesOrSavedIdNeedsNoCheck() {
        seed();
        // Pointing the formula at accounts B1 and B2, which are absent from the template, leaves
        // the report with no related rule.
        run("sql update t_eb_examineformula set fleftaccount = 'B1', frightaccount = 'B2'");
        assertShown(check(), "tip: 未检测关联的勾稽关系，无需检查，可直接提交。");
        // With status '3', the tip drops the part saying the report can be submitted directly.
        run("sql update t_eb_reportprocess set fstatus = '3'");
        assertShown(check(), "tip: 未检测关联的勾稽关系。");
        // Without a cached report id, the command asks for the report to be saved first.
        plugin.getPageCache().remove("current_report_id");
        assertShown(check(), "tip: 请先保存当前报表后再进行勾稽检查。");
    }

    @Test
    public void failedHintRuleDoesNotStopSubmitOfADynamicReportFromExcel() {
        seed();
        // fcheckinfluence '1' turns the same failure into a hint only: a tip says it does not
        // affect submit, the return stays true, and no result form or blocking tip appears.
        run("sql update t_eb_examine set fcheckinfluence = '1'", "sql update t_eb_budgetdata set fvalue = 30 where fid = 3");
        List<String> out = checkFromExcel();
        assertShown(out, "tip: 勾稽检查不通过(不影响提交)");
        assertShown(out, "set return data: true");
        assertTrue(out.toString(), out.stream().noneMatch(l -> l.startsWith("show form: ") || l.equals("tip: 勾稽检查不通过。")));
    }

    @Test
    public void annotatedRuleFromExcelShowsOnlyThePass() {
        seed();
        run("sql update t_eb_budgetdata set fvalue = 30 where fid = 3",
            "sql insert into t_eb_examine_annotatio_v1 (fid, fmodelid, freportprocessid, fexamineid) values (951, 10, 801, 901)");
        // An annotation plus the Excel source gives only the success message, with no tip and no
        // result form.
        List<String> out = checkFromExcel();
        assertShown(out, "success: 勾稽检查通过。");
        assertTrue(out.toString(), out.stream().noneMatch(l -> l.startsWith("tip: ") || l.startsWith("show form: ")));
    }

    private List<String> checkFromExcel() {
        // The template's type is set to '2', and DYNAMIC's number is cached below as the report
        // type, giving the dynamic report the test names refer to.
        run("sql update t_eb_templateentity set ftemplatetype = '2'");
        ExcelSpreadContainer container = new ExcelSpreadContainer();
        // The plugin gets the container and open parameters naming model 10 and process 801. Its
        // view comes from iniFormView, keyed by the page cache id of eb_executetask.
        ExcelBgTaskExecutePlugin excel = new ExcelBgTaskExecutePlugin(container, null,
                JSON.parseObject("{\"baseInfo\":{\"modelId\":\"10\",\"processId\":801}}", ExcelOpenReportParams.class));
        excel.setView(ExcelReportSubMitCommon.iniFormView(ExcelApiCommon.getPageCacheId("eb_executetask"), "eb_executetask", container));
        // These cache entries repeat the model and report of the seeded form, and add sourceFrom
        // set to excel.
        excel.getPageCache().put("KEY_MODEL_ID", "10");
        excel.getPageCache().put("current_report_id", "801");
        excel.getPageCache().put("current_rpt_type", BgTemplateTypeEnum.DYNAMIC.getNumber());
        excel.getPageCache().put("sourceFrom", "excel");
        // Replacing the field makes check() run the command on the Excel plugin.
        plugin = excel;
        return check();
    }
}
