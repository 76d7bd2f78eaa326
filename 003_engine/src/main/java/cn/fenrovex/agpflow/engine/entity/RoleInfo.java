package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agpflow.engine.ServiceContext;

import java.util.List;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 角色，SYS_ROLE 的一行。Users belong to a role through their post (SYS_ROLE2POST).
 */
@Table(name = RoleInfo.DbTableName)
public class RoleInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 角色Id
	 */
	@Id
	public String RoleId;

	/**
	 * 角色名称
	 */
	public String RoleName;

	/**
	 * 是否有效；null 视为有效
	 */
	public Boolean IsActive;

	public static final String DbTableName = "SYS_ROLE";

	public static final String _IsActive = "ISACTIVE";

	/**
	 * Queries the engine's manager data on every call, like UnitDepartmentInfo.allDeptUserInfos.
	 */
	public List<UserInfo> allUserInfos() {
		return ServiceContext.getEngine().bussDataService().managerData().getUsersByRole(this.RoleId);
	}

	public String getRoleId() {
		return RoleId;
	}

	public String getRoleName() {
		return RoleName;
	}
}
