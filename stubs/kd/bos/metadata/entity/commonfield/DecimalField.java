// Stands in for the platform's DecimalField metadata: scale, zero display and value range.
package kd.bos.metadata.entity.commonfield;

public class DecimalField extends Field {
    public void setScale(int scale) {
        props.put("scale", scale);
    }

    public void setZeroShow(boolean zeroShow) {
        props.put("zeroShow", zeroShow);
    }

    public void setDataScope(String dataScope) {
        props.put("dataScope", dataScope);
    }
}
