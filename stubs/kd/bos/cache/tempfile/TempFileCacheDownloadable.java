// Stands in for the platform's temp-file cache: files kept in memory, found again by the configKey and id of their URL.
package kd.bos.cache.tempfile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

import kd.bos.cache.TempFileCache;

public class TempFileCacheDownloadable implements TempFileCache {
    private static final String CONFIG_KEY = "redis.serversConfig";
    private final Map<String, Content> files = new ConcurrentHashMap<>();

    @Override
    public String saveAsUrl(String name, InputStream in, int timeout) {
        String id = "tempfile-" + UUID.randomUUID();
        try {
            files.put(id, new Content(name, IOUtils.toByteArray(in)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "http://localhost/tempfile/download.do?configKey=" + CONFIG_KEY + "&id=" + id;
    }

    @Override
    public InputStream getInputStream(String url) {
        Content content = files.get(url.substring(url.lastIndexOf("id=") + 3));
        return content == null ? null : content.getInputStream();
    }

    public Content get(String configKey, String id) {
        return CONFIG_KEY.equals(configKey) ? files.get(id) : null;
    }

    public static class Content {
        private final String filename;
        private final byte[] data;

        public Content(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        public String getFilename() {
            return filename;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }
    }
}
