/*
 * Drives the dataset-variable setup dialog, opened as a child of the field-type form, through
 * scripted UI steps and SQL, and checks both the shown entry rows and the stored variable values.
 * The first test saves picked values and checks that only the edited row's JSON is written. The
 * second test checks the member picker that clicking a variable's cell opens, and how the returned
 * member goes back into the row.
 */
package kd.epm.eb.formplugin.qinganalysis;

import java.util.List;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class QingAnalysisDSVarConfigPluginTest extends PluginTestCase {

    @Test
    public void loadsDatasetVariablesAndSavesChosenValues() {
        // Runs before the inserts, so the rows below are added on top of whatever it seeds.
        seedModels();
        // Variable 201 is of type '1' on dimension 102 and variable 202 on dimension 101. The
        // dsvar row links id 7, which the dialog is later opened with, to variable 201. Both model
        // rows start with a null JSON value.
        run("sql insert into t_eb_periodvariable values (201, 10, 'V1', '当前组织', '1', 102), (202, 10, 'V2', '当前审计', '1', 101)",
            "sql insert into t_eb_qinganalysisdsvar values (1, 7, 201)",
            "sql insert into t_eb_qinganalysisdsvarmodel values (301, 10, 201, 'V1', 102, null), (302, 10, 202, 'V2', 101, null)");
        // The first click on btn_ok comes before any value is set, so it must fail. Setting the
        // value into row 0 and clicking again must then save.
        List<String> out = run("open eb_qinganalysisfieldtype kd.epm.eb.formplugin.qinganalysis.QingAnalysisFieldTypePlugin",
            "child eb_qinganalysisdsvarconfig kd.epm.eb.formplugin.qinganalysis.QingAnalysisDSVarConfigPlugin model=10 id=7",
            "show entryentity", "click btn_ok",
            "set variable \"财务部\" 0", "set variablejson [{\"id\":11,\"name\":\"财务部\",\"number\":\"D1\"}] 0", "click btn_ok",
            "sql select fid, fvariablejson from t_eb_qinganalysisdsvarmodel order by fid");
        assertShown(out, "entryentity[0] dataid=301 dimname=组织 dimnumber=Entity varname=当前组织 varnumber=V1 vartype=1");
        // This error comes from the first OK click, made while row 0 still has no variable value.
        assertShown(out, "error: 请先选择变量值。");
        assertShown(out, "success: 保存成功。");
        assertShown(out, "{fid=301, fvariablejson=[{\"id\":11,\"name\":\"财务部\",\"number\":\"D1\"}]}");
        // Row 302 was not edited, so the save must leave its JSON null rather than copy the value
        // of row 301.
        assertShown(out, "{fid=302, fvariablejson=null}");
    }

    @Test
    public void memberPickerOfVariableSetsChosenMember() {
        seedModels();
        // Members 11 and 12 sit under dimension 102. The stored JSON on row 301 already picks
        // member 11, so the picker must open with 11 preselected.
        run("sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values (11, 10, 102, 'D1', '财务部', 0), (12, 10, 102, 'D2', '市场部', 0)",
            "sql insert into t_eb_periodvariable values (201, 10, 'V1', '当前组织', '2', 102)",
            "sql insert into t_eb_qinganalysisdsvarmodel values (301, 10, 201, 'V1', 102, '[{\"id\":11,\"name\":\"财务部\",\"number\":\"D1\"}]')");
        List<String> out = run("open eb_qinganalysisfieldtype kd.epm.eb.formplugin.qinganalysis.QingAnalysisFieldTypePlugin",
            "child eb_qinganalysisdsvarconfig kd.epm.eb.formplugin.qinganalysis.QingAnalysisDSVarConfigPlugin model=10 bizmodel=5 dataset=6",
            "select entryentity 0", "click variable", "return rows 12 from epm_entitymembertree", "show entryentity");
        // The picker's parameters are printed as one line, so the test searches by substring
        // rather than matching the whole line.
        String shown = out.stream().filter(l -> l.startsWith("show form: epm_memberf7")).findFirst().get();
        assertTrue(shown, shown.contains("dimensionId=102") && shown.contains("canSelectRoot=false") && shown.contains("selectIds=[11]")
            && shown.contains("customCommFilter=[level <= 2]") && shown.contains("busModelId=5, datasetId=6"));
        // The expected JSON lists its keys in the order number, name, id, which differs from the
        // seeded order. The match is exact text, so that order matters; the text shown in the
        // variable column is the member name.
        assertShown(out, "entryentity[0] dataid=301 dimname=组织 dimnumber=Entity varname=当前组织 varnumber=V1 vartype=2"
            + " variablejson=[{\"number\":\"D2\",\"name\":\"市场部\",\"id\":12}] variable=市场部");
    }
}
