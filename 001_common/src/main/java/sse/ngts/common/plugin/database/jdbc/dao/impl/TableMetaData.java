/*
 * Holds one table's name with two ordered lists of column names: the primary-key columns and all
 * columns. Both lists start empty and the fields are final. The getters hand back the live lists,
 * so callers fill them in place instead of going through setters.
 */
package sse.ngts.common.plugin.database.jdbc.dao.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * 一张表的元数据: 表名、主键列名和全部列名, 由 JdbcDaoFactory.syncTableMap 填充.
 */
public class TableMetaData {

    private String tableName;

    private final List<String> primaryKeyList = new ArrayList<String>();

    private final List<String> columnList = new ArrayList<String>();

    public TableMetaData(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * @return 主键列名, 可以直接向其中增加
     */
    public List<String> getPrimaryKeyList() {
        return primaryKeyList;
    }

    /**
     * @return 全部列名, 可以直接向其中增加
     */
    public List<String> getColumnList() {
        return columnList;
    }
}
