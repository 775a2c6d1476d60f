/*
 * Immutable dimension of a template. parseITemplateModel builds one from each viewpoint entry's
 * dimension object, and all values are fixed by the constructor.
 */
package kd.epm.eb.spread.template.dimension;

/**
 * 模板中的维度
 */
public class DefaultDimension implements IDimension {

    /**
     * Unlike DefaultDimMember, the id is a primitive long, so it is never null and a missing id
     * reads as 0.
     */
    private final long id;
    private final String name;
    private final String number;
    private final int dseq;
    private final String memberModel;

    /**
     * The seq argument is stored as dseq and returned by getDSeq; toJSONString writes it under the
     * key dseq.
     */
    public DefaultDimension(long id, String name, String number, int seq, String memberModel) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.dseq = seq;
        this.memberModel = memberModel;
    }

    @Override
    public long getId() {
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
    public String getMemberModel() {
        return memberModel;
    }

    @Override
    public int getDSeq() {
        return dseq;
    }
}
