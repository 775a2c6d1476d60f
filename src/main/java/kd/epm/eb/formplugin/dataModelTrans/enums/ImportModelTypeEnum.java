/*
 * Lists two import model kinds with string codes: "0" for DEFAULT and "1" for MAINSUB.
 */
package kd.epm.eb.formplugin.dataModelTrans.enums;

public enum ImportModelTypeEnum {
    DEFAULT("0"),
    MAINSUB("1");;

    private final String code;

    ImportModelTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
