/*
 * Bundles the state passed between import steps: the current line, the import parameters, the
 * result being built and a set of main table error ids. It stores references only. Each field is
 * null until set, and a getter hands back the same instance that any other holder of it sees and
 * changes.
 */
package kd.epm.eb.formplugin.dataModelTrans.entity;

import java.util.Set;

public class DataModelInnerParam {

    private DataModelCurrentLine currentLine;
    private DataModelImportParam importParam;
    private DataModelImportResult result;
    private Set<Long> curMainTableErrIds;

    public Set<Long> getCurMainTableErrIds() {
        return curMainTableErrIds;
    }

    public void setCurMainTableErrIds(Set<Long> curMainTableErrIds) {
        this.curMainTableErrIds = curMainTableErrIds;
    }

    public DataModelCurrentLine getCurrentLine() {
        return currentLine;
    }

    public void setCurrentLine(DataModelCurrentLine currentLine) {
        this.currentLine = currentLine;
    }

    public DataModelImportParam getImportParam() {
        return importParam;
    }

    public void setImportParam(DataModelImportParam importParam) {
        this.importParam = importParam;
    }

    public DataModelImportResult getResult() {
        return result;
    }

    public void setResult(DataModelImportResult result) {
        this.result = result;
    }
}
