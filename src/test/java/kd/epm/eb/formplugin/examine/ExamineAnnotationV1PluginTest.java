/*
 * Tests the annotation dialog, opened as a child of the examine check report, with the results to
 * annotate passed as a Base64 list. Saving trims the remark, writes annotation rows carrying
 * model, report process, examine and remark, and links each chosen result to the row of its own
 * examine and process. It also changes result statuses by the examine's check-influence value,
 * while unchosen results stay unlinked. While the dialog is open, t_eb_exannotation_mutual records
 * the processes along with the user.
 */
package kd.epm.eb.formplugin.examine;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.formplugin.PluginTestCase;

public class ExamineAnnotationV1PluginTest extends PluginTestCase {

    /** Rules 5 (annotation required) and 6 (pop-up hint); results of report processes 701 and 702. */
    private void seed() {
        seedModels();
        // Result rows give id, model, examine, report process, status and annotation id. Rule 5
        // has results for processes 701 and 702; rule 6 has results for 701, 702 and 703 with
        // statuses 2, 1 and 3. None is annotated yet.
        run("sql insert into t_eb_examine (fid, fmodelid, fnumber, fname, fcheckinfluence) values (5, 10, 'E5', '平衡检查', '2'), (6, 10, 'E6', '提示检查', '1')",
            "sql insert into t_eb_examine_result_report values (1, 10, 5, 701, 2, null), (2, 10, 5, 702, 2, null),"
                + " (3, 10, 6, 701, 2, null), (4, 10, 6, 702, 1, null), (5, 10, 6, 703, 3, null)");
    }

