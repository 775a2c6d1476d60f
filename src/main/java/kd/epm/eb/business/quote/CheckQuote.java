/*
 * Immutable condition passed to QuoteShrekDataCheck.checkQuote, where the model and dimension
 * narrow the search and the member set becomes an in filter.
 */
package kd.epm.eb.business.quote;

import java.util.Set;

/**
 * 成员引用检查条件：体系、维度及要检查的成员
 */
public class CheckQuote {

    private final Long modelId;
    private final Long dimensionId;
    /**
     * Stored as given, so later changes to the caller's set show through getMemberIds.
     */
    private final Set<Long> memberIds;

    public CheckQuote(Long modelId, Long dimensionId, Set<Long> memberIds) {
        this.modelId = modelId;
        this.dimensionId = dimensionId;
        this.memberIds = memberIds;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public Set<Long> getMemberIds() {
        return memberIds;
    }
}
