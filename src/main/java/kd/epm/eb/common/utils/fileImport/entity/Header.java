/*
 * Holds one import-template column: the title written into the header row, and the comment
 * attached to that cell as a note.
 */
package kd.epm.eb.common.utils.fileImport.entity;

/**
 * 引入模板的列头：标题及其批注（填写要求）
 */
public class Header {

    private String header;
    private String title;
    private String comment;

    public Header() {
    }

    /**
     * Leaves header null. title and comment have no setters, so this constructor is the way to
     * give them values.
     */
    public Header(String title, String comment) {
        this.title = title;
        this.comment = comment;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }
}