    /**
     * Takes flat triples of result id, examine id and report process and serializes the rows to
     * Base64 for examineReport. For example, reports(1, 5, 701) gives one row with id 1,
     * examine.id 5 and reportprocess 701. A length that is not a multiple of three throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String reports(long... idExamineProcess) {
        List<DynamicObject> rows = new ArrayList<>();
        for (int i = 0; i < idExamineProcess.length; i += 3) {
            DynamicObject row = new DynamicObject();
            row.set("id", idExamineProcess[i]);
            row.set("examine.id", idExamineProcess[i + 1]);
            row.set("reportprocess", idExamineProcess[i + 2]);
            rows.add(row);
        }
        return SerializationUtils.serializeToBase64(rows);
    }

    @Test
    public void annotatesFailedResultsAndReleasesLock() {
        seed();
        // Results 1, 3, 4 and 5 are chosen; result 2, of rule 5 and process 702, is left out.
        String open = "child eb_examine_annotatio_v1 kd.epm.eb.formplugin.examine.ExamineAnnotationV1Plugin model=10 reportprocess=701 examineReport="
            + reports(1, 5, 701, 3, 6, 701, 4, 6, 702, 5, 6, 703);
        // The check report is opened first to act as the parent. The first remark is only spaces
        // and is refused; the second is saved with its outer spaces trimmed.
        List<String> out = run("open eb_examinecheckreport kd.epm.eb.formplugin.qinganalysis.QingAnalysisFieldTypePlugin", open,
            "sql select fannotation_process, fannotation_user from t_eb_exannotation_mutual order by fannotation_process",
            "set remark \"   \"", "click button_ok", "set remark \" 差额已说明 \"", "click button_ok",
            "sql select fmodelid, freportprocessid, fexamineid, fremark from t_eb_examine_annotatio_v1 order by fexamineid, freportprocessid",
            "sql select r.fid, r.fstatus, a.fexamineid, a.freportprocessid from t_eb_examine_result_report r"
                + " left join t_eb_examine_annotatio_v1 a on a.fid = r.fannotationid order by r.fid",
            "sql select count(*) n from t_eb_exannotation_mutual");
        // While the dialog is open, the mutual table holds process 703 for user 1, even though the
        // dialog was opened for process 701.
        assertShown(out, "{fannotation_process=703, fannotation_user=1}");
        assertShown(out, "tip: 批注信息不允许为纯空格。");
        assertShown(out, "{fmodelid=10, freportprocessid=701, fexamineid=5, fremark=差额已说明}");
        assertShown(out, "{fmodelid=10, freportprocessid=703, fexamineid=6, fremark=差额已说明}");
        assertShown(out, "return data: success");
        // 批注必填：不通过-可批注转批注通过；弹窗提示：不通过-可批注不变，不通过转批注通过；未选的检查结果不动
        assertShown(out, "{fid=1, fstatus=4, fexamineid=5, freportprocessid=701}");
        assertShown(out, "{fid=2, fstatus=2, fexamineid=null, freportprocessid=null}");
        assertShown(out, "{fid=3, fstatus=2, fexamineid=6, freportprocessid=701}");
        assertShown(out, "{fid=4, fstatus=4, fexamineid=6, freportprocessid=702}");
        assertShown(out, "{fid=5, fstatus=4, fexamineid=6, freportprocessid=703}");
        // Two rows remain in the mutual table after the save.
        assertShown(out, "{n=2}");
    }

    @Test
    public void failedResultOfAnotherBehaviourStaysFailed() {
        seed();
        // Rule 7 has check influence '0', a value the first test does not cover; its result with
        // status 1 keeps that status after being annotated.
        List<String> out = run("sql insert into t_eb_examine (fid, fmodelid, fnumber, fname, fcheckinfluence) values (7, 10, 'E7', '禁止检查', '0')",
            "sql insert into t_eb_examine_result_report values (6, 10, 7, 701, 1, null)", "open eb_examinecheckreport kd.epm.eb.formplugin.qinganalysis.QingAnalysisFieldTypePlugin",
            "child eb_examine_annotatio_v1 kd.epm.eb.formplugin.examine.ExamineAnnotationV1Plugin model=10 reportprocess=701 examineReport=" + reports(6, 7, 701),
            "set remark \"说明\"", "click button_ok", "sql select fstatus from t_eb_examine_result_report where fid = 6");
        assertShown(out, "{fstatus=1}");
    }

    @Test
    public void uploadedFilesAreAttachedToAnnotation() {
        seed();
        // Two files are uploaded and the second is removed, so only pom.xml is attached. The join
        // checks that its attachment row points to the saved annotation and that its file id was
        // moved to a path under that annotation's id.
        List<String> out = run("open eb_examinecheckreport kd.epm.eb.formplugin.qinganalysis.QingAnalysisFieldTypePlugin",
            "child eb_examine_annotatio_v1 kd.epm.eb.formplugin.examine.ExamineAnnotationV1Plugin model=10 reportprocess=701 examineReport="
                + reports(1, 5, 701),
            "upload attachmentpanelap pom.xml", "upload attachmentpanelap README.md", "remove attachmentpanelap README.md",
            "set remark \"附说明\"", "click button_ok",
            "sql select t.fbilltype, t.fnumber, t.finterid = a.fid same, t.ffileid = concat('/epm/eb_examine_annotatio_v1/', a.fid, '/pom.xml') moved,"
                + " t.fattachmentname, t.fextname, t.fattachmentpanel from t_bos_attachment t, t_eb_examine_annotatio_v1 a");
        assertShown(out, "{fbilltype=eb_examine_annotatio_v1, fnumber=rc-upload-1, same=true, moved=true, fattachmentname=pom.xml,"
            + " fextname=xml, fattachmentpanel=attachmentpanelap}");
        assertNotShown(out, "exception");
    }

    @Test
    public void cancelAsksBeforeDroppingChangedRemark() {
        seed();
        String open = "child eb_examine_annotatio_v1 kd.epm.eb.formplugin.examine.ExamineAnnotationV1Plugin model=10 reportprocess=701 examineReport="
            + reports(1, 5, 701);
        // Cancel on an untouched dialog closes it at once. After a remark is typed, cancel asks
        // first: declining keeps the dialog open, a second cancel asks again, and confirming
        // closes it. The output therefore shows two prompts and two closes, with a close as the
        // last line.
        List<String> out = run("open eb_examinecheckreport kd.epm.eb.formplugin.qinganalysis.QingAnalysisFieldTypePlugin", open,
            "click button_cancel", open, "set remark \"草稿\"", "click button_cancel", "confirm cancel", "click button_cancel", "confirm yes");
        assertEquals(2, out.stream().filter(l -> l.startsWith("confirm OKCancel: 检测到您有更改内容")).count());
        assertEquals(2, out.stream().filter("close: eb_examine_annotatio_v1"::equals).count());
        assertEquals("close: eb_examine_annotatio_v1", out.get(out.size() - 1));
    }
}
