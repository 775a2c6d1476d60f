/*
 * Exercises MemberCheckUtils' leaf checks on entity members of model 10, dimension 102. The seed
 * gives each leaf from 603 to 607 one kind of use, leaves 602 unused and disables 608, so each
 * assertion isolates one reason a member may not become a leaf. checkIsLeaf is called through the
 * leaf helper, and the last test calls checkIsAllLeaf on sets of members.
 */
package kd.epm.eb.formplugin.dimension.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.epm.eb.formplugin.PluginTestCase;

public class MemberCheckUtilsTest extends PluginTestCase {

    /** Entity members 601 (parent) and 602..608 (leaves, 608 disabled) of model 10; business model 801 uses view 901. */
    private void seed() {
        seedModels();
        // The uses sit in separate tables: 603 in a member quote, 604 in an adjust-bill detail,
        // 605 in the entry table of an apply template, 606 in a member mapping of business model
        // 801, and 607 in 801's control-record table. The template JSON points its entry entities
        // at t_eb_applyentry_test with column h_entity of dimension 102, which the table stores as
        // fh_entity.
        run("sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fisleaf, fdisable) values"
                + " (601, 10, 102, 'E', '组织', 0, false, false), (602, 10, 102, 'E2', '空闲', 601, true, false),"
                + " (603, 10, 102, 'E3', '被引用', 601, true, false), (604, 10, 102, 'E4', '调整', 601, true, false),"
                + " (605, 10, 102, 'E5', '申报', 601, true, false), (606, 10, 102, 'E6', '映射', 601, true, false),"
                + " (607, 10, 102, 'E7', '管控', 601, true, false), (608, 10, 102, 'E8', '禁用', 601, true, true)",
            "sql insert into t_eb_memberquote (fid, fmodelid, fdimensionid, fmemberid, fresourcetype, fresourceid) values (1, 10, 102, 603, 'approvetype', 9)",
            "sql insert into t_eb_adjustbill values (11, 10, 'ADJ1')",
            "sql insert into t_eb_adjdetail values (12, 11, 1, 604)",
            "sql create table t_eb_applyentry_test (fid bigint, fh_entity bigint)",
            "sql insert into t_eb_applyentry_test values (1, 605)",
            "sql insert into t_eb_applytemplate values (21, 10, 'AT1', '申报模板', '{\"entityinfomap\":{\"mainentryentity\":\"t_eb_applyentry_test\","
                + "\"bizentryentity\":\"t_eb_applyentry_test\"},\"columns\":[{\"type\":\"dimension\",\"key\":\"h_entity\",\"dimensionId\":102}]}')",
            "sql insert into t_eb_businessmodel values (801, 10, 'BM1', '业务模型一')",
            "sql insert into t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fissysview) values (901, 10, 102, 'V1', '视图一', 0, false)",
            "sql insert into t_eb_dimmembermapping values (31, 10, 801, 'Entity')",
            "sql insert into t_eb_membermapping values (32, 31, 1, 606, '1')",
            "sql create table t_eb_bgcontrolrecord_801 (fid bigint, fmodelid bigint, forgunitid bigint)",
            "sql insert into t_eb_bgcontrolrecord_801 values (1, 10, 607)");
    }

    private static boolean leaf(Long viewId, long memberId) {
        return MemberCheckUtils.get().checkIsLeaf(10L, 102L, viewId, Collections.singleton(memberId));
    }

    @Test
    public void memberInUseCannotBecomeLeaf() {
        seed();
        assertTrue(leaf(null, 602L));
        assertFalse(leaf(null, 603L));
        assertFalse(leaf(null, 604L));
        assertFalse(leaf(null, 605L));
        assertFalse(leaf(null, 606L));
        // 607 fails even when view 901 is given; its only use is the control record of business
        // model 801.
        assertFalse(leaf(901L, 607L));
        try {
            leaf(null, 608L);
            fail("disabled member accepted");
        } catch (KDBizException e) {
            assertEquals("不能将成员移动到目标禁用成员下，请检查。", e.getMessage());
        }
    }

    @Test
    public void applyTemplateWithoutColumnsUsesNoMember() {
        seed();
        // This template's JSON has no columns list, and reading it must not mark any member as
        // used, so 602 still passes.
        run("sql insert into t_eb_applytemplate values (22, 10, 'AT2', '无列模板', '{\"entityinfomap\":{}}')");
        assertTrue(leaf(null, 602L));
    }

    @Test
    public void mappingCountsOnlyForBusinessModelsOfView() {
        seed();
        run("sql insert into t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fissysview) values (902, 10, 102, 'V2', '视图二', 0, false)",
            "sql insert into t_eb_datasetdim values (41, 51, 1, 102, 902)", "sql insert into t_eb_dataset (fid, fmodelid, fnumber, fname, fbusinessmodelid) values (51, 10, 'DS1', '数据集', 801)");
        // Dataset 51 ties business model 801 to view 902, so 606's mapping in 801 counts under 902
        // and the check fails. No dataset ties 801 to view 901, so 606 passes there.
        assertFalse(leaf(902L, 606L));
        assertTrue(leaf(901L, 606L));
    }

    @Test
    public void subModelMembersNeverFree() {
        seed();
        // A parent number makes model 10 a sub-model, after which even the unused 602 fails.
        run("sql update t_eb_model set fparentnumber = 'M3' where fid = 10");
        assertFalse(leaf(null, 602L));
    }

    @Test
    public void leafOnlyWhenLeafInBothStructureAndRootViews() {
        seed();
        // View 901 gets root 601 with 602 and 603 under it and 604 under 603, so only 602 and 604
        // are view leaves. The update then makes 604 a non-leaf in the structure table.
        run("sql insert into t_eb_viewmember (fid, fmodelid, fdimensionid, fviewid, fmemberid, fparentid, fisleaf) values"
            + " (71, 10, 102, 901, 601, 0, 0), (72, 10, 102, 901, 602, 71, 1), (73, 10, 102, 901, 603, 71, 0), (74, 10, 102, 901, 604, 73, 1)",
            "sql update t_eb_structofent set fisleaf = false where fid = 604");
        MemberCheckUtils utils = MemberCheckUtils.get();
        assertFalse(utils.checkIsAllLeaf(10L, 102L, null, new java.util.HashSet<>(java.util.Arrays.asList(602L, 603L))));
        assertFalse(utils.checkIsAllLeaf(10L, 102L, null, new java.util.HashSet<>(java.util.Arrays.asList(601L, 602L))));
        assertFalse(utils.checkIsAllLeaf(10L, 102L, null, Collections.singleton(603L)));
        // With view 901, 604 is a view leaf but not a structure leaf and fails, while 602 is a
        // leaf in both and passes.
        assertFalse(utils.checkIsAllLeaf(10L, 102L, 901L, Collections.singleton(604L)));
        assertTrue(utils.checkIsAllLeaf(10L, 102L, 901L, Collections.singleton(602L)));
    }
}
