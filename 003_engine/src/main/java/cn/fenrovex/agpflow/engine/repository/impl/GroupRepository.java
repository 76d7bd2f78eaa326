/*
 * Data access for group entities, using only the base repository's inherited operations.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.GroupInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

/**
 * 组信息DAL
 */
public class GroupRepository extends BaseRepository<GroupInfo> {
    public GroupRepository(IDB db) {
        super(db);
    }
}
