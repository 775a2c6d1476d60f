/*
 * Tests DataLockCaseService and DataLockCaseUtils on model 10, seeded with the period tree
 * BudgetPeriod > Q1 > M1, M2, versions V1 and V2, and data type D1. saveCase stores a case with
 * its dimension members and rebuilds the member-quote rows on each save. checkIntersection names
 * saved cases that share a member in every dimension, where a parent period covers its months.
 * saveCaseDetail replaces a case's detail rows and stores only row nodes whose lock periods differ
 * from their parent's. rebuildPeriodLock pushes parent locks down to children and keeps on each
 * parent what all its children share.
 */
package kd.epm.eb.formplugin.datalock.bgmddatalockcase;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class DataLockCaseServiceTest extends PluginTestCase {
    private final DataLockCaseService service = DataLockCaseService.getInstance();

    /** Model 10 with period Q1 (months M1, M2), versions V1, V2, data type D1 and audit trail EntityInput. */
    private void seed() {
        seedModels();
        run("sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname) values (105, 10, 'BudgetPeriod', '期间'), (106, 10, 'Version', '版本'),"
                + " (107, 10, 'DataType', '数据类型')",
            "sql insert into t_eb_structofbperiod (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fisleaf) values"
                + " (600, 10, 105, 'BudgetPeriod', '期间', 0, false), (601, 10, 105, 'Q1', 'Q1', 600, false),"
                + " (602, 10, 105, 'M1', 'M1', 601, true), (603, 10, 105, 'M2', 'M2', 601, true)",
            "sql insert into t_eb_structofversion (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values (701, 10, 106, 'V1', 'V1', 0), (702, 10, 106, 'V2', 'V2', 0)",
            "sql insert into t_eb_structofdatetype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values (801, 10, 107, 'D1', 'D1', 0)");
    }

    /**
     * Each case locks one period, one version, data type 801 and audit trail 502, in model 10 and
     * business model 5.
     */
    private DataLockCase lockCase(Long id, String name, long period, long version) {
        DataLockCase c = new DataLockCase(id, name, 10L, 5L, 0L);
        c.getPeriods().add(period);
        c.getVersions().add(version);
        c.getDatatypes().add(801L);
        c.getAudittrails().add(502L);
        return c;
    }

    @Test
    public void aSavedCaseKeepsItsMembersAndTheirQuotes() {
        seed();
        // A null id creates the case, and the saved case comes back with its new id.
        Long id = service.saveCase(lockCase(null, "A", 601L, 701L)).getId();
        assertShown(run("sql select fname, fmodelid, fbizmodelid from t_bgmd_datalockcase where fid = " + id), "{fname=A, fmodelid=10, fbizmodelid=5}");
        // Saving again with the same id switches the period to M1 (602) and the version to V2
        // (702).
        service.saveCase(lockCase(id, "A", 602L, 702L));
        // Quotes 502, 602, 702 and 801 remain, while the earlier 601 and 701 are gone, so the
        // quotes reflect only the current members.
        assertShown(run("sql select group_concat(fmemberid order by fmemberid) m from t_eb_memberquote where fresourcetype = 'datalock' and fresourceid = " + id),
            "{m=502,602,702,801}");
        assertShown(run("sql select fbasedataid from t_bgmd_datalockcaseversion where fid = " + id), "{fbasedataid=702}");
    }

    @Test
    public void casesOverlapWhenEveryDimensionSharesAMemberAndAPeriodCoversItsMonths() {
        seed();
        service.saveCase(lockCase(null, "A", 601L, 701L));
        // B locks M1 with V1; A locks Q1, which covers M1, with V1, so A is reported. C uses V2,
        // which A lacks, so nothing overlaps.
        assertEquals(Collections.singletonList("A"), service.checkIntersection(10L, 5L, lockCase(null, "B", 602L, 701L)));
        assertEquals(Collections.emptyList(), service.checkIntersection(10L, 5L, lockCase(null, "C", 602L, 702L)));
    }

    @Test
    public void onlyNodesWhoseLocksDifferFromTheirParentsAreStored() {
        seed();
        DataLockRowNode root = node(1L, "E0", "P1", "P2");
        DataLockRowNode same = node(2L, "E1", "P1", "P2");
        DataLockRowNode less = node(3L, "E2", "P1");
        root.addChild(same);
        root.addChild(less);
        // A stale detail row for case 9 that the save must remove.
        run("sql insert into t_bgmd_datalockcasedetail values (1, 'OLD', 'P9', 9)");
        service.saveCaseDetail(10L, 5L, 9L, root);
        // The root stores P1 and P2. E1 matches its parent and is skipped. E2 holds only P1, which
        // differs from its parent, so it is stored.
        assertShown(run("sql select group_concat(concat(fentity, ':', fperiod) order by fentity, fperiod) d from t_bgmd_datalockcasedetail where fcaseid = 9"),
            "{d=E0:P1,E0:P2,E2:P1}");
    }

    @Test
    public void locksGoDownToChildrenAndParentsKeepWhatAllChildrenShare() {
        DataLockRowNode root = node(1L, "E0", "P1");
        DataLockRowNode a = node(2L, "E1", "P2");
        DataLockRowNode b = node(3L, "E2", "P2", "P3");
        root.addChild(a);
        root.addChild(b);
        // The root's P1 is pushed down, making a P1,P2 and b P1,P2,P3. The children share P1 and
        // P2, so the root ends with P1,P2.
        DataLockCaseUtils.rebuildPeriodLock(root);
        assertEquals(new java.util.TreeSet<>(Arrays.asList("P1", "P2")), new java.util.TreeSet<>(root.getLockPeriods()));
        assertEquals(new java.util.TreeSet<>(Arrays.asList("P1", "P2", "P3")), new java.util.TreeSet<>(b.getLockPeriods()));
    }

    /**
     * Builds a childless node with the given id, entity number and lock periods.
     */
    private static DataLockRowNode node(Long id, String number, String... periods) {
        DataLockRowNode node = new DataLockRowNode();
        node.setId(id);
        node.setEntityNumber(number);
        node.getLockPeriods().addAll(Arrays.asList(periods));
        return node;
    }
}
