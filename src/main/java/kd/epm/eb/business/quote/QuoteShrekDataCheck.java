/*
 * Finds which candidate members are referenced by querying eb_memberquote for rows that match the
 * condition's model, dimension and member ids, and returns the distinct memberid values. Callers
 * reach it through one shared instance.
 */
package kd.epm.eb.business.quote;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 成员被单据等资源引用的检查（成员引用记录 eb_memberquote）
 */
public class QuoteShrekDataCheck {

    private static final QuoteShrekDataCheck INSTANCE = new QuoteShrekDataCheck();

    public static QuoteShrekDataCheck get() {
        return INSTANCE;
    }

    /**
     * 被引用的成员 id
     */
    public Set<Long> checkQuote(CheckQuote check) {
        // The three conditions are joined with and, so a member counts only when a reference row
        // exists in the same model and dimension.
        QFilter filter = new QFilter("model", "=", check.getModelId()).and("dimension", "=", check.getDimensionId())
                .and("memberid", "in", check.getMemberIds());
        // Collecting into a set drops repeats when one member has several reference rows. Members
        // with no row are absent from the result, so an empty set means none are referenced.
        return QueryServiceHelper.query("eb_memberquote", "memberid", filter.toArray()).stream()
                .map(row -> row.getLong("memberid")).collect(Collectors.toSet());
    }
}
