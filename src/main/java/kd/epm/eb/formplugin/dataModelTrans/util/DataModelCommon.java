package kd.epm.eb.formplugin.dataModelTrans.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import kd.bos.cache.CacheFactory;

/**
 * 数据模型引入引出公共方法
 */
public class DataModelCommon {

    private static final DataModelCommon INSTANCE = new DataModelCommon();

    public static DataModelCommon getInstance() {
        return INSTANCE;
    }

    /**
     * 把 JSON 写成临时文件（文件名加 .json），返回下载地址
     */
    public String downloadJsonFile(String json, String fileName) {
        byte[] data = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
        return CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(fileName + ".json", new ByteArrayInputStream(data), 5000);
    }
}
