/*
 * Metric data types (currency, non-monetary and rate), each with the string index kept in a metric
 * member's datatype field.
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 度量的数据类型：序号为度量成员 datatype 字段的值
 */
public enum MetricDataTypeEnum {
    CURRENCY("1"),
    NONMONETARY("2"),
    RATE("3");

    private final String index;

    MetricDataTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
