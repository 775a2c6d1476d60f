// Stands in for the platform's Lang: the languages a text can be kept in.
package kd.bos.lang;

public enum Lang {
    /**
     * Only zh_CN exists here; the platform's Lang also has other languages, such as en_US.
     */
    zh_CN
}
