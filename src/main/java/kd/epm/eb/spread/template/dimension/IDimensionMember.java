/*
 * Read-only view of a template dimension member, whose id is boxed and may be null.
 */
package kd.epm.eb.spread.template.dimension;

/**
 * 模板中的维度成员；scope 为成员范围
 */
public interface IDimensionMember {
    Long getId();

    String getName();

    String getNumber();

    int getScope();
}
