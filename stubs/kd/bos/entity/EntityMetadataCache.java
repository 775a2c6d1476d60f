// Stands in for the platform's EntityMetadataCache: an entity's type, as the schema declares it.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.EntityMeta;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static DynamicObjectType getDataEntityType(String entity) {
        EntityMeta.get(entity);
        return new DynamicObjectType(entity);
    }
}
