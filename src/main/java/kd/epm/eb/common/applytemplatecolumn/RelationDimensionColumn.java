/*
 * Same shape as DimensionColumn but a separate subclass, so type checks can tell the two apart.
 * dimensionId reads 0 until set.
 */
package kd.epm.eb.common.applytemplatecolumn;

/**
 * 关联维度列：随其他列带出的维度成员 id
 */
public class RelationDimensionColumn extends BaseColumn {

    private long dimensionId;

    public long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(long dimensionId) {
        this.dimensionId = dimensionId;
    }
}
