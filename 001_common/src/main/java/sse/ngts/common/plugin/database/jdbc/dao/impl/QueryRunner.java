package sse.ngts.common.plugin.database.jdbc.dao.impl;

/**
 * JdbcDaoFactory 为每个连接创建的查询执行器. 目前没有调用方使用它的方法, SQL 由调用方直接通过
 * JDBC 连接执行.
 */
public class QueryRunner {
}
