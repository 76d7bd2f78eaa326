/*
 * Routes generic CRUD and query calls for history data to a database that IDBFactory creates by
 * name. The database given to the constructor is not used for this. Each Repository method wraps
 * db in a new BaseRepository and forwards its arguments unchanged. Row counts, entities, lists and
 * exceptions therefore come straight from BaseRepository. The only state shared between calls is
 * the db handle, fixed once at construction.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;
import cn.fenrovex.agpflow.engine.repository.Repository;

import java.util.List;
import java.util.Map;

public class HistoryDataCommonRepository implements Repository<Object> {
    /**
     * Assigned once in the constructor and handed to every BaseRepository built by
     * getBaseRepository, so every operation of this instance reaches the same history database;
     * protected so subclasses can use the same handle.
     */
    protected IDB db;
    /**
     * Name passed to IDBFactory.createDataBase to pick the history database; changing it redirects
     * every read and write of this class.
     */
    private static final String HistoryDatabase = "HistoryDatabase";

    // the given database is not used; history data always goes to the history database
    public HistoryDataCommonRepository(IDB configDb, String dbid) {
        db = IDBFactory.createDataBase(HistoryDatabase);
    }

    /**
     * Creates a new BaseRepository around db on each call rather than holding one in a field, so
     * each forwarded operation gets its own wrapper bound to the same database.
     */
    private BaseRepository<Object> getBaseRepository() {
        return new BaseRepository<>(db);
    }

    @Override
    public int insert(Object entity) throws Exception {
        return getBaseRepository().insert(entity);
    }

    @Override
    public int insert(Object entity, String tableName) throws Exception {
        return getBaseRepository().insert(entity, tableName);
    }

    @Override
    public int update(Object entity) throws Exception {
        return getBaseRepository().update(entity);
    }

    @Override
    public int update(Object entity, String tableName) throws Exception {
        return getBaseRepository().update(entity, tableName);
    }

    @Override
    public int delete(Object entity) throws Exception {
        return getBaseRepository().delete(entity);
    }

    @Override
    public <T1> int delete(Class<T1> c, Object id) throws Exception {
        return getBaseRepository().delete(c, id);
    }

    @Override
    public <T1> int delete(Class<T1> c, Map<String, Object> condition) throws Exception {
        return getBaseRepository().delete(c, condition);
    }

    @Override
    public int delete(String tableName, Map<String, Object> condition) throws Exception {
        return getBaseRepository().delete(tableName, condition);
    }

    @Override
    public <T1> T1 getById(Class<T1> c, Object id) throws Exception {
        return getBaseRepository().getById(c, id);
    }

    @Override
    public <T1> List<T1> getAll(Class<T1> c) throws Exception {
        return getBaseRepository().getAll(c);
    }

    /**
     * Unlike the other lookups, this takes Class<Object> rather than a type parameter, matching
     * the signature the Repository interface requires here.
     */
    @Override
    public long countAll(Class<Object> c) throws Exception {
        return getBaseRepository().countAll(c);
    }

    /**
     * Not an interface override: this overload adds an explicit table name alongside the field
     * list and order clause, and lets callers query a table other than the one mapped to the
     * class.
     */
    public <T1> List<T1> executeSelectList(Class<T1> c,
                                           String tableName,
                                           Map<String, Object> arg,
                                           List<String> fieldList,
                                           String orderBy,
                                           boolean withlock) throws Exception {
        return getBaseRepository().executeSelectList(c, tableName, arg, fieldList, orderBy, withlock);
    }

    @Override
    public <T1> List<T1> executeSelectList(Class<T1> c, Map<String, Object> arg, boolean withlock) throws Exception {
        return getBaseRepository().executeSelectList(c, arg, withlock);
    }

    @Override
    public <T1> List<T1> executeSelectList(Class<T1> c,
                                           Map<String, Object> arg,
                                           List<String> fieldList,
                                           String orderBy,
                                           boolean withlock) throws Exception {
        return getBaseRepository().executeSelectList(c, arg, fieldList, orderBy, withlock);
    }

    /**
     * This table-aware lookup declares no checked exception, unlike getById(Class, Object) above.
     */
    @Override
    public <T1> T1 getById(Class<T1> c, String table, Object id) {
        return getBaseRepository().getById(c, table, id);
    }

    @Override
    public int updateFields(Object entity, List<String> fields) throws Exception {
        return getBaseRepository().updateFields(entity, fields);
    }
}
