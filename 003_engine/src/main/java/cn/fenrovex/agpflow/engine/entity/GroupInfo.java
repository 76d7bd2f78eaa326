/*
 * Persistent workflow group row mapped to WFGROUP, holding an id, a name, a display name and an
 * active flag, each with a plain getter and setter. The column names are declared explicitly on
 * the fields and repeated as string constants.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

@javax.persistence.Table(name = "WFGROUP")
public class GroupInfo extends PropertyEntity {

	private static final long	serialVersionUID	= 1L;

	@javax.persistence.Id
	@javax.persistence.Column(name = "GROUPID")
	 private java.lang.String groupId;
	
	@javax.persistence.Column(name = "GROUPNAME")
	 private java.lang.String groupName;
	
	@javax.persistence.Column(name = "DISPLAYNAME")
	 private java.lang.String displayName;
	
	/**
	 * Starts false for a new object, but the boxed type still lets setIsActive(null) store null,
	 * so getIsActive can return null and unboxing it would throw.
	 */
	@javax.persistence.Column(name = "ISACTIVE")
	 private Boolean isActive=false;
	
	public static final String DbTableName = "WFGROUP";
	
	/**
	 * The resource id differs from DbTableName only in letter case.
	 */
	public static final String DbResId = "WFGroup";
	
	public static final String _GroupId = "GROUPID";
	
	public static final String _GroupName = "GROUPNAME";
	
	public static final String _DisplayName = "DISPLAYNAME";
	
	public static final String _IsActive = "ISACTIVE";

	 	    public java.lang.String getGroupId()
		    {
		        return this.groupId;
		    }
		    
		    
		    public java.lang.String getGroupName()
		    {
		        return this.groupName;
		    }
		    
		    
		    public java.lang.String getDisplayName()
		    {
		        return this.displayName;
		    }
		    
		    
		    public Boolean getIsActive()
		    {
		        return this.isActive;
		    }
		    
		        
		        
		    public void setGroupId(java.lang.String groupId)
		    {
		        this.groupId=groupId;
		    }
		    
		    
		    public void setGroupName(java.lang.String groupName)
		    {
		        this.groupName=groupName;
		    }
		    
		    
		    public void setDisplayName(java.lang.String displayName)
		    {
		        this.displayName=displayName;
		    }
		    
		    
		    /**
		     * No check is made here, so a null argument replaces the false default.
		     */
		    public void setIsActive(Boolean isActive)
		    {
		        this.isActive=isActive;
		    }
		    
}
