/*
 * Tests the model transport round trip. seedAndOpen loads model 10's Entity member tree, a custom
 * property, views and a business model, plus a clashing Entity dimension and member E01 in model
 * 30, then opens the transport form. exportModel10 runs the export controller and reads the
 * package URL back from the export log row. importFile hands a URL to the import controller and
 * returns the import log rows. The tests check that the package is one AES-encrypted json inside a
 * zip, that imports create or merge rows by number, and that wrong or clashing files end with
 * status 3 and a logged message.
 */
package kd.epm.eb.formplugin.dataModelTrans.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.db.DataStore;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.mvc.form.FormView;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.PluginTestCase;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelExportRequest;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelImportRequest;
import kd.epm.eb.formplugin.dataModelTrans.enums.OutputTypeEnum;
import kd.epm.eb.formplugin.dataModelTrans.importmodel.service.DataModelReadJsonFile;

public class DataModelTransportTest extends PluginTestCase {

    @After
    public void removeTempFiles() {
        // After each test, deletes the local folder the import reader unpacks files into, so files
        // extracted in one test cannot be read by the next.
        DataModelReadJsonFile.deleteFile(new File("epm-eb-temp-datamodel-transport-import"));
    }

    /** 体系 10 的视图（上级视图）、业务模型、Entity 维度的成员（上级下的下级）和自定义属性；体系 30 已有维度 Entity 及成员 E01，名称不同 */
    private FormView seedAndOpen() {
        // On top of the base models, this builds model 10's tree 511 > 512 > 513 (long numbers
        // Entity, Entity!E01, Entity!E01!E0101) with executor 2. Model 30 gets its own Entity
        // dimension 301 and a root member E01 with a different name, so an import into 30 must
        // match rows by number.
        seedModels();
        run("sql insert into t_eb_structofent (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fexecutorid) values"
                + " (511, 10, 102, 'Entity', '组织', 0, 'Entity', 1, 2), (512, 10, 102, 'E01', '华北', 511, 'Entity!E01', 2, 2),"
                + " (513, 10, 102, 'E0101', '北京', 512, 'Entity!E01!E0101', 3, 2), (521, 30, 301, 'E01', '旧华北', 0, 'E01', 1, 2)",
            "sql insert into t_eb_customproperty (fid, fmodelid, fdimensionid, fnumber, fname) values (801, 10, 102, 'Region', '区域')",
            "sql insert into t_eb_custompropertyvalue (fid, fmodelid, fpropertyid, fnumber, fname) values (811, 10, 801, 'North', '北区')",
            "sql insert into t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values"
                + " (601, 10, 102, 'EntityBase', '组织基础视图', 0), (602, 10, 102, 'EntityMgmt', '管理视图', 601)",
            "sql insert into t_eb_businessmodel (fid, fmodelid, fnumber, fname) values (701, 10, 'BM1', '费用模型')",
            "sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (301, 30, 'Entity', '旧组织', 1)",
            "open bgmd_modeltransport kd.epm.eb.formplugin.AbstractFormPlugin");
        // The returned view is the transport form; the controllers below take its first plugin as
        // their host plugin.
        return runner.view();
    }

    private String exportModel10(FormView view) {
        DataModelExportRequest request = new DataModelExportRequest();
        request.setExportModelIdList(Collections.singletonList(10L));
        // "M1" and "体系一" are the model number and name written to the log row. The next line reads
        // the log at once, so the export is expected to have finished when exportModel returns.
        DataModelExportController.getInstance().exportModel(request, view, (AbstractFormPlugin) view.plugins().get(0), "M1", "体系一");
        // Only export rows have ftype '1'. Taking row 0 assumes a single export per test, which is
        // how every caller uses it.
        return (String) DataStore.select("select furl from t_bgmd_modeltransport_log where ftype = '1'").get(0).get("furl");
    }

    private static byte[] download(String url) throws IOException {
        // The URL's query carries two parameters, and their values, in that order, are the two
        // keys of the temp-file cache lookup. The split relies on that order and on no '=' inside
        // a value.
        String[] query = new URL(url).getQuery().split("&");
        // The cast is needed to reach the keyed get, which returns the cached file as a stream.
        TempFileCacheDownloadable cache = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
        return IOUtils.toByteArray(cache.get(query[0].split("=")[1], query[1].split("=")[1]).getInputStream());
    }

