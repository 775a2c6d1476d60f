/*
 * Carries the result of closing a data model form: a status from the nested enum plus a list of
 * Long model ids. Both fields stay null until their setters run, and the object is Serializable so
 * it can be passed along as a whole.
 */
package kd.epm.eb.formplugin.dataModelTrans.dto;

import java.io.Serializable;
import java.util.List;

public class DataModelFormClosedResult implements Serializable {

    private DataModelFormClosedResultCode code;

    private List<Long> exportModelIdList;

    public enum DataModelFormClosedResultCode {

        /**
         * Each constant holds a fixed string: SUCCESS holds "20" and FAILED holds "30". getCode
         * returns that string, not the enum name, so code that compares against the string must
         * use these values.
         */
        SUCCESS("20"),

        FAILED("30");
        private final String code;

        DataModelFormClosedResultCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }


    public List<Long> getExportModelIdList() {
        return exportModelIdList;
    }

    public void setExportModelIdList(List<Long> exportModelIdList) {
        this.exportModelIdList = exportModelIdList;
    }

    public DataModelFormClosedResultCode getCode() {
        return code;
    }

    public void setCode(DataModelFormClosedResultCode code) {
        this.code = code;
    }
}
