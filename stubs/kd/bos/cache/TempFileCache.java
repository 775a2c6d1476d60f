// Stands in for the platform's TempFileCache: temporary files kept in memory, each reached by the download URL it was given.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public class TempFileCache {
    private final Map<String, byte[]> files = new HashMap<>();
    private int seq;

    public synchronized String saveAsUrl(String name, InputStream in, int timeout) {
        try {
            byte[] buf = new byte[8192];
            int n;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            byte[] bytes = out.toByteArray();
            String url = "tempfile/download.do?configKey=redis.serversForCache&id=tempfile-" + (++seq) + "&name=" + name;
            files.put(url, bytes);
            return url;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized InputStream getInputStream(String url) {
        byte[] bytes = files.get(url);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
}
