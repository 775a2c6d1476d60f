// Stands in for the platform's MulBasedataDynamicObjectCollection: the rows of a multi-basedata field, each holding one record in fbasedataid.
package kd.bos.dataentity.entity;

import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;

    public MulBasedataDynamicObjectCollection(DynamicObjectType type, Object parent, Collection<DynamicObject> rows) {
        super(type, parent, rows);
    }
}
