// Stands in for the platform's MainEntityType: a main entity's type, its fields read from the schema.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    public MainEntityType(String name) {
        super(name);
    }

    @Override
    public MainEntityType clone() throws CloneNotSupportedException {
        return new MainEntityType(getName());
    }
}
