// Stands in for the platform's ILocaleString: a text with a value per language.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    void setLocaleValue(String value);
}
