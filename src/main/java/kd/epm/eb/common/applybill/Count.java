/*
 * Mutable int counter that starts at the given value and goes up by one on each addOne, with no
 * synchronization.
 */
package kd.epm.eb.common.applybill;

/**
 * int 计数器
 */
public class Count {
    private int count;

    public Count(int start) {
        this.count = start;
    }

    public int getCount() {
        return count;
    }

    public void addOne() {
        count++;
    }
}
