/*
 * Describes one report export data request as a template id and a map of dimension numbers to
 * members, with equality on both.
 */
package kd.epm.eb.spread.report.excel.entity.request;

import java.util.Map;
import java.util.Objects;

/**
 * 报表引出的一份数据请求：模板及各维度成员；相同的请求哈希值相同
 */
public class ReportExportDataRequest {

    private final Long templateId;

    /**
     * Compared by map content, so two maps with the same pairs are equal whatever their order.
     */
    private final Map<String, String> dimMembers;

    public ReportExportDataRequest(Long templateId, Map<String, String> dimMembers) {
        this.templateId = templateId;
        this.dimMembers = dimMembers;
    }

    @Override
    public boolean equals(Object o) {
        // Null or any other type is unequal; subclasses can still be equal.
        if (!(o instanceof ReportExportDataRequest)) {
            return false;
        }
        ReportExportDataRequest other = (ReportExportDataRequest) o;
        return Objects.equals(templateId, other.templateId) && Objects.equals(dimMembers, other.dimMembers);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal requests collapse to one entry in a
        // HashSet.
        return Objects.hash(templateId, dimMembers);
    }
}
