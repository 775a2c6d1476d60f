/*
 * Immutable dimension member of a template. parseITemplateModel builds one from each viewpoint
 * entry's member object, and all four values are fixed by the constructor.
 */
package kd.epm.eb.spread.template.dimension;

/**
 * 模板中的维度成员
 */
public class DefaultDimMember implements IDimensionMember {

    /**
     * A boxed Long, so it may be null; parseITemplateModel passes it a missing id as null.
     */
    private final Long id;
    private final String name;
    private final String number;
    private final int scope;

    public DefaultDimMember(Long id, String name, String number, int scope) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.scope = scope;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public int getScope() {
        return scope;
    }
}
