/*
 * Tests AbstractStepPlugin through MemberStep, a member-filter step page. seed creates three
 * dimensions of model 10 and dataset 51 of business model 1, which holds Entity and Account. It
 * then opens the function page and caches a Function with a memberFilter step of two ranges,
 * Entity and Version. The tests open the step as a child page, check what it loads and locks,
 * trace the filters addDimGroupFilter builds over two sample rows, and show that a step not opened
 * from the function page fails.
 */
package kd.epm.eb.formplugin.analysereport.function;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.analysereport.pojo.functions.Function;
import kd.epm.eb.common.analysereport.pojo.functions.steps.FunctionStepData;
import kd.epm.eb.common.analysereport.pojo.functions.steps.MemberFilter;
import kd.epm.eb.common.analysereport.pojo.functions.steps.MemberRange;
import kd.epm.eb.formplugin.PluginTestCase;

public class AbstractStepPluginTest extends PluginTestCase {

    /** 成员过滤步骤页面 */
    public static class MemberStep extends AbstractStepPlugin {
        @Override
        public void lock4View() {
            // Only the step panel is disabled, and the first test expects this only when the child
            // is opened with isView=1.
            getView().setEnable(false, "steppanel");
        }

        @Override
        public void loadStepData() {
            MemberFilter filter = getStepDataFromCache();
            // The text is checked exactly in the first test, so all four values, e.g. "model 10
            // bizmodel 1 ranges 2", come from the cached Function.
            getView().showTipNotification("load " + getStepKey() + " model " + getModelId() + " bizmodel " + getBizModelId()
                    + " ranges " + filter.getMemberRanges().size());
        }

        @Override
        protected String getStepKey() {
            // Must match the key used with putStepData in seed, or the cached filter is not found.
            return "memberFilter";
        }

        @Override
        public FunctionStepData selectStepData() {
            return getStepDataFromCache();
        }
    }

    @Before
    public void seed() {
        run("sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (101, 10, 'Account', '科目', 1),"
                + " (102, 10, 'Entity', '组织', 2), (103, 10, 'Version', '版本', 3)",
            "sql insert into t_eb_dataset (fid, fmodelid, fnumber, fname, fbusinessmodelid) values (51, 10, 'DS1', '数据集', 1)",
            "sql insert into t_eb_datasetdim (fentryid, fid, fseq, fdimensionid, fviewid) values (1, 51, 1, 102, 0), (2, 51, 2, 101, 0)",
            "open eb_analysefunction " + AnalyseReportFunctionPlugin.class.getName());
        Function function = new Function();
        function.setModelId(10L);
        function.setBusModelId(1L);
        MemberFilter filter = new MemberFilter();
        for (String dim : new String[]{"Entity", "Version"}) {
            MemberRange range = new MemberRange();
            range.setDimNum(dim);
            filter.getMemberRanges().add(range);
        }
        function.putStepData("memberFilter", filter);
        ((AnalyseReportFunctionPlugin) runner.view().plugins().get(0)).getOrCacheFunctionData(function);
    }

    @Test
    public void aStepPageLoadsItsDataFromTheFunctionPageAndLocksInViewMode() {
        List<String> out = run("child eb_analysestep " + MemberStep.class.getName() + " isView=1");
        assertShown(out, "tip: load memberFilter model 10 bizmodel 1 ranges 2");
        assertShown(out, "enable false: steppanel");
        // A second child opened without isView prints no disable line.
        assertNotShown(run("child eb_analysestep " + MemberStep.class.getName()), "enable false: steppanel");
    }

    @Test
    public void dimensionGroupFiltersUseTheFilteredDimensionsOfTheBusinessModel() {
        run("child eb_analysestep " + MemberStep.class.getName());
        MemberStep step = (MemberStep) runner.view().plugins().get(0);
        // Function dimension type 1 accepts the Entity row but not the empty one.
        assertEquals("[true, false]", matches(step, 1));
        // Type 3 accepts both rows.
        assertEquals("[true, true]", matches(step, 3));
        // Type 2 accepts only the row with no function dimensions.
        assertEquals("[false, true]", matches(step, 2));
    }

    /** 过滤条件是否接受公式维度为 Entity 及为空的行 */
    private static String matches(MemberStep step, int funcDimType) {
        List<QFilter> filters = new ArrayList<>();
        step.addDimGroupFilter(filters, funcDimType);
        List<Boolean> result = new ArrayList<>();
        // Two sample rows, with reffunctiondimnums "Entity" and "", both of model 10 and business
        // model 1.
        for (String dims : new String[]{"Entity", ""}) {
            Map<String, Object> row = new HashMap<>();
            row.put("model", 10L);
            row.put("bizmodel", 1L);
            row.put("reffunctiondimnums", dims);
            // A row passes only if every filter accepts it, with row::get supplying the field
            // values; an empty filter list accepts both rows.
            result.add(filters.stream().allMatch(f -> f.test(row::get)));
        }
        return result.toString();
    }

    @Test(expected = kd.bos.exception.KDBizException.class)
    public void aStepPageOpenedWithoutTheFunctionPageFails() {
        MemberStep step = new MemberStep();
        // Attached through setView rather than opened with the child command, so getModelId is
        // expected to throw KDBizException.
        step.setView(runner.view());
        step.getModelId();
    }
}
