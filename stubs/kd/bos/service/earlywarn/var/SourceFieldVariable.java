// Stands in for the platform's SourceFieldVariable: a formula variable that is a field of the source entity.
package kd.bos.service.earlywarn.var;

public class SourceFieldVariable implements IVariableMode {
    private final String fullPropName;

    public SourceFieldVariable(String fullPropName) {
        this.fullPropName = fullPropName;
    }

    public String getFullPropName() {
        return fullPropName;
    }
}
