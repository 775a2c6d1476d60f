/*
 * Carries the content of one import template: the sheet title, which also names the sheet; the
 * notes line; and the column headers.
 */
package kd.epm.eb.common.utils.fileImport.entity;

import java.util.Map;

/**
 * 引入模板的内容：页签标题、说明及各列列头（键为列序号）
 */
public class ImportEntity {
    private String sheetTitle;
    private String sheetNotes;
    /**
     * Keys are zero-based column indexes written as decimal strings, for example "0" for column A;
     * a non-numeric key makes template creation fail.
     */
    private Map<String, Header> sheetHeaderMap;

    public String getSheetTitle() {
        return sheetTitle;
    }

    public void setSheetTitle(String sheetTitle) {
        this.sheetTitle = sheetTitle;
    }

    public String getSheetNotes() {
        return sheetNotes;
    }

    public void setSheetNotes(String sheetNotes) {
        this.sheetNotes = sheetNotes;
    }

    public Map<String, Header> getSheetHeaderMap() {
        return sheetHeaderMap;
    }

    public void setSheetHeaderMap(Map<String, Header> sheetHeaderMap) {
        this.sheetHeaderMap = sheetHeaderMap;
    }
}
