/*
 * Loads department rows from SYS_UNITDEPART, with an optional raw WHERE clause.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.List;

/**
 * 部门表DAL
 */
public class DepartmentRepository extends BaseRepository<UnitDepartmentInfo> {

	public DepartmentRepository(IDB db) {
		super(db);
	}

	/**
	 * 按条件获取部门信息
	 * 
	 * @param where
	 *         条件
	 * @return
	 * @throws Exception
	 */
	public List<UnitDepartmentInfo> getDepartmentInfos(String where) throws Exception {
		String sql = String.format("select * from %s ", "SYS_UNITDEPART");
		if (StringUtils.isNotBlank(where)) {
			// The where text is appended to the SQL as written, with no parameters; a null or
			// blank value returns every department row.
			sql = new StringBuilder(sql).append(" where ").append(where).toString();
		}
		return this.executeSelectSqlList(sql, null, UnitDepartmentInfo.class);
	}

}
