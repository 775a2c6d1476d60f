// Stands in for the platform's IDataEntityProperty: a field of an entity, known by its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    /** The field's caption; the stand-in knows none but the name. */
    default kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return new kd.bos.dataentity.entity.LocaleString(getName());
    }

    /** The column that stores the field; empty when it is not stored. */
    default String getAlias() {
        return "";
    }
}
