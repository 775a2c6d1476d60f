// Stands in for the platform's QueryResult: what a list query found.
package kd.bos.entity.list;

public class QueryResult {
    private long dataCount;

    public long getDataCount() {
        return dataCount;
    }

    public void setDataCount(long dataCount) {
        this.dataCount = dataCount;
    }
}
