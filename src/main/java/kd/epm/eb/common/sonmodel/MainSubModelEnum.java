/*
 * Lists the three lists of the main and sub model page, each tied to the identifier of its list
 * page.
 */
package kd.epm.eb.common.sonmodel;

/**
 * 主子模型页面中的列表：模板、业务规则、勾稽关系，及其列表页面
 */
public enum MainSubModelEnum {
    Template("eb_mainsubmodel_template"),
    Bizrule("eb_mainsubmodel_bizrule"),
    Examine("eb_mainsubmodel_examine");

    /**
     * Holds the page identifier string passed in for each constant.
     */
    private final String memberTreemodel;

    MainSubModelEnum(String memberTreemodel) {
        this.memberTreemodel = memberTreemodel;
    }

    public String getMemberTreemodel() {
        return memberTreemodel;
    }
}
