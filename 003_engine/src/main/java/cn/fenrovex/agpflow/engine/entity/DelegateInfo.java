/*
 * Record of one delegation of work items from a grantor to a user, optionally limited to a
 * process, an activity and a filter condition, and bounded by a start and an end date. Unlike the
 * other entities here it does not extend PropertyEntity, and its fields map to columns through the
 * string constants below.
 */
package cn.fenrovex.agpflow.engine.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 个人的委托信息，支持委托给一个人
 */
@Table(name=DelegateInfo.DbTableName)
public class DelegateInfo {
	/**
	 * 委托ID
	 */
	@Id
	@Column(name=DelegateInfo._DelegateId )
	private String delegateId;

	/**
	 * 用户信息
	 */
	@Column(name=DelegateInfo._UserId )
	private String userId;

	/**
	 * 委托人ID
	 *        代理与流程分离，代理仅能够代理工作事项
	 */
	@Column(name=DelegateInfo._GrantorId )
	private String grantorId;

	/**
	 * 委托开始的时间
	 */
	@Column(name=DelegateInfo._StartDate )
	private Date startDate;

	/**
	 * 委托结束的时间
	 */
	@Column(name=DelegateInfo._EndDate )
	private Date endDate;

	/**
	 * 委托类型
	 */
	@Column(name=DelegateInfo._TypeId )
	private Integer typeId=0;

	/**
	 * 流程ID
	 */
	@Column(name=DelegateInfo._ProcessId )
	private String processId;

	/**
	 * 活动ID
	 */
	@Column(name=DelegateInfo._ActivityId )
	private String activityId;

	/**
	 * 过滤条件
	 */
	@Column(name=DelegateInfo._FilterSql )
	private String filterSql;

	/**
	 * 委托是否有效
	 */
	@Column(name=DelegateInfo._IsActive )
	private Integer isActive=0;

	/**
	 * Table holding one row per delegation, keyed by DELEGATEID.
	 */
	public static final String DbTableName = "SYS_WFDELEGATE";

	public static final String DbResId = "SYS_WFDelegate";

	public static final String _DelegateId = "DELEGATEID";
	public static final String _UserId = "USERID";
	public static final String _GrantorId = "GRANTORID";
	public static final String _StartDate = "STARTDATE";
	public static final String _EndDate = "ENDDATE";
	public static final String _TypeId = "TYPEID";
	public static final String _ProcessId = "PROCESSID";
	public static final String _ActivityId = "ACTIVITYID";
	public static final String _FilterSql = "FILTERSQL";
	public static final String _IsActive = "ISACTIVE";

	/**
	 * @return 委托ID
	 */
	public String getDelegateId() {
		return delegateId;
	}
	/**
	 * @return 用户信息
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return 委托人ID
	 */
	public String getGrantorId() {
		return grantorId;
	}

	/**
	 * @return 委托开始的时间
	 */
	public Date getStartDate() {
		// Returns the stored Date object itself, not a copy, so changing it through the returned
		// reference alters this record; the same holds for getEndDate and both date setters.
		return startDate;
	}

	/**
	 * @return 委托结束的时间
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * @return 委托类型
	 */
	public Integer getTypeId() {
		// typeId and isActive start at 0 on a new object but, being Integer, can be set to null
		// through their setters.
		return typeId;
	}

	/**
	 * @return 流程ID
	 */
	public String getProcessId() {
		return processId;
	}

	/**
	 * @return 活动ID
	 */
	public String getActivityId() {
		return activityId;
	}

	/**
	 * @return 过滤条件
	 */
	public String getFilterSql() {
		// Returns the filter condition text exactly as stored; this class neither parses nor
		// checks it.
		return filterSql;
	}

	/**
	 * @return 委托是否有效
	 */
	public Integer getIsActive() {
		return isActive;
	}

	/**
	 * @param delegateId 委托ID
	 */
	public void setDelegateId(String delegateId) {
		this.delegateId = delegateId;
	}
	/**
	 * @param userId 用户信息
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @param grantorId 委托人ID
	 */
	public void setGrantorId(String grantorId) {
		this.grantorId = grantorId;
	}

	/**
	 * @param startDate 委托开始的时间
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @param endDate 委托结束的时间
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * @param typeId 委托类型
	 */
	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	/**
	 * @param processId 流程ID
	 */
	public void setProcessId(String processId) {
		this.processId = processId;
	}

	/**
	 * @param activityId 活动ID
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * @param filterSql 过滤条件
	 */
	public void setFilterSql(String filterSql) {
		this.filterSql = filterSql;
	}

	/**
	 * @param isActive 委托是否有效
	 */
	public void setIsActive(Integer isActive) {
		this.isActive = isActive;
	}
}
