/*
 * Row holder for a business rule that exposes only its id.
 */
package kd.epm.eb.common.orm;

/**
 * 业务规则（表 t_eb_bizruleset）的行
 */
public class EbBizruleset {

    private Long idLong;
    private String numberString;

    public Long getIdLong() {
        return idLong;
    }
}
