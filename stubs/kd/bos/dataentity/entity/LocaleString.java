// Stands in for the platform's LocaleString: a text with one value per language (here the current one).
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements Serializable, ILocaleString {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        return get("zh_CN");
    }

    public void setLocaleValue(String value) {
        put("zh_CN", value);
    }

    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
