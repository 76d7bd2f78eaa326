// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
// Host stand-in for the platform's data-source service: it writes the business rows it is given
// into the entity's table (found through ResDataDict) in the Default database. Policy groups (the
// platform's server-side save rules) are not rebuilt.
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.db.transaction.AgpTransactional;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemSaveArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceSaveArg;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;

import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Service
public class DataSourceService {
    /**
     * Inserts the add rows, updates the update rows by key and deletes the delete rows by key, item
     * by item, in one transaction. Returns the number of rows written.
     */
    @AgpTransactional
    public Object saveDataSource(DataSourceSaveArg arg) throws Exception {
        int count = 0;
        if (arg.getItems() == null) {
            return count;
        }
        IDB db = IDBFactory.createDataBase();
        for (DataSourceItemSaveArg item : arg.getItems()) {
            List<Map<String, Object>> adds = orEmpty(item.getAddItems());
            List<Map<String, Object>> updates = orEmpty(item.getUpdateItems());
            List<Object> deletes = orEmpty(item.getDeleteItems());
            if (adds.isEmpty() && updates.isEmpty() && deletes.isEmpty()) {
                continue;
            }
            ResDataDict entity = ResDataDict.getResDataDict(item.getResId(), true);
            if (entity == null) {
                throw new AppException("unknown business entity: " + item.getResId());
            }
            String table = entity.getStorageName();
            String key = entity.getKeyColumnName();
            for (Map<String, Object> row : adds) {
                count += insert(db, table, row);
            }
            for (Map<String, Object> row : updates) {
                count += update(db, table, key, row);
            }
            for (Object row : deletes) {
                Object keyValue = row instanceof Map ? keyValue(table, key, (Map<?, ?>) row) : row;
                count += db.executeUpdate(String.format("delete from %s where %s = %s", table, key, db.buildParamHolder("KEY")),
                        Collections.singletonMap(db.buildParameterName("KEY"), keyValue));
            }
        }
        return count;
    }

    private int insert(IDB db, String table, Map<String, Object> row) {
        List<String> columns = new ArrayList<>();
        List<String> holders = new ArrayList<>();
        Map<String, Object> args = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String p = "P" + args.size();
            columns.add(e.getKey());
            holders.add(db.buildParamHolder(p));
            args.put(db.buildParameterName(p), e.getValue());
        }
        if (columns.isEmpty()) {
            return 0;
        }
        return db.executeUpdate(String.format("insert into %s (%s) values (%s)", table, String.join(", ", columns),
                String.join(", ", holders)), args);
    }

    private int update(IDB db, String table, String key, Map<String, Object> row) {
        List<String> sets = new ArrayList<>();
        Map<String, Object> args = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                continue;
            }
            String p = "P" + args.size();
            sets.add(e.getKey() + " = " + db.buildParamHolder(p));
            args.put(db.buildParameterName(p), e.getValue());
        }
        if (sets.isEmpty()) {
            return 0;
        }
        args.put(db.buildParameterName("KEY"), keyValue(table, key, row));
        return db.executeUpdate(String.format("update %s set %s where %s = %s", table, String.join(", ", sets), key,
                db.buildParamHolder("KEY")), args);
    }

    private static Object keyValue(String table, String key, Map<?, ?> row) {
        for (Map.Entry<?, ?> e : row.entrySet()) {
            if (key.equalsIgnoreCase(String.valueOf(e.getKey()))) {
                return e.getValue();
            }
        }
        throw new AppException(String.format("row of %s has no key %s", table, key));
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }
}
