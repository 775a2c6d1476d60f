// Stands in for the platform's BasedataProp: a field that refers to another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private final String refEntity;

    public BasedataProp(String name, String alias, String refEntity) {
        super(name, alias);
        this.refEntity = refEntity;
    }

    public DynamicObjectType getComplexType() {
        return new DynamicObjectType(refEntity);
    }
}
