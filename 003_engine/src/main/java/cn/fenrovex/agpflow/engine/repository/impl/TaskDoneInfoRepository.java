/*
 * Typed BaseRepository for TaskDoneInfo entities; it only binds the base class to the given
 * database and adds no methods.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.TaskDoneInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

public class TaskDoneInfoRepository extends BaseRepository<TaskDoneInfo> {
    public TaskDoneInfoRepository(IDB db) {
        super(db);
    }
}
