// Stands in for the platform's ILocaleString: a text in the user's language.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
