/*
 * Data access for sequence configuration entities, using only the base repository's inherited
 * operations.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.ConfigSequenceInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

/**
 * 编号生成器DAL
 */
public class ConfigSequenceRepository extends BaseRepository<ConfigSequenceInfo> {

	public ConfigSequenceRepository(IDB db) {
		super(db);
	}

}
