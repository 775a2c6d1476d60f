/*
 * Holds a table name and its column set; the set passed in is stored itself rather than copied, so
 * later changes to it show through getColumns.
 */
package kd.epm.eb.formplugin.dataModelTrans.entity;

import java.util.Set;

/**
 * 引入引出中的一张表：表名及其列名
 */
public class TableEntity {

    private final String tableName;

    private final Set<String> columns;

    public TableEntity(String tableName, Set<String> columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    public String getTableName() {
        return tableName;
    }

    public Set<String> getColumns() {
        return columns;
    }
}
