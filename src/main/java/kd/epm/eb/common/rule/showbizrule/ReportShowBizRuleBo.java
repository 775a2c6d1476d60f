/*
 * Serializable type that declares no state beyond its fixed serial version id.
 */
package kd.epm.eb.common.rule.showbizrule;

import java.io.Serializable;

/**
 * 报表显示的业务规则
 */
public class ReportShowBizRuleBo implements Serializable {
    private static final long serialVersionUID = 1L;
}
