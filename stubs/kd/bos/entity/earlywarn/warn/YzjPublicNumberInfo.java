// Stands in for the platform's YzjPublicNumberInfo: a Yunzhijia public account a schedule may send through.
package kd.bos.entity.earlywarn.warn;

public class YzjPublicNumberInfo {
    private final String pubNumber;

    public YzjPublicNumberInfo(String pubNumber) {
        this.pubNumber = pubNumber;
    }

    public String getPubNumber() {
        return pubNumber;
    }
}
