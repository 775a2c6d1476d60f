// Stands in for the platform's EarlyWarnMessageInfo: the links a warning message carries.
package kd.bos.entity.earlywarn.warn;

public class EarlyWarnMessageInfo {
    private String mobContentUrl;

    public String getMobContentUrl() {
        return mobContentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }
}
