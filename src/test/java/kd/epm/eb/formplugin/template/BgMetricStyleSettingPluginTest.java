/*
 * Checks the metric style dialog, which opens as a child of a template page whose page cache holds
 * the template JSON under "TemplateModel". Before each test, seed inserts metrics and opens the
 * host page with TEMPLATE in its cache. Two tests remove that entry to see defaults from the
 * database alone. The tests compare the listed rows and their enabled fields, then decode the
 * base64-serialized map that confirm leaves as return data on the dialog.
 */
package kd.epm.eb.formplugin.template;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.epm.eb.formplugin.PluginTestCase;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;

public class BgMetricStyleSettingPluginTest extends PluginTestCase {

    /** 模板设置页面 */
    public static class TemplatePage extends AbstractFormPlugin {
    }

    /**
     * TEMPLATE gives M1 three decimals and a fixed unit4 without the report unit, M2 no decimals,
     * and M3 a one-decimal percentage that must be entered; M4 has no entry.
     */
    private static final String TEMPLATE = "{\"metricCellStyleInfo\":[{\"metricNumber\":\"M1\",\"fm\":\"#,##0.000\",\"useRptunit\":false,\"unit\":\"unit4\"},"
            + "{\"metricNumber\":\"M2\",\"fm\":\"#,##0\"},{\"metricNumber\":\"M3\",\"fm\":\"#,##0.0%\",\"mustInput\":true}]}";

    @Before
    public void seed() {
        // Metric 400 has no data type and 405 belongs to model 30; the four-row count at 131 shows
        // that neither is listed.
        run("sql insert into t_eb_structofmetric (fid, fmodelid, fnumber, fname, fdatatype, fdecimalnum) values (400, 10, 'Metric', '度量', null, null),"
                + " (401, 10, 'M1', '金额', '1', 2), (402, 10, 'M2', '数量', '2', 0), (403, 10, 'M3', '比率', '3', 4), (404, 10, 'M4', '说明', '4', null),"
                + " (405, 30, 'M5', '他体系', '1', 2)",
            "open eb_templateedit " + TemplatePage.class.getName());
        // The template is cached only after opening, because the page cache belongs to the view
        // the open step creates.
        runner.view().getPageCache().put("TemplateModel", TEMPLATE);
    }

    private static final String OPEN = "child eb_metricstylesetting kd.epm.eb.formplugin.template.BgMetricStyleSettingPlugin"
            + " KEY_MODEL_ID=10 defaultshowsetting=1";

    @Test
    public void openListsTheModelsMetricsWithDefaultsByTypeOverriddenByTheTemplate() {
        List<String> out = run(OPEN, "show entryentity");
        // M1 shows 3 decimals, taken from the template format #,##0.000 instead of the database's
        // 2; the combos hold 2 where the template says false.
        assertShown(out, "entryentity[0] id=401 number=M1 name=金额 datatype=1 combo_mustinput=2 decimalnum=3 combo_userptunit=2 combo_unit=unit4");
        assertShown(out, "entryentity[1] id=402 number=M2 name=数量 datatype=2 combo_mustinput=2 decimalnum=0 combo_userptunit=2 combo_unit=unit0");
        // M3's #,##0.0% gives 1 decimal and must-input 1; row 2's report-unit and unit fields are
        // disabled.
        assertShown(out, "entryentity[2] id=403 number=M3 name=比率 datatype=3 combo_mustinput=1 decimalnum=1 combo_userptunit=2 combo_unit=null");
        // M4 (type 4) has no decimals or unit settings, and its decimalnum field is disabled.
        assertShown(out, "entryentity[3] id=404 number=M4 name=说明 datatype=4 combo_mustinput=2 decimalnum=null combo_userptunit=null combo_unit=null");
        assertEquals(4, out.stream().filter(l -> l.startsWith("entryentity[")).count());
        assertShown(out, "enable false row 2: combo_userptunit,combo_unit");
        assertShown(out, "enable false row 3: decimalnum");
    }

    @Test
    public void withoutTemplateStylesCurrencyUsesTheReportUnitAndItsUnitIsLocked() {
        // With no template, M1 falls back to its database decimals (2), and the report unit is on
        // with the unit empty and locked.
        runner.view().getPageCache().remove("TemplateModel");
        List<String> out = run(OPEN, "show entryentity");
        assertShown(out, "entryentity[0] id=401 number=M1 name=金额 datatype=1 combo_mustinput=2 decimalnum=2 combo_userptunit=1 combo_unit=null");
        assertShown(out, "enable false row 0: combo_unit");
        // Turning the report unit off for row 0 unlocks the unit field and fills it with unit0.
        out = run("set combo_userptunit \"2\" 0", "show entryentity");
        assertShown(out, "enable true row 0: combo_unit");
        assertShown(out, "entryentity[0] id=401 number=M1 name=金额 datatype=1 combo_mustinput=2 decimalnum=2 combo_userptunit=2 combo_unit=unit0");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void confirmReturnsTheStylesOfEveryMetric() {
        // Turns the report unit on for row 1 (M2), so confirm returns true with a null unit for
        // M2.
        run(OPEN, "set combo_userptunit \"1\" 1");
        // The dialog is kept before the click because closing it changes runner.view(); its return
        // data is read afterwards.
        FormView dialog = runner.view();
        assertShown(run("click btn_confirm"), "close: eb_metricstylesetting");
        Map<String, Object> map = (Map<String, Object>) SerializationUtils.deSerializeFromBase64((String) dialog.getReturnData());
        assertEquals(1, map.get("defaultShowSetting"));
        StringBuilder sb = new StringBuilder();
        for (MetricCellStyleInfo info : (List<MetricCellStyleInfo>) map.get("metricCellStyleInfos")) {
            sb.append(info.getMetricNumber()).append(' ').append(info.getDatatype()).append(' ').append(info.getFm()).append(' ')
                    .append(info.getUseRptunit()).append(' ').append(info.getUnit()).append(' ').append(info.getMustInput()).append(';');
        }
        // M4 has no template entry and gets #,##0 with must-input false.
        assertEquals("M1 1 #,##0.000 false unit4 false;M2 2 #,##0 true null false;M3 3 #,##0.0% false null true;M4 4 #,##0 false null false;",
                sb.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void confirmFormatsTheDecimalsOfTheDatabase() {
        runner.view().getPageCache().remove("TemplateModel");
        run(OPEN);
        FormView dialog = runner.view();
        run("click btn_confirm");
        Map<String, Object> map = (Map<String, Object>) SerializationUtils.deSerializeFromBase64((String) dialog.getReturnData());
        StringBuilder sb = new StringBuilder();
        for (MetricCellStyleInfo info : (List<MetricCellStyleInfo>) map.get("metricCellStyleInfos")) {
            sb.append(info.getMetricNumber()).append(' ').append(info.getFm()).append(';');
        }
        // Database decimals become formats: M1's 2 gives #,##0.00, M3's 4 gives #,##0.0000% as a
        // percentage, and M2's 0 and M4's null both give #,##0.
        assertEquals("M1 #,##0.00;M2 #,##0;M3 #,##0.0000%;M4 #,##0;", sb.toString());
    }
}
