/*
 * Builds one log line of step labels, each followed by the milliseconds elapsed since the previous
 * mark. The clock starts at construction.
 */
package kd.epm.eb.common.utils;

/**
 * 耗时统计：按步骤记录信息及与上一步之间的耗时，整体输出到日志
 */
public class LogStats {

    private final StringBuilder text;
    /**
     * Time of the last mark; addInfo and add both reset it.
     */
    private long last = System.currentTimeMillis();

    public LogStats(String prefix) {
        this.text = new StringBuilder(prefix);
    }

    /**
     * 记录一条信息，并从此刻开始计时
     */
    public void addInfo(String info) {
        text.append(info);
        last = System.currentTimeMillis();
    }

    /**
     * 记录一个步骤及其距上一次记录的耗时（毫秒）
     */
    public void add(String step) {
        long now = System.currentTimeMillis();
        // For example, step "load:" recorded 120 ms after the last mark appends "load:120ms;".
        text.append(step).append(now - last).append("ms;");
        last = now;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
