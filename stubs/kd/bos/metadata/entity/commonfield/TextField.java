// Stands in for the platform's TextField metadata: a text field.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field {
}
