/*
 * Typed BaseRepository for HistoryInstanceInfo entities; it only binds the base class to the given
 * database and adds no methods.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.HistoryInstanceInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

public class HistoryInstanceRepository extends BaseRepository<HistoryInstanceInfo> {
    public HistoryInstanceRepository(IDB db) {
        super(db);
    }

}
