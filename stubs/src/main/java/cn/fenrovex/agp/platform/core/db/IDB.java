// Stand-in for the maker's platform (cn.fenrovex.agp): a handle on one database. SQL parameters are
// written as buildParamHolder(name) and passed in the args map under buildParameterName(name); a
// null args map runs the SQL text verbatim.
package cn.fenrovex.agp.platform.core.db;

import java.util.List;
import java.util.Map;

public interface IDB {

    /** Listener of transaction events on a handle. */
    interface ITransactionEventProvd {
        void fireStart(IDB db);

        void fireCommit(IDB db);

        void fireRollback(IDB db);

        void fireClose(IDB db);
    }

    /** The placeholder for a named parameter, ":" + name. */
    String buildParamHolder(String name);

    /** The args-map key for the placeholder of that name: the name itself. */
    String buildParameterName(String name);

    int executeUpdate(String sql, Map<String, Object> args);

    /** As executeUpdate(sql, args), with a statement timeout in seconds. */
    int executeUpdate(String sql, Map<String, Object> args, int timeoutSeconds);

    /** Rows mapped to entities: columns match @Column(name) or else the field name, ignoring case. */
    <T> List<T> select(String sql, Map<String, Object> args, Class<T> cls);

    /** One element per row: the value of a single-column row, else the row's values as Object[]. */
    List<Object> selectObjs(String sql, Map<String, Object> args);

    /** Rows as maps with case-insensitive keys in column order. */
    List<Map<String, Object>> selectMaps(String sql, Map<String, Object> args);

    /** The first row, or null. */
    Map<String, Object> selectMapOne(String sql, Map<String, Object> args);

    /** Column 1 of row 1, or null. */
    Object executeScalar(String sql, Map<String, Object> args);

    /**
     * Calls a stored procedure with the in values (in map order) followed by the out parameters
     * (typed by java.sql.Types); returns the out values by name.
     */
    Map<String, Object> executeProcedure(String name, Map<String, Object> in, Map<String, Integer> out);

    /** Inserts the entity into its _TableName, else its @Table(name). */
    int insert(Object entity);

    int insert(Object entity, String table);

    /** Deletes the rows whose columns equal all the given values. */
    int delete(String table, Map<String, Object> where);

    /** The key this handle was created with. */
    String getDBName();
}
