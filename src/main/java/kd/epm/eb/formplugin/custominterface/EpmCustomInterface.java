/*
 * Contract with a single boolean query that an implementer answers to decide whether the check
 * runs.
 */
package kd.epm.eb.formplugin.custominterface;

public interface EpmCustomInterface {

	/**
	 * 是否需要校验
	 */
    boolean isCheckOrg();
    
}
