// Stands in for the platform's TempFileCache: keeps a file for a while and gives its download URL.
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {
    String saveAsUrl(String name, InputStream in, int timeout);

    InputStream getInputStream(String url);
}
