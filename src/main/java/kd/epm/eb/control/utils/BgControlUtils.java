package kd.epm.eb.control.utils;

/**
 * 预算控制工具
 */
public class BgControlUtils {

    /**
     * 业务模型的控制记录表：每个业务模型一张
     */
    public static String getBgControlRecordTable(Long modelId, Long busModelId) {
        return "t_eb_bgcontrolrecord_" + busModelId;
    }
}
