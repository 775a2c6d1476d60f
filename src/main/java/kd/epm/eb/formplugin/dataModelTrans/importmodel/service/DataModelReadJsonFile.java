/*
 * Unpacks uploaded data-model export files from the platform temp file cache and turns their
 * content into fastjson objects for import. Both readers take configKey and id from the upload
 * URL's query string to fetch the stream. readJsonTempFileNamesFromZipFile first purges timestamp
 * directories older than the timeout, then writes each .json entry of a zip into this import's
 * timestamp directory under the import prefix. readJsonFile reads one upload whole, passes its
 * text to getEncryptJson, which picks AES decryption, Base64 decoding, restricted Java
 * deserialization or plain text by leading prefix, and then parses the result. The getters then
 * pick a form object or one of its tables from the parsed result.
 */
package kd.epm.eb.formplugin.dataModelTrans.importmodel.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.exception.KDBizException;
import kd.bos.fs.util.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelImportParam;
import kd.epm.eb.formplugin.dataModelTrans.util.DataModelCommon;
import kd.epm.eb.formplugin.dataModelTrans.util.DataModelUtil;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class DataModelReadJsonFile {
    private static final Log log = LogFactory.getLog(DataModelReadJsonFile.class);
    /**
     * Prefixes are relative paths, so they resolve against the process working directory;
     * deleteTimeOutFile and createFile split them on "/" and treat the first segment as the base
     * folder.
     */
    public static String import_temp_file_prefix = "epm-eb-temp-datamodel-transport-import/";
    public static String export_temp_file_prefix = "epm-eb-temp-datamodel-transport-export/";
    public static String zipFileNamePrefix = "epm-eb-temp-datamodel-transport-export-zip/";
    //默认的时间戳目录，超过时间后，删除，单位ms
    public static long timeout_delete_temp_file = 7200000; // 2h
    //序列化的文件内容只读 JSON 内容（JSON 对象、数组、字符串、数字、日期、集合）的类
    private static final String json_content_classes = "\\[B|java\\.lang\\.(Number|Boolean|Byte|Short|Integer|Long|Float|Double|Character)|java\\.math\\.Big(Decimal|Integer)"
            + "|java\\.util\\.(HashMap|LinkedHashMap|TreeMap|ArrayList|LinkedList|HashSet|LinkedHashSet|TreeSet|Date|Collections\\$\\w+)|java\\.sql\\.(Date|Time|Timestamp)|com\\.alibaba\\.fastjson\\.JSON(Object|Array)";

    /**
     * Holder idiom: the instance is built once, when getInstance first touches this class.
     */
    private static class InnerClass {
        private static final DataModelReadJsonFile instance = new DataModelReadJsonFile();
    }

    public static DataModelReadJsonFile getInstance() {
        return InnerClass.instance;
    }

    private DataModelReadJsonFile() {
    }


    /**
     * 删除文件夹下超过2个小时的时间戳目录
     *
     * @param path
     */
    public static void deleteTimeOutFile(String path) {

        long timeStamp = TimeServiceHelper.getTimeStamp();
        // Only the first two segments are used; "epm-eb-temp-datamodel-transport-import/" splits
        // into one element, since trailing empty strings are dropped, so the prefix folder itself
        // is scanned. getName keeps only the last name component of each segment.
        String[] split = path.split("/");
        File dirFile = new File(FilenameUtils.getName(split[0]));
        if (split.length > 1) {
            dirFile = new File(FilenameUtils.getName(split[0]) + "/", FilenameUtils.getName(split[1]));
        }
        // listFiles returns null when the folder is missing or not a directory, and then nothing
        // is deleted.
        File[] files = dirFile.listFiles();
        long offset;
        if (files != null) {
            for (File file : files) {
                // Plain files are left in place; only subdirectories, whose names are read as
                // timestamps, are candidates.
                if (!file.isFile()) {
                    String name = file.getName();
                    long dirTimeStamp;
                    try {
                        dirTimeStamp = Long.parseLong(name);
                    } catch (NumberFormatException ex) {
                        DataModelUtil.doLog("timeout parse file name is failed.", log);
                        log.error(ex);
                        continue;
                    }
                    // Example: a directory named 1000000 at time 8300000 gives offset 7300000,
                    // which is at least 7200000, so it is removed recursively.
                    offset = timeStamp - dirTimeStamp;
                    if (offset >= timeout_delete_temp_file) {
                        deleteFile(file);
                    }
                }
            }
        }

    }

    /**
     * 递归删除文件及文件夹
     *
     * @param deleteFile
     */
    public static void deleteFile(File deleteFile) {
        log.info("begin delete temp file.");
        // Null or absent input is a no-op.
        if (deleteFile == null) {
            return;
        }
        if (!deleteFile.exists()) {
            return;
        }
        log.info("begin delete temp file name:" + deleteFile.getName());
        File[] files = deleteFile.listFiles();
        // listFiles gives null for a plain file, which is deleted directly; for a directory the
        // entries go first, because File.delete fails on a non-empty directory.
        if (files == null) {
            if (deleteFile.exists()) {
                boolean delete = deleteFile.delete();
                if (!delete) {
                    DataModelUtil.doLog("temp file delete is failed1.", log);
                }
            }
        } else {
            for (File file : files) {
                if (file.exists()) {
                    // The recursive call removes the child when it succeeds; the following delete
                    // runs only if the child still exists.
                    deleteFile(file);
                    if (file.exists()) {
                        boolean delete = file.delete();
                        if (!delete) {
                            DataModelUtil.doLog("temp file delete is failed.", log);
                        }
                    }
                }
            }
            // The directory itself goes last, after its entries; a failure is only logged.
            if (deleteFile.exists()) {
                boolean delete = deleteFile.delete();
                if (!delete) {
                    DataModelUtil.doLog("temp file delete is failed2.", log);
                }
            }
        }
    }

    /**
     * 从zip源文件中读取文本文件
     *
     * @param fileUrl   上传的附件文件（zip包）
     * @param timeStamp 目录 时间戳
     * @return
     */
    public List<String> readJsonTempFileNamesFromZipFile(String fileUrl, Long timeStamp) {
        // Returns the relative paths of the extracted files in entry order; an empty list means
        // the URL was malformed, and null means the directory could not be made, an entry was a
        // directory or lacked .json, or reading failed.
        String[] queryParams;
        List<String> result = new ArrayList<>( 16);
        try {
            // The query string is split into key=value pairs, e.g. "configKey=k&id=7" gives
            // {configKey=k, id=7}; only these two keys are looked up in the temp file cache.
            queryParams = new URL(fileUrl).getQuery().split("&");
        } catch (MalformedURLException e) {
            return result;
        }
        Map<String, String> downloadFileParams = new LinkedHashMap<>(queryParams.length);
        for (String queryParam : queryParams) {
            String[] p = queryParam.split("=");
            downloadFileParams.put(p[0], p[1]);
        }
        TempFileCacheDownloadable downLoad = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();
        TempFileCacheDownloadable.Content content = downLoad.get(downloadFileParams.get("configKey"), downloadFileParams.get("id"));
        InputStream inStream = content.getInputStream();
        // 删除文件夹内"时间戳"缓存，删除2个小时之前的文件
        deleteTimeOutFile(import_temp_file_prefix);

        // 这里的时间戳是目录，用来区分用户导入生成的件目录的唯一标识
        String directoryName = import_temp_file_prefix + timeStamp + "/";
        // The timestamp becomes its own subfolder, so imports with distinct timestamps write to
        // separate folders.
        File directoryFile = new File(import_temp_file_prefix, FilenameUtils.getName(timeStamp + ""));
        if (!directoryFile.exists()) {
            boolean mkdirs = directoryFile.mkdirs();
            if (!mkdirs) {
                DataModelUtil.doLog("readJsonTempFileNamesFromZipFile mkdirs is false.", log);
                IOUtils.closeQuietly(inStream);
                return null;
            }
        }
        // Files left by an earlier run with the same timestamp are removed so the result lists
        // only this archive; a non-empty subdirectory would only fail to delete and be logged.
        File[] files = directoryFile.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                boolean delete = file.delete();
                if (!delete) {
                    DataModelUtil.doLog("readJsonTempFileNamesFromZipFile delete file is failed.", log);
                }
            }
        }
        // Entries are read one after another from the stream; closing this stream also closes
        // inStream.
        try (ZipArchiveInputStream zipArchiveInputStream = new ZipArchiveInputStream(inStream)) {
            ArchiveEntry zipEntry;
            while ((zipEntry = zipArchiveInputStream.getNextEntry()) != null) {
                // 如果其中有目录，就不合法
                boolean directory = zipEntry.isDirectory();
                // A directory entry or a name without .json rejects the whole archive with null;
                // files already written stay on disk until a later timeout sweep.
                if (directory) {
                    log.info("in zip first is directory.");
                    return null;
                }
                // 如果其中有不是json文件，就算格式不对
                String name = zipEntry.getName();
                if (!name.endsWith(".json")) {
                    return null;
                }
                // 文件名
                String tempFileName = directoryName + name;
                // 创建文件
                File file = createFile(tempFileName);
                // 文件流写入文件
                FileUtils.copyToFile(zipArchiveInputStream, file);
                // The recorded value is the relative path, e.g.
                // "epm-eb-temp-datamodel-transport-import/123/a.json", which createFile rebuilds
                // from its three segments.
                result.add(tempFileName);
            }
            //遍历结束
            return result;
        } catch (IOException e) {
            log.error(e);
            return null;
        }
    }

    /**
     * 创建文件
     *
     * @param filePath
     * @return
     */
    public static File createFile(String filePath) throws IOException {
        // Needs at least three "/"-separated segments; only the first three are used, each reduced
        // by getName, and fewer segments throw ArrayIndexOutOfBoundsException.
        String[] split = filePath.split("/");
        File file = new File(FilenameUtils.getName(split[0]) + "/" + FilenameUtils.getName(split[1]), FilenameUtils.getName(split[2]));
        // An existing file is returned as is and overwritten by the caller's copy; a failed create
        // is only logged.
        if (!file.exists()) {
            boolean newFile = file.createNewFile();
            if (!newFile) {
                DataModelUtil.doLog("createNewFile " + filePath + " is failed.", log);
            }
        }
        return file;
    }


    /**
     * 从文件里读取数据，把表单的json准备好
     *
     * @param importParam
     * @param formID
     * @return
     */
    public JSONObject readJsonFile(DataModelImportParam importParam, String formID) {
        String fileUrl = importParam.getFileUrl();
        JSONObject apiJsonObject = importParam.getJsonAllObject();
        // If the caller already holds parsed JSON, no file is read: an empty formID returns the
        // whole object, otherwise that form's sub-object.
        if (apiJsonObject != null) {
            return StringUtils.isEmpty(formID) ? apiJsonObject : apiJsonObject.getJSONObject(formID);
        }
        JSONObject jsonObject = null;
        TempFileCacheDownloadable downLoad = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory()
                .getTempFileCache();
        int len = 0;
        InputStream inStream = null;
        try {
            String[] queryParams = new URL(fileUrl).getQuery().split("&");

            Map<String, String> downloadFileParams = new LinkedHashMap<>(
                    queryParams.length);

            for (String queryParam : queryParams) {
                String[] p = queryParam.split("=");
                downloadFileParams.put(p[0], p[1]);
            }
            TempFileCacheDownloadable.Content content = downLoad.get(downloadFileParams.get("configKey"),
                    downloadFileParams.get("id"));
            inStream = content.getInputStream();
            DataModelUtil.doLog("readJsonFile_inStream.read()", log);
            int attachSize = importParam.getAttachmentsize();
            // Buffer size is attachmentsize megabytes, e.g. 5 gives 5 × 1024 × 1024 = 5242880
            // bytes; longer input overruns the array and is reported as too large, and a size of 0
            // rejects any non-empty file.
            byte[] bt = new byte[1024 * 1024 * attachSize];
            int temp;
            // Reads one byte per call until end of stream; len ends as the byte count used to
            // build the UTF-8 string.
            while ((temp = inStream.read()) != -1) {
                bt[len] = (byte) temp;
                len += 1;
            }
            DataModelUtil.doLog("readJsonFile_JSONObject.parseObject", log);
            String sourceJson = new String(bt, 0, len, StandardCharsets.UTF_8);
            //解密
            Object jsonObj = getEncryptJson(sourceJson);

            // A String result is parsed keeping field order; a deserialized object is cast to
            // JSONObject, and null from getEncryptJson leaves jsonObject null.
            jsonObject = jsonObj instanceof String ? JSONObject.parseObject((String) jsonObj, Feature.OrderedField) : (JSONObject) jsonObj;

            DataModelUtil.doLog("readJsonFile_after_JSONObject.parseObject", log);
            if (!StringUtils.isEmpty(formID)) {
                jsonObject = jsonObject == null ? null : jsonObject.getJSONObject(formID);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            DataModelUtil.doLog("largeFile_readJsonFile." + e, log);
            throw new KDBizException("file is too large.");
        } catch (Exception e) {
            DataModelUtil.doLog("getEncryptJson_readJsonFile." + e, log);
            throw new KDBizException(e.getMessage() + DataModelCommon.getInstance().getStackTraceStr(e));
        } finally {
            // Close errors are swallowed so they cannot replace the result or an earlier
            // exception.
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
            }
        }

        return jsonObject;
    }

    /**
     * 按文件内容的前缀解密或反序列化，返回json内容
     *
     * @param sourceJson
     * @return
     */
    public Object getEncryptJson(String sourceJson) {
        Object encryPtJson = null;
        try {
            // The prefixes never overlap, so at most one branch sets the value; text matching none
            // returns null, and any failure becomes a KDBizException asking for a fresh export.
            if (sourceJson.startsWith("MH")) {
                encryPtJson = EncrypterFactory.getAesEncrypter().decrypt(sourceJson);
            }
            if (sourceJson.startsWith("ey")) {
                byte[] decode = Base64.getDecoder().decode(sourceJson);
                encryPtJson = new String(decode, "UTF-8");
            }
            if (sourceJson.startsWith("rO")) {
                encryPtJson = deSerializeFromBase64(sourceJson);
            }
            if (sourceJson.startsWith("{\"")) {
                encryPtJson = sourceJson;
            }
            if (sourceJson.startsWith("\"rO")) {
                // The quoted form drops the first and last character, e.g. "\"rOab\"" becomes
                // "rOab", before Base64 decoding.
                encryPtJson = (deSerializeFromBase64(sourceJson.substring(1, sourceJson.length() - 1)));
            }

            return encryPtJson;
        } catch (Exception e) {
            DataModelUtil.doLog("getEncryptJson_Base64." + e.getMessage(), log);
            throw new KDBizException(ResManager.loadResFormat("格式错误或者秘钥不对，请重新导出体系后再导入。", "DataModelReadJsonFile_0", "epm-eb-formplugin"));
        }

    }

    /**
     * 反序列化 Base64 的文件内容，JSON 内容以外的类不读
     *
     * @param base64
     * @return
     */
    private static Object deSerializeFromBase64(String base64) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64))) {
            // resolveClass checks each class descriptor in the stream against json_content_classes
            // before loading it; a name outside the list throws InvalidClassException and
            // readObject fails.
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!desc.getName().matches(json_content_classes)) {
                    throw new InvalidClassException(desc.getName(), "not json content");
                }
                return super.resolveClass(desc);
            }
        }) {
            return in.readObject();
        }
    }

    /**
     * Tries AES decryption and returns the input unchanged if decryption throws.
     */
    public String transEncryptStr(String sourceJson) {
        try {
            sourceJson = EncrypterFactory.getAesEncrypter().decrypt(sourceJson);
        } catch (Exception e) {
            return sourceJson;
        }
        return sourceJson;
    }

    /**
     * 从json中获取表单的数据并返回
     *
     * @param allJsonObject
     * @param formID        key
     */
    public JSONObject getFormDatasFromJson(JSONObject allJsonObject, String formID) {
        // Null input yields null; a missing form key also yields null from getJSONObject.
        if (allJsonObject == null) {
            return null;
        }
        return allJsonObject.getJSONObject(formID);
    }

    /**
     * 从json中获取表单下指定表的数据并返回
     *
     * @param allJsonObject
     * @param formID
     * @param tableName
     */
    public JSONArray getTableDatasFromJson(JSONObject allJsonObject, String formID, String tableName) {
        // A missing form short-circuits to null; otherwise the named table's array, or null if
        // absent.
        JSONObject formIdDatas = getFormDatasFromJson(allJsonObject, formID);
        if (formIdDatas == null) {
            return null;
        }
        return formIdDatas.getJSONArray(tableName);
    }
}
