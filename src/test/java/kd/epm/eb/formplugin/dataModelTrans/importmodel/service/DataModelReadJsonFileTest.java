/*
 * Tests the import file reader. getEncryptJson decodes content by its form: AES cipher text,
 * Base64 json, plain json, or a Base64-serialized list with or without surrounding quotes. It
 * returns null for anything else and raises a format error for broken cipher text or serialized
 * non-json objects. deleteTimeOutFile clears only timestamp-named temp folders older than two
 * hours. readJsonFile fetches an upload from the temp cache, decodes it, returns the named form's
 * object, and rejects files above the attachment size.
 */
package kd.epm.eb.formplugin.dataModelTrans.importmodel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.junit.After;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.exception.KDBizException;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelImportParam;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelImportRequest;

public class DataModelReadJsonFileTest {

    /**
     * One reader instance is shared by all tests in the class.
     */
    private final DataModelReadJsonFile reader = DataModelReadJsonFile.getInstance();

    /**
     * Deletes the unpack folder after each test so that temp folders made by one test do not
     * affect the age check in another.
     */
    @After
    public void removeTempFiles() {
        DataModelReadJsonFile.deleteFile(new File("epm-eb-temp-datamodel-transport-import"));
    }

    @Test
    public void decodesTheContentByItsPrefix() {
        String json = "{\"epm_model\":{}}";
        assertEquals(json, reader.getEncryptJson(EncrypterFactory.getAesEncrypter().encrypt(json)));
        assertEquals(json, reader.getEncryptJson(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8))));
        assertEquals(json, reader.getEncryptJson(json));
        String serialized = SerializationUtils.serializeToBase64(Collections.singletonList("M1"));
        assertEquals(Collections.singletonList("M1"), reader.getEncryptJson(serialized));
        assertEquals(Collections.singletonList("M1"), reader.getEncryptJson("\"" + serialized + "\""));
        // Text matching none of the accepted forms yields null instead of an error.
        assertNull(reader.getEncryptJson("<xml/>"));
        try {
            // This value is treated as cipher text; because it does not decrypt, the reader raises
            // KDBizException with the format-or-wrong-key message instead of returning null.
            reader.getEncryptJson("MHnot-a-cipher");
            fail("a broken cipher text is a format error");
        } catch (KDBizException e) {
            assertEquals("格式错误或者秘钥不对，请重新导出体系后再导入。", e.getMessage());
        }
    }

    @Test
    public void aSerializedObjectThatIsNoJsonContentIsAFormatError() {
        // A request object and a UUID both serialize without trouble but are not json content, so
        // each must be rejected with the same format message.
        for (Object content : new Object[]{new DataModelImportRequest(), java.util.UUID.randomUUID()}) {
            try {
                reader.getEncryptJson(SerializationUtils.serializeToBase64(content));
                fail("only json content is read");
            } catch (KDBizException e) {
                assertEquals("格式错误或者秘钥不对，请重新导出体系后再导入。", e.getMessage());
            }
        }
    }

    @Test
    public void deletesOnlyTimestampFoldersOlderThanTwoHours() {
        long now = System.currentTimeMillis();
        // Folder names are creation times in milliseconds. 7,300,000 ms is 2 h 1 min 40 s, just
        // past the 7,200,000 ms limit; 60,000 ms is one minute, well within it.
        File old = new File("epm-eb-temp-datamodel-transport-import/" + (now - 7300000L));
        File fresh = new File("epm-eb-temp-datamodel-transport-import/" + (now - 60000L));
        assertTrue(old.mkdirs() && fresh.mkdirs());
        // The assertions show that this prefix names the same folder the two test folders were
        // made in.
        DataModelReadJsonFile.deleteTimeOutFile(DataModelReadJsonFile.import_temp_file_prefix);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    private static DataModelImportParam upload(String content) {
        DataModelImportParam param = new DataModelImportParam(true, "0", null);
        // The small json passes and a file of just over 1,048,576 bytes fails, which fits a limit
        // of 1 MB for size 1.
        param.setAttachmentsize(1);
        param.setFileUrl(CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("M1.json",
            new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), 7200));
        return param;
    }

    @Test
    public void readsOneFormOfTheUploadedFileWithinTheSizeLimit() {
        String json = "{\"epm_dimension\":{\"t_eb_dimension\":[{\"FID\":101,\"FNUMBER\":\"Entity\"}]}}";
        String base64 = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        // The Base64 upload is decoded and the epm_dimension form's object is returned, from which
        // the first row's number is read.
        assertEquals("Entity", reader.readJsonFile(upload(base64), "epm_dimension").getJSONArray("t_eb_dimension").getJSONObject(0).getString("FNUMBER"));
        try {
            // The size check fails even though the form name is null.
            reader.readJsonFile(upload("{\"a\":\"" + StringUtils.repeat('x', 1024 * 1024) + "\"}"), null);
            fail("the file is larger than the attachment size");
        } catch (KDBizException e) {
            assertEquals("file is too large.", e.getMessage());
        }
    }
}
