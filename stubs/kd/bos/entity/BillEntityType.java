// Stands in for the platform's BillEntityType: a bill's main entity type.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    private static final long serialVersionUID = 1L;

    public BillEntityType(String name) {
        super(name);
    }
}
