/*
 * Step data holding an ordered list of member ranges.
 */
package kd.epm.eb.common.analysereport.pojo.functions.steps;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员过滤步骤：各维度的成员范围
 */
public class MemberFilter extends FunctionStepData {
    private static final long serialVersionUID = 1L;

    /**
     * Final and created empty, so callers fill it through the getter. For Function to serialize,
     * MemberRange must be serializable as well.
     */
    private final List<MemberRange> memberRanges = new ArrayList<>(16);

    public List<MemberRange> getMemberRanges() {
        return memberRanges;
    }
}
