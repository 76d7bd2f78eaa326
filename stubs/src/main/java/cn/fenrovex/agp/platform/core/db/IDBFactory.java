// Stand-in for the maker's platform (cn.fenrovex.agp): the registry of database connections. Each
// distinct connection (driver, url, user, password) gets one HikariCP pool, opened on first use.
package cn.fenrovex.agp.platform.core.db;

import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import com.alibaba.fastjson.JSON;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IDBFactory {
    private static final IDBFactory instance = new IDBFactory();
    private static final String DEFAULT_DATABASE = "Default";

    private final Map<String, ConnectStringElement> settings = new ConcurrentHashMap<>();
    private final Map<String, DataSource> pools = new ConcurrentHashMap<>();

    public static IDBFactory instance() {
        return instance;
    }

    /** Registers a ConnectStringElement given as JSON; a repeated name replaces the earlier setting. */
    public void regiestConnectSetting(String json) {
        ConnectStringElement element = JSON.parseObject(json, ConnectStringElement.class);
        settings.put(element.getName(), element);
    }

    /** The setting registered under exactly this key, or null. */
    public ConnectStringElement getConnectStringElement(String key) {
        return key == null ? null : settings.get(key);
    }

    /** The thread's current database (DataSourceTransactionScope.setCurrentDataBaseName), else "Default". */
    public static IDB createDataBase() {
        String name = DataSourceTransactionScope.getCurrentDataBaseName();
        return createDataBase(name == null ? DEFAULT_DATABASE : name);
    }

    /**
     * The database registered under key, else under the bare name after the last '.', else the
     * program's Spring DataSource. The handle's getDBName() is the key.
     */
    public static IDB createDataBase(String key) {
        return new JdbcDB(key, instance.dataSource(key));
    }

    private DataSource dataSource(String key) {
        ConnectStringElement element = getConnectStringElement(key);
        if (element == null && key != null)
            element = getConnectStringElement(key.substring(key.lastIndexOf('.') + 1));
        if (element != null) {
            ConnectStringElement e = element;
            return pools.computeIfAbsent(e.getDriver() + "|" + e.getUrl() + "|" + e.getUsername() + "|" + e.getPassword(),
                    k -> createPool(e));
        }
        DataSource dataSource = ContextManager.find(DataSource.class);
        if (dataSource == null)
            throw new IllegalStateException("No database is registered as " + key + " and no DataSource bean exists");
        return dataSource;
    }

    private static DataSource createPool(ConnectStringElement element) {
        HikariDataSource pool = new HikariDataSource();
        pool.setPoolName(element.getName());
        if (element.getDriver() != null && !element.getDriver().isEmpty())
            pool.setDriverClassName(element.getDriver());
        pool.setJdbcUrl(element.getUrl());
        pool.setUsername(element.getUsername());
        pool.setPassword(element.getPassword());
        if (element.getMaxActive() != null && element.getMaxActive() > 0)
            pool.setMaximumPoolSize(element.getMaxActive());
        return pool;
    }
}
