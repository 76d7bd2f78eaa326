/*
 * Maps one user row with JPA annotations: userId is the key, the scalar fields hold profile and
 * organization data, and Roles is held only in memory. Display name and user name share one field,
 * and string constants give the table and column names for use in queries.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import java.util.List;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = UserInfo.DbTableName)
public class UserInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;
	
	// region Fields
	@Id
	private String userId;
	private String organizationId;
	private String userName;
	private String email;
	private String mobileNumber;
	/**
	 * New users start active; the wrapper type still allows null to be set later, and unboxing a
	 * null throws NullPointerException.
	 */
	private Boolean isActive = true;
	private String departid;
	
	//限制或者授权的数据库角色
	@Transient
	private List<RoleInfo> Roles;
	// endregion Fields

    // region Methods
	//显示名称项，与用户名共用
	public String getDisplayName()
    {
        // The display name is an alias for userName, so reading or writing it reads or overwrites
        // the same value; setUserName and setDisplayName are interchangeable.
        return userName;
    }

    public void setDisplayName(String v)
    {
        userName = v;
    }
    
    
    /***
	 *  用户ID
	 */
	public String getUserId() {
		return userId;
	}
	public String getOrganizationId() {
		return organizationId;
	}
	public String getUserName() {
		return userName;
	}
	public String getEmail() {
		return email;
	}
	
	public String getMobileNumber() {
		return mobileNumber;
	}
	public Boolean getIsActive() {
		return isActive;
	}
	
	public String getDepartid() {
        return departid;
    }

    public List<RoleInfo> getRoles() {
		return Roles;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public void setDepartid(String departid) {
        this.departid = departid;
    }

    public void setRoles(List<RoleInfo> roles) {
		Roles = roles;
	}


	// endregion Methods
    
    // region Properties columns

    public static final String DbTableName = "SYS_USERS";
    public static final String DbResId = "SYS_USERS";
    public static final String _UserId = "USERID";
    public static final String _OrganizationId = "ORGANIZATIONID";
    public static final String _UserName = "USERNAME";
    public static final String _DisplayName = "DISPLAYNAME";
    public static final String _Email = "EMAIL";
    public static final String _MobileNumber = "MOBILENUMBER";
    public static final String _IsActive = "ISACTIVE";
	// endregion Properties columns
}
