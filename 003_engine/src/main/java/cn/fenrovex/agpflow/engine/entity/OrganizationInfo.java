/*
 * Maps a row of the WFORGANIZATION table onto a PropertyEntity bean with an id, a parent id, two
 * names and an active flag, each behind a plain getter and setter. Static constants give the table
 * name, a resource id and the upper-case column names.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "WFORGANIZATION")
public class OrganizationInfo extends PropertyEntity {
    private static final long serialVersionUID = 1L;
    
	@Id
    private String organizationId ;
	private String parentOrganizationId ;
    private String organizationName ;
    private String displayName ;
    /**
     * Starts as false rather than null, so a new instance reads inactive until setIsActive is
     * called. Passing null to the setter still makes the getter return null.
     */
    private Boolean isActive = false ;
    
    public static final String DbTableName = "WFORGANIZATION";
	public static final String DbResId = "WFOrganization";
	
	//字段常量List
	public static final String _OrganizationId="ORGANIZATIONID";
	public static final String _ParentOrganizationId="PARENTORGANIZATIONID";
	public static final String _OrganizationName="ORGANIZATIONNAME";
	public static final String _DisplayName="DISPLAYNAME";
	public static final String _IsActive="ISACTIVE";

	public String getOrganizationId() {
		return organizationId;
	}

	public String getParentOrganizationId() {
		return parentOrganizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public void setParentOrganizationId(String parentOrganizationId) {
		this.parentOrganizationId = parentOrganizationId;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}
	
    
}
