/*
 * Serializable data holder with plain getters and setters and no logic of its own; it bundles a
 * rule member key string, a flag telling whether the data comes from a report, and a list of
 * ReportShowBizRuleBo objects so they can be passed on together.
 */
package kd.epm.eb.formplugin.rulemanage.reportshowbizrule;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.common.rule.showbizrule.ReportShowBizRuleBo;

public class ReportShowBizRulePojo implements Serializable {
    /**
     * The fixed serialVersionUID lets serialized instances load as long as the fields stay
     * compatible; changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -3098063358939255210L;

    private String ruleMembKeyString;

    /**
     * A Boolean wrapper, so null is possible and differs from false.
     */
    private Boolean fromReportBoolean;

    private List<ReportShowBizRuleBo> reportShowBizRuleBoList;

    public String getRuleMembKeyString() {
        return ruleMembKeyString;
    }

    public void setRuleMembKeyString(String ruleMembKeyString) {
        this.ruleMembKeyString = ruleMembKeyString;
    }

    public Boolean getFromReportBoolean() {
        return fromReportBoolean;
    }

    public void setFromReportBoolean(Boolean fromReportBoolean) {
        this.fromReportBoolean = fromReportBoolean;
    }

    public List<ReportShowBizRuleBo> getReportShowBizRuleBoList() {
        return reportShowBizRuleBoList;
    }

    public void setReportShowBizRuleBoList(List<ReportShowBizRuleBo> reportShowBizRuleBoList) {
        this.reportShowBizRuleBoList = reportShowBizRuleBoList;
    }
}
