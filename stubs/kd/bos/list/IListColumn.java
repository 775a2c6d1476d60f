// Stands in for the platform's IListColumn: one column of a list.
package kd.bos.list;

public interface IListColumn {
    String getListFieldKey();
}