    @Test
    public void exportRunsTheJobAndLogsTheEncryptedPackage() throws IOException {
        FormView view = seedAndOpen();
        String url = exportModel10(view);
        // Status 1 with progress 100% is the finished state; fcreater 1 is the user the test runs
        // as.
        List<String> out = run("sql select fmodelnumber, fmodelname, ftype, fstatus, fprogress, fcreater from t_bgmd_modeltransport_log");
        assertShown(FormView.output(), "job: 体系引出 kd.epm.eb.formplugin.dataModelTrans.async.task.DataModelExportTask");
        assertShown(out, "{fmodelnumber=M1, fmodelname=体系一, ftype=1, fstatus=1, fprogress=100%, fcreater=1}");
        // The package is a zip whose first entry is named after the model number passed to
        // exportModel, here M1.json.
        ZipArchiveInputStream zip = new ZipArchiveInputStream(new ByteArrayInputStream(download(url)));
        assertEquals("M1.json", zip.getNextEntry().getName());
        // After getNextEntry, reading the zip stream yields only that entry's bytes. They are AES
        // cipher text, so the json can be inspected only after decrypting.
        String json = EncrypterFactory.getAesEncrypter().decrypt(IOUtils.toString(zip, StandardCharsets.UTF_8));
        // Each top-level key is a form name that maps table names to arrays of rows; model 10's
        // view 601 and member 511 appear first in their tables.
        assertTrue(json, json.contains("\"eb_dimensionview\":{\"t_eb_dimensionview\":[{\"FID\":601,"));
        assertTrue(json, json.contains("\"epm_entitymembertree\":{\"t_eb_structofent\":[{\"FID\":511,"));
        // A child table's array opens with a header object naming its father table and linking
        // field; here property values point to t_eb_customproperty by FID.
        assertTrue(json, json.contains("\"t_eb_custompropertyvalue\":[{\"fathertable\":\"t_eb_customproperty\",\"fatherrelationfield\":\"FID\"},{\"FID\":811,"));
    }

    @Test
    public void eachModelsExportParamTakesTheRequestedType() {
        seedModels();
        DataModelExportRequest request = new DataModelExportRequest();
        request.setExportModelIdList(Collections.singletonList(10L));
        request.setExportType(OutputTypeEnum.ALL);
        // The type is set after the model ids, yet the per-model param still carries it, so a type
        // set after the ids still reaches each model.
        assertEquals(OutputTypeEnum.ALL, request.getDataModelExportParamList().get(0).getExportType());
    }

    private List<String> importFile(FormView view, String url, Long toModelId, boolean isExist, Map<String, String> resetMap) {
        DataModelImportRequest request = new DataModelImportRequest();
        request.setFileUrl(url);
        request.setToModelId(toModelId);
        request.setExist(isExist);
        request.setModelNumberResetMap(resetMap);
        // A null toModelId with isExist false asks for a new model. resetMap renames exported
        // model numbers, for example M1 to M1C.
        DataModelImportController.getInstance().importModel(request, view, (AbstractFormPlugin) view.plugins().get(0), "M3", "体系三");
        // Copied into an ArrayList so callers can append further query output.
        return new ArrayList<>(run("sql select fstatus, ferrormessage from t_bgmd_modeltransport_log where ftype = '2'"));
    }

    /** 成员及其上级、长编码、所属维度和执行人 */
    private List<String> members(String modelNumber) {
        // The left join on the parent keeps root members, whose fparentid 0 matches no row, and
        // shows their parent as null. Ordering by long number lists each parent before its
        // children.
        return new ArrayList<>(run("sql select m.fnumber, p.fnumber parent, m.flongnumber, d.fnumber dim, m.fexecutorid from t_eb_structofent m"
            + " join t_eb_dimension d on d.fid = m.fdimensionid and d.fmodelid = m.fmodelid left join t_eb_structofent p on p.fid = m.fparentid"
            + " join t_eb_model o on o.fid = m.fmodelid where o.fnumber = '" + modelNumber + "' order by m.flongnumber"));
    }

    @Test
    public void importIntoANewModelUnderTheResetNumberCarriesMembersUnderTheirParents() {
        FormView view = seedAndOpen();
        // Imports M1's package as a new model numbered M1C.
        List<String> log = importFile(view, exportModel10(view), null, false, Collections.singletonMap("M1", "M1C"));
        List<String> out = members("M1C");
        // A count of 2 for numbers like 'M1%' means the original M1 still exists beside M1C rather
        // than being overwritten.
        out.addAll(run("sql select count(*) n from t_eb_model where fnumber like 'M1%'",
            "sql select v.fnumber, p.fnumber prop from t_eb_custompropertyvalue v join t_eb_customproperty p on p.fid = v.fpropertyid"
                + " join t_eb_model o on o.fid = v.fmodelid and o.fid = p.fmodelid where o.fnumber = 'M1C'"));
        assertShown(log, "{fstatus=1, ferrormessage=null}");
        // The executor is 1, the importing user, although the exported rows carried executor 2.
        assertShown(out, "{fnumber=Entity, parent=null, flongnumber=Entity, dim=Entity, fexecutorid=1}");
        assertShown(out, "{fnumber=E0101, parent=E01, flongnumber=Entity!E01!E0101, dim=Entity, fexecutorid=1}");
        assertShown(out, "{n=2}");
        assertShown(out, "{fnumber=North, prop=Region}");
    }

