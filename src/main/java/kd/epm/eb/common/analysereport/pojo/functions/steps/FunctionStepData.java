/*
 * Empty serializable base type for per-step data held by Function. Subclasses such as MemberFilter
 * carry the content.
 */
package kd.epm.eb.common.analysereport.pojo.functions.steps;

import java.io.Serializable;

/**
 * 函数向导一个步骤的数据
 */
public class FunctionStepData implements Serializable {
    private static final long serialVersionUID = 1L;
}
