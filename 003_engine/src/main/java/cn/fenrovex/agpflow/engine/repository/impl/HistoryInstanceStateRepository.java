/*
 * Typed BaseRepository for HistoryInstanceState rows, with one lookup that reads the state of an
 * instance from a caller-chosen table.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.HistoryInstanceState;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.HashMap;
import java.util.Map;

public class HistoryInstanceStateRepository extends BaseRepository<HistoryInstanceState> {
    public HistoryInstanceStateRepository(IDB db) {
        super(db);
    }

    /**
     * Matches only on INSTANCEID in the named table and returns whatever executeSelect yields for
     * that condition, so the caller picks the table and gets back at most one mapped state.
     */
    public HistoryInstanceState getHistoryInstanceState(String table, String instanceId) throws Exception {
        Map<String, Object> condition = new HashMap<>();
        condition.put("INSTANCEID", instanceId);
        return executeSelect(HistoryInstanceState.class, table, condition);
    }

}
