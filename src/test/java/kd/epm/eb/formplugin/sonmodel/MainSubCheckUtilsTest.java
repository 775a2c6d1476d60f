/*
 * Tests MainSubCheckUtils.checkTreeLevelBreak, which reports chosen members that break the member
 * tree of a roll-in selection. seed builds an Entity tree in model 10 and a view 900 that
 * rearranges it, then opens a bare roll-in page whose view the check writes into. Broken members
 * come back as "id:number name". The check also leaves the dimension number and the tree JSON in
 * the page cache.
 */
package kd.epm.eb.formplugin.sonmodel;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.PluginTestCase;

public class MainSubCheckUtilsTest extends PluginTestCase {

    /** 卷入设置页面 */
    public static class RollInPage extends AbstractFormPlugin {
    }

    private IFormView view;

    @Before
    public void seed() {
        // The Entity tree runs 301 > 302 > 303 > 304 by level, with E02 (305, member source '1')
        // under the root. In view 900, E02's view member 912 sits between root 911 and E01's view
        // member 913.
        run("sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (102, 10, 'Entity', '组织', 1), (106, 10, 'Dept', '部门', 2)",
            "sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fmembersource) values"
                + " (301, 10, 102, 'Entity', '组织', 0, 1, 1, '0'), (302, 10, 102, 'E01', '华东', 301, 2, 1, '0'),"
                + " (303, 10, 102, 'E0101', '上海', 302, 3, 1, '0'), (304, 10, 102, 'E010101', '浦东', 303, 4, 1, '0'),"
                + " (305, 10, 102, 'E02', '华南', 301, 2, 2, '1')",
            "sql insert into t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname) values (900, 10, 102, 'V1', '管理视图')",
            "sql insert into t_eb_viewmember (fid, fmodelid, fdimensionid, fviewid, fmemberid, fparentid, fdseq, fnumber, fname, flevel, fmembersource) values"
                + " (911, 10, 102, 900, 301, 0, 1, 'Entity', '组织', 1, '0'), (912, 10, 102, 900, 305, 911, 1, 'E02', '华南', 2, '1'),"
                + " (913, 10, 102, 900, 302, 912, 1, 'E01', '华东', 3, '0')",
            "open eb_rollin " + RollInPage.class.getName() + " model=json:10");
        view = runner.view();
    }

    /**
     * Checks the Entity dimension; the tests pass 0 for the dimension's own tree and 900 for the
     * view.
     */
    private List<String> check(Long viewId, Long... ids) {
        return new MainSubCheckUtils().checkTreeLevelBreak(view, "Entity", viewId, new HashSet<>(Arrays.asList(ids)));
    }

    @Test
    public void membersWhoseParentIsNotRolledInBreakTheTree() {
        // 304's parent 303 is not chosen, so 304 is reported with its id, number and name.
        assertEquals(Arrays.asList("304:E010101 浦东"), check(0L, 301L, 302L, 304L));
        assertEquals("Entity", view.getPageCache().get("dimensionNumber"));
        // The regex keeps the first "id" value in the cached tree JSON, which must be the root
        // 301.
        assertEquals("301", view.getPageCache().get("lefttreeview").replaceAll(".*?\"id\":\"(\\d+)\".*", "$1"));
    }

    @Test
    public void unbrokenSelectionsAndAThirdLevelMemberUnderTheRootPass() {
        assertEquals(Arrays.asList(), check(0L, 301L, 302L, 303L));
        // Here 303's parent 302 is absent, yet nothing is reported; 304's parent 303 is present.
        assertEquals(Arrays.asList(), check(0L, 301L, 303L, 304L));
    }

    @Test
    public void inAViewAVirtualParentWithoutRolledInChildrenIsReported() {
        // 912 is chosen without its child 913 and is reported with an & after its id; adding 913
        // clears the report.
        assertEquals(Arrays.asList("912&:E02 华南"), check(900L, 911L, 912L));
        assertEquals(Arrays.asList(), check(900L, 911L, 912L, 913L));
    }

    /** Accounts 401, 402 are shared by all datasets (0), 403, 404 are of dataset 51, 405 of dataset 52. */
    @Test
    public void accountTreeHoldsTheSharedAccountsAndThoseOfTheDataset() {
        run("sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (101, 10, 'Account', '科目', 3)",
            "sql insert into t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flevel, fdseq, fdatasetid) values"
                + " (401, 10, 101, 'Account', '科目', 0, 1, 1, 0), (402, 10, 101, 'A01', '资产', 401, 2, 1, 0),"
                + " (403, 10, 101, 'A0101', '现金', 402, 3, 1, 51), (404, 10, 101, 'A010101', '库存现金', 403, 4, 1, 51),"
                + " (405, 10, 101, 'A0102', '存货', 402, 3, 2, 52)");
        // 404's parent 403 is not chosen, so 404 is reported, while 402 without its parent 401 is
        // not.
        assertEquals(Arrays.asList("404:A010101 库存现金"), new MainSubCheckUtils().checkTreeLevelBreak(view, "Account", 51L,
            new HashSet<>(Arrays.asList(402L, 404L))));
        String tree = view.getPageCache().get("lefttreeview");
        assertEquals("401", tree.replaceAll(".*?\"id\":\"(\\d+)\".*", "$1"));
        // 405 belongs to dataset 52, so the tree for dataset 51 leaves it out.
        assertEquals(false, tree.contains("\"405\""));
    }
}
