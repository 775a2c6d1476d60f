package kd.epm.eb.formplugin.dataModelTrans.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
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
import kd.epm.eb.formplugin.dataModelTrans.importmodel.service.DataModelReadJsonFile;

public class DataModelTransportTest extends PluginTestCase {

    @After
    public void removeTempFiles() {
        DataModelReadJsonFile.deleteFile(new File("epm-eb-temp-datamodel-transport-import"));
    }

    /** 体系 10 的视图（上级视图）和业务模型；体系 30 已有维度 Entity，名称不同 */
    private FormView seedAndOpen() {
        seedModels();
        run("sql insert into t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fparentid) values"
                + " (601, 10, 102, 'EntityBase', '组织基础视图', 0), (602, 10, 102, 'EntityMgmt', '管理视图', 601)",
            "sql insert into t_eb_businessmodel (fid, fmodelid, fnumber, fname) values (701, 10, 'BM1', '费用模型')",
            "sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (301, 30, 'Entity', '旧组织', 1)",
            "open bgmd_modeltransport kd.epm.eb.formplugin.AbstractFormPlugin");
        return runner.view();
    }

    private String exportModel10(FormView view) {
        DataModelExportRequest request = new DataModelExportRequest();
        request.setExportModelIdList(Collections.singletonList(10L));
        DataModelExportController.getInstance().exportModel(request, view, (AbstractFormPlugin) view.plugins().get(0), "M1", "体系一");
        return (String) DataStore.select("select furl from t_bgmd_modeltransport_log where ftype = '1'").get(0).get("furl");
    }

    private static byte[] download(String url) throws IOException {
        String[] query = new URL(url).getQuery().split("&");
        TempFileCacheDownloadable cache = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
        return IOUtils.toByteArray(cache.get(query[0].split("=")[1], query[1].split("=")[1]).getInputStream());
    }

    @Test
    public void exportRunsTheJobAndLogsTheEncryptedPackage() throws IOException {
        FormView view = seedAndOpen();
        String url = exportModel10(view);
        List<String> out = run("sql select fmodelnumber, fmodelname, ftype, fstatus, fprogress, fcreater from t_bgmd_modeltransport_log");
        assertShown(FormView.output(), "job: 体系引出 kd.epm.eb.formplugin.dataModelTrans.async.task.DataModelExportTask");
        assertShown(out, "{fmodelnumber=M1, fmodelname=体系一, ftype=1, fstatus=1, fprogress=100%, fcreater=1}");
        ZipArchiveInputStream zip = new ZipArchiveInputStream(new ByteArrayInputStream(download(url)));
        assertEquals("M1.json", zip.getNextEntry().getName());
        String json = EncrypterFactory.getAesEncrypter().decrypt(IOUtils.toString(zip, StandardCharsets.UTF_8));
        assertTrue(json, json.contains("\"eb_dimensionview\":{\"t_eb_dimensionview\":[{\"FID\":601,"));
    }

    @Test
    public void importAddsNewRowsAndUpdatesThoseWithTheSameNumber() {
        FormView view = seedAndOpen();
        DataModelImportRequest request = new DataModelImportRequest();
        request.setFileUrl(exportModel10(view));
        request.setToModelId(30L);
        request.setExist(true);
        DataModelImportController.getInstance().importModel(request, view, (AbstractFormPlugin) view.plugins().get(0), "M3", "体系三");
        List<String> out = run("sql select fid, fname from t_eb_dimension where fmodelid = 30 and fnumber = 'Entity'",
            "sql select v.fnumber, d.fnumber dim, p.fnumber parent from t_eb_dimensionview v join t_eb_dimension d on d.fid = v.fdimensionid"
                + " left join t_eb_dimensionview p on p.fid = v.fparentid where v.fmodelid = 30 order by v.fnumber",
            "sql select fnumber from t_eb_businessmodel where fmodelid = 30",
            "sql select count(*) n from t_eb_dimension where fmodelid = 30",
            "sql select ftype, fstatus, fprogress from t_bgmd_modeltransport_log where ftype = '2'");
        assertShown(FormView.output(), "job COMPLETED: 体系引入");
        assertShown(out, "{fid=301, fname=组织}");
        assertShown(out, "{fnumber=EntityBase, dim=Entity, parent=null}");
        assertShown(out, "{fnumber=EntityMgmt, dim=Entity, parent=EntityBase}");
        assertShown(out, "{fnumber=BM1}");
        assertShown(out, "{n=4}");
        assertShown(out, "{ftype=2, fstatus=1, fprogress=100%}");
    }

    @Test
    public void importOfAFileThatIsNoZipFailsAndLogsWhy() {
        FormView view = seedAndOpen();
        DataModelImportRequest request = new DataModelImportRequest();
        request.setFileUrl(CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("M1.json",
            new ByteArrayInputStream("{\"epm_model\":{}}".getBytes(StandardCharsets.UTF_8)), 7200));
        DataModelImportController.getInstance().importModel(request, view, (AbstractFormPlugin) view.plugins().get(0), "M3", "体系三");
        List<String> out = run("sql select fstatus, ferrormessage from t_bgmd_modeltransport_log where ftype = '2'");
        assertShown(FormView.output(), "job FAILED: 体系引入");
        assertShown(out, "{fstatus=3, ferrormessage=引入文件应为只含 json 文件的 zip 包。}");
    }
}
