// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
// Host stand-in for the platform's named-SQL store: rows of table SYS_UISQL (SQLID, SQLSTR) in the
// Default database; the DDL ships as classpath resource agp-sysuisql.sql.
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.utils.Convert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named SQL statement.
 */
public class SysUISql {
    private static final Logger log = LoggerFactory.getLogger(SysUISql.class);
    private static final Map<String, SysUISql> CACHE = new ConcurrentHashMap<>();

    private final String sqlstr;

    private SysUISql(String sqlstr) {
        this.sqlstr = sqlstr;
    }

    /**
     * The named SQL, or null when the id is unknown or can not be read. Found entries are cached per
     * database when useCache is set.
     */
    public static SysUISql getSysUISql(String sqlId, boolean useCache) {
        if (sqlId == null || sqlId.trim().isEmpty()) {
            return null;
        }
        String key;
        SysUISql found;
        try {
            IDB db = IDBFactory.createDataBase();
            key = db.getDBName() + "|" + sqlId;
            found = useCache ? CACHE.get(key) : null;
            if (found != null) {
                return found;
            }
            Map<String, Object> args = new HashMap<>();
            args.put(db.buildParameterName("SQLID"), sqlId);
            Map<String, Object> row = db.selectMapOne("select SQLSTR from SYS_UISQL where SQLID = " + db.buildParamHolder("SQLID"), args);
            if (row == null) {
                return null;
            }
            found = new SysUISql(Convert.toString(row.get("SQLSTR")));
        } catch (Exception e) {
            log.warn("named SQL {} can not be read: {}", sqlId, e.toString());
            return null;
        }
        if (useCache) {
            CACHE.put(key, found);
        }
        return found;
    }

    public String getSqlstr() {
        return sqlstr;
    }
}
