// Stands in for the platform's EntityMetadataCache: entity types by name, as the schema declares them.
package kd.bos.entity;

import kd.bos.db.EntityMeta;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entity) {
        EntityMeta.get(entity);
        return new BillEntityType(entity);
    }
}
