// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
// Host stand-in for the platform's business-entity dictionary: reads the project's own entity
// table WFENTITY in the Default database.
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.utils.Convert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A business entity: its table, key column, display column and code column.
 */
public class ResDataDict implements IResDataDict {
    private static final Logger log = LoggerFactory.getLogger(ResDataDict.class);
    private static final Map<String, ResDataDict> CACHE = new ConcurrentHashMap<>();

    private String resId;
    private String display;
    private String storageName;
    private String keyColumnName;
    private String displayColumnName;
    private String codeColumnField;

    /**
     * The entity with that ENTITYID, or null when it is unknown or can not be read. Found entries
     * are cached per database when useCache is set.
     */
    public static ResDataDict getResDataDict(String resId, boolean useCache) {
        if (resId == null || resId.trim().isEmpty()) {
            return null;
        }
        String key;
        ResDataDict found;
        try {
            IDB db = IDBFactory.createDataBase();
            key = db.getDBName() + "|" + resId;
            found = useCache ? CACHE.get(key) : null;
            if (found != null) {
                return found;
            }
            Map<String, Object> args = new HashMap<>();
            args.put(db.buildParameterName("ENTITYID"), resId);
            Map<String, Object> row = db.selectMapOne("select ENTITYID, ENTITYNAME, DATABASETABLENAME, TABLEPKFIELD, DISPLAYFIELD, CODEFIELDNAME from WFENTITY where ENTITYID = "
                    + db.buildParamHolder("ENTITYID"), args);
            if (row == null) {
                return null;
            }
            found = new ResDataDict();
            found.resId = Convert.toString(row.get("ENTITYID"));
            found.display = Convert.toString(row.get("ENTITYNAME"));
            found.storageName = Convert.toString(row.get("DATABASETABLENAME"));
            found.keyColumnName = Convert.toString(row.get("TABLEPKFIELD"));
            found.displayColumnName = Convert.toString(row.get("DISPLAYFIELD"));
            found.codeColumnField = Convert.toString(row.get("CODEFIELDNAME"));
        } catch (Exception e) {
            log.warn("entity {} can not be read: {}", resId, e.toString());
            return null;
        }
        if (useCache) {
            CACHE.put(key, found);
        }
        return found;
    }

    @Override
    public String getResId() {
        return resId;
    }

    @Override
    public String getDisplay() {
        return display;
    }

    @Override
    public String getStorageName() {
        return storageName;
    }

    @Override
    public String getKeyColumnName() {
        return keyColumnName;
    }

    @Override
    public String getDisplayColumnName() {
        return displayColumnName;
    }

    @Override
    public String getCodeColumnField() {
        return codeColumnField;
    }
}
