/*
 * Data access for historical activity instance entities, using only the create, read, update and
 * delete operations inherited from the base repository.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.HistoryActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

public class HistoryActivityInstanceRepository extends BaseRepository<HistoryActivityInstanceInfo> {
    public HistoryActivityInstanceRepository(IDB db) {
        super(db);
    }
}
