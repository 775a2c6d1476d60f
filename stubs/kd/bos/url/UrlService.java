// Stands in for the platform's UrlService: the address the platform is reached at.
package kd.bos.url;

public final class UrlService {
    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("kd.domain.url", "http://localhost:8080/ierp");
    }
}
