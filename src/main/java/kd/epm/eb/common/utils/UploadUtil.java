/*
 * Opens input streams for files held in the temporary file cache, as uploaded through an
 * attachment panel.
 */
package kd.epm.eb.common.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;

/**
 * 上传文件：附件面板上传到临时文件缓存的文件
 */
public class UploadUtil {

    /**
     * 按 URL 列表（JSON 数组）取上传文件的输入流
     */
    public static List<InputStream> getFileInputStreams(String fileUrls) {
        // fileUrls must be a JSON array of strings. Each URL yields one stream, in the same order,
        // and the caller owns closing them.
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        List<InputStream> streams = new ArrayList<>(16);
        for (String url : JSON.parseArray(fileUrls, String.class)) {
            streams.add(cache.getInputStream(url));
        }
        return streams;
    }
}
