/*
 * Typed BaseRepository for HistoryTaskInfo entities; it only binds the base class to the given
 * database and adds no methods.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.HistoryTaskInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

public class HistoryTaskRepository extends BaseRepository<HistoryTaskInfo> {
    public HistoryTaskRepository(IDB db) {
        super(db);
    }

}
