/*
 * Immutable record of one reference from a resource to a dimension member, flattened by toRow into
 * an array of column values.
 */
package kd.epm.eb.common.dao.memberQuote;

import java.io.Serializable;

import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

/**
 * 成员引用：某资源（如固化方案）引用了维度成员
 */
public class MemberQuoteDao implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long modelId;
    private final Long bizModelId;
    private final Long dimensionId;
    private final Long memberId;
    private final MemberQuoteResourceEnum resourceType;
    private final Long resourceId;

    public MemberQuoteDao(Long modelId, Long bizModelId, Long dimensionId, Long memberId, MemberQuoteResourceEnum resourceType, Long resourceId) {
        this.modelId = modelId;
        this.bizModelId = bizModelId;
        this.dimensionId = dimensionId;
        this.memberId = memberId;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
    }

    /**
     * Column order: the given id, model, business model, dimension, member, the resource type's
     * getType value, resource id; a null resourceType throws here.
     */
    public Object[] toRow(long id) {
        return new Object[] {id, modelId, bizModelId, dimensionId, memberId, resourceType.getType(), resourceId};
    }
}
