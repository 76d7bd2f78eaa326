/*
 * Maps one user-to-group membership row, keyed by its own userGroupId rather than by the user and
 * group pair. String constants give the table and column names, so queries can refer to them
 * without repeating literals.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The table name comes from the DbTableName constant declared below; a compile-time constant may
 * be referenced here before its declaration.
 */
@Table(name = UserGroupInfo.DbTableName)
public class UserGroupInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;
	
	// region Fields
	@Id
	private String userGroupId;
	private String userId;
	private String groupId;
	// endregion Fields

    // region Methods
	
    public String getUserGroupId() {
		return userGroupId;
	}

	public String getUserId() {
		return userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setUserGroupId(String userGroupId) {
		this.userGroupId = userGroupId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	// endregion Methods
    
    // region Properties columns

    public static final String DbTableName = "WFUSERGROUP";
    public static final String DbResId = "WFUserGroup";
    public static final String _UserGroupId = "USERGROUPID";
    public static final String _UserId = "USERID";
    public static final String _GroupId = "GROUPID";
    // endregion Properties columns
}
