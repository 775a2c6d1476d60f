/*
 * Plain holder of one selected member in a filter condition: its id, number, scope and dimension
 * number, each read and written through a getter and a setter.
 */
package kd.epm.eb.business.dataintegration.entity;

/**
 * 过滤条件中的成员：成员 id、编码及范围（RangeEnum 序号的文本）
 */
public class DataIntegrationMemberPojo {

    /**
     * A boxed Long, so it is null until it is set.
     */
    private Long memberIdLong;
    private String memberNumberString;
    /**
     * Keeps the scope as text rather than as an enum value.
     */
    private String scopeString;
    private String dimensionNumberString;

    public Long getMemberIdLong() {
        return memberIdLong;
    }

    public void setMemberIdLong(Long memberIdLong) {
        this.memberIdLong = memberIdLong;
    }

    public String getMemberNumberString() {
        return memberNumberString;
    }

    public void setMemberNumberString(String memberNumberString) {
        this.memberNumberString = memberNumberString;
    }

    public String getScopeString() {
        return scopeString;
    }

    public void setScopeString(String scopeString) {
        this.scopeString = scopeString;
    }

    public String getDimensionNumberString() {
        return dimensionNumberString;
    }

    public void setDimensionNumberString(String dimensionNumberString) {
        this.dimensionNumberString = dimensionNumberString;
    }
}
