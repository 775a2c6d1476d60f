/*
 * Row holder for a data-integration log entry that exposes only its execution scope text.
 */
package kd.epm.eb.common.orm;

/**
 * 数据集成执行日志（表 t_eb_integration_log）的行
 */
public class EbIntegrationLog {

    private Long idLong;
    private String scopeString;

    /**
     * 执行范围：维度名：成员,…，以全角分号分隔各维度
     */
    public String getScopeString() {
        return scopeString;
    }
}
