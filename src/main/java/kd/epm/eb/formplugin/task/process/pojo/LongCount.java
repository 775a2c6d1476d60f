/*
 * Mutable long counter, starting at 0 or at a given value.
 */
package kd.epm.eb.formplugin.task.process.pojo;

/**
 * long类型计数器
 *
 */
public class LongCount {
    private long count = 0;

    public LongCount(long start) {
        this.count=start;
    }

    public LongCount() {
    }

    //增加指定数
    public void add(int addData){
        // The int argument widens to long; negative values decrease the count.
        count+=addData;
    }

    //增加1
    public void addOne(){
        add(1);
    }

    public long getCount() {
        return count;
    }

    //覆盖原值
    public void setCount(int count) {
        this.count = count;
    }
}
