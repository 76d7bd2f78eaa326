/*
 * Data access for activity instance entities, using only the create, read, update and delete
 * operations inherited from the base repository.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.ActivityInstanceInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

/**
 * 处理实例DAL
 */
public class ActivityInstanceRepository extends BaseRepository<ActivityInstanceInfo> {

	public ActivityInstanceRepository(IDB db) {
		super(db);
	}

}