    @Test
    public void importOfAnExistingModelNumberIsRefusedUnlessIntoThatModel() {
        FormView view = seedAndOpen();
        String url = exportModel10(view);
        // Without a reset map and without isExist, an existing number M1 is refused with status 3.
        // The second call sets isExist with no target id, which imports into the model of the same
        // number.
        assertShown(importFile(view, url, null, false, null), "{fstatus=3, ferrormessage=体系编码 M1 已存在，请重置编码后引入，或引入到已有体系。}");
        importFile(view, url, null, true, null);
        List<String> out = run("sql select count(*) n from t_eb_model where fnumber = 'M1'",
            "sql select count(*) members from t_eb_structofent where fmodelid = 10", "sql select fstatus from t_bgmd_modeltransport_log where ftype = '2'");
        assertShown(out, "{n=1}");
        // Model 10 still has exactly its three members, so importing a model into itself updates
        // rows instead of adding copies.
        assertShown(out, "{members=3}");
        assertShown(out, "{fstatus=1}");
    }

    @Test
    public void importOfAFileOfAnotherKindIsRefused() throws IOException {
        FormView view = seedAndOpen();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Builds a well-formed zip whose single json holds only an eb_bizrule form and no model,
        // so the import can read it but finds no model in it.
        try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream(bytes)) {
            zip.putArchiveEntry(new ZipArchiveEntry("R1.json"));
            zip.write("{\"eb_bizrule\":{\"t_eb_bizrule\":[]}}".getBytes(StandardCharsets.UTF_8));
            zip.closeArchiveEntry();
        }
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("R1.zip", new ByteArrayInputStream(bytes.toByteArray()), 7200);
        assertShown(importFile(view, url, 30L, true, null), "{fstatus=3, ferrormessage=引入文件中没有体系。}");
    }

    @Test
    public void importAddsNewRowsAndUpdatesThoseWithTheSameNumber() {
        FormView view = seedAndOpen();
        DataModelImportRequest request = new DataModelImportRequest();
        request.setFileUrl(exportModel10(view));
        // Targets existing model 30, which already holds dimension Entity (301) and member E01
        // (521) under other names.
        request.setToModelId(30L);
        request.setExist(true);
        DataModelImportController.getInstance().importModel(request, view, (AbstractFormPlugin) view.plugins().get(0), "M3", "体系三");
        List<String> out = run("sql select fid, fname from t_eb_dimension where fmodelid = 30 and fnumber = 'Entity'",
            "sql select v.fnumber, d.fnumber dim, p.fnumber parent from t_eb_dimensionview v join t_eb_dimension d on d.fid = v.fdimensionid"
                + " left join t_eb_dimensionview p on p.fid = v.fparentid where v.fmodelid = 30 order by v.fnumber",
            "sql select fnumber from t_eb_businessmodel where fmodelid = 30",
            "sql select count(*) n from t_eb_dimension where fmodelid = 30",
            "sql select ftype, fstatus, fprogress from t_bgmd_modeltransport_log where ftype = '2'",
            "sql select fid, fparentid > 0 parented, flongnumber from t_eb_structofent where fmodelid = 30 and fnumber = 'E01'");
        assertShown(FormView.output(), "job COMPLETED: 体系引入");
        // Dimension 301 keeps its id but takes the imported name: a row matched by number is
        // updated in place.
        assertShown(out, "{fid=301, fname=组织}");
        assertShown(out, "{fnumber=EntityBase, dim=Entity, parent=null}");
        assertShown(out, "{fnumber=EntityMgmt, dim=Entity, parent=EntityBase}");
        assertShown(out, "{fnumber=BM1}");
        // Four dimensions in model 30 means the existing Entity dimension was merged rather than
        // added a second time.
        assertShown(out, "{n=4}");
        assertShown(out, "{ftype=2, fstatus=1, fprogress=100%}");
        // Member 521 keeps its id but now hangs under the imported Entity root, with long number
        // Entity!E01 as in model 10's tree.
        assertShown(out, "{fid=521, parented=true, flongnumber=Entity!E01}");
    }

    @Test
    public void importOfAFileThatIsNoZipFailsAndLogsWhy() {
        FormView view = seedAndOpen();
        DataModelImportRequest request = new DataModelImportRequest();
        // A bare json file that is not wrapped in a zip.
        request.setFileUrl(CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("M1.json",
            new ByteArrayInputStream("{\"epm_model\":{}}".getBytes(StandardCharsets.UTF_8)), 7200));
        DataModelImportController.getInstance().importModel(request, view, (AbstractFormPlugin) view.plugins().get(0), "M3", "体系三");
        List<String> out = run("sql select fstatus, ferrormessage from t_bgmd_modeltransport_log where ftype = '2'");
        // The job itself ends FAILED, and the reason is also written to the import log row.
        assertShown(FormView.output(), "job FAILED: 体系引入");
        assertShown(out, "{fstatus=3, ferrormessage=引入文件应为只含 json 文件的 zip 包。}");
    }
}
