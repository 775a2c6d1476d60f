/*
 * Lists the two transport directions, each with a string code: "1" for EXPORT and "2" for IMPORT.
 */
package kd.epm.eb.formplugin.dataModelTrans.enums;

public enum DataModelTransportType {

    EXPORT("1"),
    IMPORT("2");

    private final String code;

    DataModelTransportType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
