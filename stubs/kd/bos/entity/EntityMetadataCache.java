// Stands in for the platform's EntityMetadataCache: an entity's type by its name.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static DynamicObjectType getDataEntityType(String entity) {
        return new DynamicObjectType(entity);
    }
}
