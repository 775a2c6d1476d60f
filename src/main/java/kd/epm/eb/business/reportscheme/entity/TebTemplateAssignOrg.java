/*
 * Immutable record linking a template to an organization and range within a scheme. The two public
 * constructors differ only in which template slot they fill: the first stores templateId and
 * leaves applyTemplateId null, and the second does the reverse. Both delegate to the private
 * constructor. Their parameter lists have the same length with Long and String in different
 * orders, so callers must check argument positions. templateType is stored as given and is not
 * checked against which slot was filled.
 */
package kd.epm.eb.business.reportscheme.entity;

import java.util.Date;

/**
 * 编制方案的模板分配组织记录：预算模板（templateType 0）或申报模板（1）分配到组织及其范围
 */
public class TebTemplateAssignOrg {
    private final Long id;
    private final Long templateId;
    private final Long applyTemplateId;
    private final Long orgId;
    private final String orgRange;
    private final Long userId;
    private final Date time;
    private final Long schemeId;
    /**
     * A primitive int, so it always holds a value, 0 by default when the caller passes 0.
     */
    private final int seq;
    private final String templateType;

    /**
     * 预算模板的分配记录
     */
    public TebTemplateAssignOrg(Long id, Long templateId, Long orgId, String orgRange, Long userId, Date time, Long schemeId,
            int seq, String templateType) {
        // Passes null for applyTemplateId, so getApplyTemplateId returns null on records built
        // this way.
        this(id, templateId, null, orgId, orgRange, userId, time, schemeId, seq, templateType);
    }

    /**
     * 申报模板的分配记录
     */
    public TebTemplateAssignOrg(Long id, Long orgId, String orgRange, Long userId, Date time, Long schemeId, int seq,
            Long applyTemplateId, String templateType) {
        // Here the template id comes eighth, after seq, and templateId is set to null. A call that
        // mixes up the two Long positions still compiles when the types line up.
        this(id, null, applyTemplateId, orgId, orgRange, userId, time, schemeId, seq, templateType);
    }

    /**
     * The only place fields are assigned. Both public constructors route here, each with one of
     * the two template ids set to null.
     */
    private TebTemplateAssignOrg(Long id, Long templateId, Long applyTemplateId, Long orgId, String orgRange, Long userId,
            Date time, Long schemeId, int seq, String templateType) {
        this.id = id;
        this.templateId = templateId;
        this.applyTemplateId = applyTemplateId;
        this.orgId = orgId;
        this.orgRange = orgRange;
        this.userId = userId;
        this.time = time;
        this.schemeId = schemeId;
        this.seq = seq;
        this.templateType = templateType;
    }

    public Long getId() {
        return id;
    }

    /**
     * 预算模板；申报模板的记录为空
     */
    public Long getTemplateId() {
        return templateId;
    }

    /**
     * Null on records built with the first public constructor.
     */
    public Long getApplyTemplateId() {
        return applyTemplateId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getOrgRange() {
        return orgRange;
    }

    public Long getUserId() {
        return userId;
    }

    public Date getTime() {
        return time;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public int getSeq() {
        return seq;
    }

    public String getTemplateType() {
        return templateType;
    }
}
