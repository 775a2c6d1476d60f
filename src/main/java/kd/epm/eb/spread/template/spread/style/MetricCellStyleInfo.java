/*
 * Serializable bean for one metric's cell style, keyed by the metric number. parseITemplateModel
 * builds these through fastjson from the metricCellStyleInfo array, and toJSONString writes them
 * back through these getters, so renaming a getter or setter changes the JSON key.
 */
package kd.epm.eb.spread.template.spread.style;

import java.io.Serializable;

/**
 * 度量的单元格样式：数字格式、是否用报表单位、单位、是否必填
 */
public class MetricCellStyleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String metricNumber;
    /**
     * A primitive int that defaults to 0.
     */
    private int datatype;
    private String fm;
    /**
     * useRptunit and mustInput are boxed and stay null when the JSON leaves them out, so callers
     * have to tell null apart from false.
     */
    private Boolean useRptunit;
    private String unit;
    private Boolean mustInput;

    public String getMetricNumber() {
        return metricNumber;
    }

    public void setMetricNumber(String metricNumber) {
        this.metricNumber = metricNumber;
    }

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public String getFm() {
        return fm;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }

    public Boolean getUseRptunit() {
        return useRptunit;
    }

    public void setUseRptunit(Boolean useRptunit) {
        this.useRptunit = useRptunit;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Boolean getMustInput() {
        return mustInput;
    }

    public void setMustInput(Boolean mustInput) {
        this.mustInput = mustInput;
    }
}
