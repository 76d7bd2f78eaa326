// Stand-in for the maker's platform (cn.fenrovex.agp): a transaction bound to the current thread.
// The outermost scope on a thread owns it; scopes opened inside it join it. Every DataSource that
// an IDB handle uses while it is open joins it through a Spring DataSourceTransactionManager, so
// JdbcTemplate runs on the transaction's connection. commit() commits all of them (last joined
// first); close() without commit() rolls them all back.
package cn.fenrovex.agp.platform.core.db.transaction;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

import javax.sql.DataSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataSourceTransactionScope implements AutoCloseable {
    private static final ThreadLocal<DataSourceTransactionScope> current = new ThreadLocal<>();
    private static final ThreadLocal<String> currentDataBaseName = new ThreadLocal<>();
    private static final Map<DataSource, DataSourceTransactionManager> managers = new ConcurrentHashMap<>();

    /** True when this scope joined one opened earlier on the thread. */
    private final boolean joined;
    private final Map<DataSource, TransactionStatus> transactions = new LinkedHashMap<>();
    private boolean completed;

    /** Opens a transaction on the thread, or joins the one already open. */
    public DataSourceTransactionScope() {
        joined = current.get() != null;
        if (!joined)
            current.set(this);
    }

    /** The database that IDBFactory.createDataBase() uses on this thread; null selects the default. */
    public static void setCurrentDataBaseName(String name) {
        if (name == null)
            currentDataBaseName.remove();
        else
            currentDataBaseName.set(name);
    }

    public static String getCurrentDataBaseName() {
        return currentDataBaseName.get();
    }

    /** Called before each statement: adds the DataSource to the thread's open transaction, if any. */
    public static void join(DataSource dataSource) {
        DataSourceTransactionScope scope = current.get();
        if (scope == null || scope.transactions.containsKey(dataSource))
            return;
        DataSourceTransactionManager manager = managers.computeIfAbsent(dataSource, DataSourceTransactionManager::new);
        scope.transactions.put(dataSource, manager.getTransaction(TransactionDefinition.withDefaults()));
    }

    public void commit() {
        end(true);
    }

    /** Rolls back unless commit() was called. */
    @Override
    public void close() {
        end(false);
    }

    private void end(boolean commit) {
        if (completed)
            return;
        completed = true;
        if (joined)
            return;
        try {
            List<DataSource> dataSources = new ArrayList<>(transactions.keySet());
            Collections.reverse(dataSources);
            RuntimeException failure = null;
            for (DataSource dataSource : dataSources) {
                try {
                    if (commit && failure == null)
                        managers.get(dataSource).commit(transactions.get(dataSource));
                    else
                        managers.get(dataSource).rollback(transactions.get(dataSource));
                } catch (RuntimeException e) {
                    if (failure == null)
                        failure = e;
                }
            }
            if (failure != null)
                throw failure;
        } finally {
            current.remove();
        }
    }
}
