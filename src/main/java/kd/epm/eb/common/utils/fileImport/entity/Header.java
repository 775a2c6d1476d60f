package kd.epm.eb.common.utils.fileImport.entity;

/**
 * 引入模板的列头：标题及其批注（填写要求）
 */
public class Header {
    private final String title;
    private final String comment;

    public Header(String title, String comment) {
        this.title = title;
        this.comment = comment;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }
}
