// Stands in for the platform's algo DataSet: the rows of a query, read once in order.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterator<Row>, Iterable<Row>, AutoCloseable {
    private final List<Map<String, Object>> rows;
    private int next;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rows.get(next++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** The column names, as the first row holds them (none for an empty result). */
    public RowMeta getRowMeta() {
        return new RowMeta(rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]));
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public DataSet copy() {
        return new DataSet(rows.subList(next, rows.size()));
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
