// Stands in for the platform's UrlService: the address the platform is served at (system property "domain.contextUrl").
package kd.bos.url;

public final class UrlService {
    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }
}
