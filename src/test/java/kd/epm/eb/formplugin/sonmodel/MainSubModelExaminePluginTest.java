/*
 * Drives the main/sub-model examine rule list plugin through the test runner's text commands and
 * checks the lines it prints. The seed creates main model 10, sub model 20 whose parent number is
 * M1, two dimensions with members, a template, two business models and four rules. OPEN opens the
 * list on model 10 limited to dataSet ids 71 to 73, so rule 74 never appears. Tests add their own
 * category or sync rows before OPEN and read rows back through show billlistap.
 */
package kd.epm.eb.formplugin.sonmodel;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class MainSubModelExaminePluginTest extends PluginTestCase {

    /**
     * Tests vary this command by appending sync parameters or by removing the dataSet part.
     */
    private static final String OPEN = "list eb_mainsubmodel_examine eb_examine kd.epm.eb.formplugin.sonmodel.MainSubModelExaminePlugin"
            + " model=json:10 dataSet=[71,72,73]";

    @Before
    public void seed() {
        // Rule 71 points at category 81, which exists only after CATEGORIES runs. Rule 72 cites
        // template 51 and A09, which is no Account member, and has main dimension '102-Entity'.
        // Rule 73 belongs to business model 2.
        run("sql insert into t_eb_model (fid, fnumber, fshownumber, fname) values (10, 'M1', 'M1', '主模型'), (20, 'S1', 'S1', '子模型')",
            "sql update t_eb_model set fparentnumber = 'M1' where fid = 20",
            "sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (101, 10, 'Account', '科目', 1), (102, 10, 'Entity', '组织', 2)",
            "sql insert into t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values"
                + " (201, 10, 101, 'A01', '收入', 0), (202, 10, 101, 'A02', '成本', 0)",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values (301, 10, 102, 'E1', '华东', 0)",
            "sql insert into t_eb_templateentity (fid, fmodelid, fnumber, fname) values (51, 10, 'T1', '模板一')",
            "sql insert into t_eb_businessmodel (fid, fmodelid, fnumber, fname) values (1, 10, 'B1', '业务模型一'), (2, 10, 'B2', '业务模型二')",
            "sql insert into t_eb_examine (fid, fmodelid, fnumber, fname, fformula, fmaindimension, fbusinessmodelid, fcategoryid) values"
                + " (71, 10, 'K1', '收入大于成本', '[Account].[A01]>=[Account].[A02]', '', 1, 81),"
                + " (72, 10, 'K2', '华东与模板', '[Entity].[E1]=[Template].[51]+[Account].[A09]', '102-Entity', 1, 0),"
                + " (73, 10, 'K3', '规则三', '[Account].[A02]>[Entity].[E1]', '', 2, 0), (74, 10, 'K4', '不在数据集', '', '', 1, 0)");
    }

    /**
     * Category 80 is level 1 with parent 0; category 81 is level 3 under business model 1 and
     * holds rule 71.
     */
    private static final String CATEGORIES = "sql insert into t_eb_examinecategory (fid, fmodelid, fname, flevel, fparentid, fbusinessmodelid) values"
            + " (80, 10, '勾稽关系分类', 1, 0, 0), (81, 10, '收支', 3, 0, 1)";

    private static long listRows(List<String> out) {
        return out.stream().filter(l -> l.startsWith("billlistap:")).count();
    }

    @Test
    public void openCreatesTheRootCategoryAndListsTheFirstBizModelsRulesWithNames() {
        // With no category seeded, opening inserts the root row that is read back here.
        List<String> out = run(OPEN, "show billlistap", "sql select fname, fcode, flevel, fparentid, fmodelid, fcreaterid from t_eb_examinecategory");
        assertShown(out, "{fname=勾稽关系分类, fcode=kingdeeVirtualRoot, flevel=1, fparentid=null, fmodelid=10, fcreaterid=1}");
        assertShown(out, "tree treeviewap: focus 1 业务模型一");
        assertShown(out, "visible false: syncdate,syncstatus");
        // Only 71 and 72 are both in the dataSet and in business model 1, which is the node
        // focused first.
        assertEquals(2, listRows(out));
        // Member references become names, e.g. [Account].[A01] turns into A01's name. Rule 71's
        // stored main dimension is empty, yet the row still shows the Account dimension's name.
        assertShown(out, "billlistap: {id=71, model=epm_model#10, number=K1, name=收入大于成本, checkinfluence=null, formula=[收入]>=[成本],"
                + " maindimension=科目, businessmodel=eb_businessmodel#1, category=eb_examinecategory#81}");
        // [Template].[51] becomes the template's name, while [Account].[A09] matches no member and
        // stays as written. '102-Entity' shows dimension 102's name, and category 0 shows as null.
        assertShown(out, "billlistap: {id=72, model=epm_model#10, number=K2, name=华东与模板, checkinfluence=null,"
                + " formula=[华东]=[模板一]+[Account].[A09], maindimension=组织, businessmodel=eb_businessmodel#1, category=null}");
    }

    @Test
    public void treeClicksFilterByCategoryOrShowAllOfTheDataSet() {
        List<String> out = run(CATEGORIES, OPEN, "select treeviewap 81", "show billlistap");
        assertShown(out, "tree treeviewap: node 80 勾稽关系分类");
        assertEquals(1, listRows(out));
        assertEquals(1, out.stream().filter(l -> l.startsWith("billlistap: {id=71")).count());
        // The root node 80 shows all three dataSet rules across both business models.
        out = run("select treeviewap 80", "show billlistap");
        assertEquals(3, listRows(out));
        // In rule 73 the Entity member keeps its [Entity] prefix, unlike in rule 72, while the
        // Account member loses it.
        assertEquals(1, out.stream().filter(l -> l.startsWith("billlistap: {id=73") && l.contains("formula=[成本]>[Entity].[华东]")).count());
        // Still two rows: with level-1 category 80 already present, opening added no root.
        assertShown(run("sql select count(*) n from t_eb_examinecategory"), "{n=2}");
    }

    @Test
    public void laterPageHoldsItsRowsAndCountsThemAll() {
        run(OPEN, "show billlistap");
        kd.bos.form.events.BeforeCreateListDataProviderArgs args = new kd.bos.form.events.BeforeCreateListDataProviderArgs(this);
        ((MainSubModelExaminePlugin) runner.view().plugins().get(0)).createListDataProvider(args);
        args.getListDataProvider().setEntityName("eb_examine");
        args.getListDataProvider().setQFilters(new java.util.ArrayList<>());
        // Start 1 with size 1 returns only the second row, rule 72.
        assertEquals(72L, args.getListDataProvider().getData(1, 1).stream().mapToLong(r -> r.getLong("id")).sum());
        // The count is 4, so rule 74, which lies outside the dataSet, is counted too.
        assertEquals(4, args.getListDataProvider().getRealCount());
    }

    @Test
    public void withoutDataSetTheMainModelListsNothing() {
        assertEquals(0, listRows(run(CATEGORIES, OPEN.replace(" dataSet=[71,72,73]", ""), "show billlistap")));
    }

    @Test
    public void syncModeShowsTheSubModelsSyncStatus() {
        List<String> out = run(CATEGORIES, "sql insert into t_eb_mainsubmodel_sync values (1, 'S1', 'eb_examine', 71, null, '3')",
            OPEN + " isSync=json:true subModelNumber=S1", "show billlistap");
        assertShown(out, "visible true: syncdate,syncstatus");
        assertShown(out, "billlistap: {id=71, model=epm_model#10, number=K1, name=收入大于成本, checkinfluence=null, formula=[收入]>=[成本],"
                + " maindimension=科目, businessmodel=eb_businessmodel#1, category=eb_examinecategory#81, syncdate=null, syncstatus=3}");
    }
    @Test
    public void syncModeFiltersBySyncStatusAfterReadingItAgainEachSearch() {
        // Rule 71 has status 3 and rule 72 status 1; rule 73 has no sync row, so neither filter
        // matches it.
        List<String> out = run(CATEGORIES, "sql insert into t_eb_mainsubmodel_sync values (1, 'S1', 'eb_examine', 71, null, '3'), (2, 'S1', 'eb_examine', 72, null, '1')",
            OPEN + " isSync=json:true subModelNumber=S1", "select treeviewap 80", "filter syncstatus=3", "show billlistap");
        assertEquals(1, listRows(out));
        assertEquals(1, out.stream().filter(l -> l.startsWith("billlistap: {id=71") && l.endsWith("syncstatus=3}")).count());
        // On the same view the new filter now matches 72, so statuses are read again on each
        // search rather than kept from the first one.
        out = run("filter syncstatus=1", "show billlistap");
        assertEquals(1, listRows(out));
        assertEquals(1, out.stream().filter(l -> l.startsWith("billlistap: {id=72") && l.endsWith("syncstatus=1}")).count());
    }
}
