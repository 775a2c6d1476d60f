/*
 * Column bound to one dimension. dimensionId is a primitive long that reads 0 until set.
 */
package kd.epm.eb.common.applytemplatecolumn;

/**
 * 维度列：存所选维度成员的 id
 */
public class DimensionColumn extends BaseColumn {

    private long dimensionId;

    public long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(long dimensionId) {
        this.dimensionId = dimensionId;
    }
}
