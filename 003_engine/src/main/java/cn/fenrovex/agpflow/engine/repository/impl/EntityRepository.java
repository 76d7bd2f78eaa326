/*
 * Resolves business entity metadata by id through the third-party service found in ServiceContext,
 * not through the database.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.entity.ConfigSequenceInfo;
import cn.fenrovex.agpflow.engine.entity.EntityInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

/**
 * 业务实体管理DAL
 */
public class EntityRepository extends BaseRepository<ConfigSequenceInfo> {

	public EntityRepository(IDB db) {
		super(db);
	}

	/**
	 * 获取业务实体信息
	 *
	 * @param entityId
	 *         实体Id
	 * @return 实体有关信息
	 * @throws Exception 执行过程发生了异常
	 */
	public EntityInfo getEntityInfoById(String entityId) throws Exception {
		IThreePartyService threePartyService = ServiceContext.findService(IThreePartyService.class);
		Object result = threePartyService.getResDict(entityId);
		// A resource dictionary is mapped field by field, with its resource id used as both the
		// entity id and the code. Any other non-null result is read back from its toString() as
		// JSON, and null yields null.
		if (result instanceof IResDataDict) {

			IResDataDict res = (IResDataDict) result;
			EntityInfo entity = new EntityInfo();
			entity.setEntityId(res.getResId());
			entity.setEntityCode(res.getResId());
			entity.setEntityName(res.getDisplay());
			entity.setDatabaseTableName(res.getStorageName());
			entity.setTablePKField(res.getKeyColumnName());
			entity.setDisplayField(res.getDisplayColumnName());
			entity.setCodeFieldName(res.getCodeColumnField());
			return entity;
		} else {
			// 其他形式的第三方业务实体信息按JSON解析为 EntityInfo
			if (result != null)
				return (EntityInfo) SerializeFactory.parseJson(result.toString(), EntityInfo.class);
		}

		return null;
	}
}
