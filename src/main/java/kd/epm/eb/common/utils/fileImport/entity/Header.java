package kd.epm.eb.common.utils.fileImport.entity;

/**
 * 引入文件的一列表头
 */
public class Header {

    private String header;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
