/*
 * Carries the id, name and number of one base data item. All fields are fixed at construction.
 */
package kd.epm.eb.common.pojo;

/**
 * 基础资料简要信息：id、名称、编码
 */
public class BasedataPojo {
    private final Long id;
    private final String name;
    private final String number;

    public BasedataPojo(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
