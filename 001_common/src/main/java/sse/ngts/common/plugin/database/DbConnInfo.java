/*
 * Holds the settings for one database connection as plain get/set pairs, with nothing checked or
 * derived when a value is set. The connect timeout and retry count are not stored per instance:
 * both getters return fixed values from DatabaseAccessObjectConst, so every DbConnInfo reports the
 * same timeout and retry count whatever its other fields hold.
 */
package sse.ngts.common.plugin.database;

/**
 * 数据库连接信息: 连接名、JDBC 驱动类、URL、用户名和口令.
 */
public class DbConnInfo {

    private String name;

    private String jdbcDriver;

    private String jdbcUrl;

    private String username;

    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJdbcDriver() {
        return jdbcDriver;
    }

    public void setJdbcDriver(String jdbcDriver) {
        this.jdbcDriver = jdbcDriver;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return 登录超时(秒), 用于 DriverManager.setLoginTimeout
     */
    public int getDbConnectTimeout() {
        return DatabaseAccessObjectConst.DEFAULT_CONNECT_TIMEOUT;
    }

    /**
     * @return 建立连接的最多尝试次数
     */
    public int getDbRetry() {
        return DatabaseAccessObjectConst.DEFAULT_CONNECT_RETRY;
    }
}
