// Stands in for the platform's IDataEntityProperty: a field of an entity, known by its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    /** The column that stores the field; empty when it is not stored. */
    default String getAlias() {
        return "";
    }
}
