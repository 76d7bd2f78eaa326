/*
 * Persistent row linking a workflow task to one assignee, which may be a user, a role or another
 * TaskUserType, mapped to SYS_WFTASKUSER. The assignee kind is kept as an integer ordinal in
 * userType. identityId is derived from userId and userType by updateIdentityId, which setUser,
 * setRole and grantorToUser call after changing either one. grantorToUser builds a second row for
 * the same task and instance that hands the assignment to another user and records this row's user
 * as grantor. Name, grantor fields, creation time and isMyTask are marked Transient, so they sit
 * outside the JPA column mapping.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = "SYS_WFTASKUSER")
public class TaskUserInfo extends PropertyEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key, filled from GeneralUtil.UUID() in the constructor so callers need not assign
     * it.
     */
    @Id
    private String taskUserId;

    private String instanceId;

    private String taskId;

    /**
     * Derived value userId + "_" + userType; the plain setUserId and setUserType setters do not
     * refresh it.
     */
    private String identityId;

    /**
     * TaskUserType ordinal: 0 User, 1 Role, 2 Department; the default 0 agrees with the
     * constructor's setTaskUserType(User).
     */
    private Integer userType = 0;

    private String userId;

    @Transient
    private String userName;

    @Transient
    private String grantorId;

    @Transient
    private String grantorName;

    @Transient
    private Date createdOn;

    @Transient
    private Integer isMyTask = 0;

    private Integer isCopy = 0;
    /**
     * Every new row starts as a User assignee with its own id and creation time; userId and
     * identityId stay null until setUser, setRole or the setters fill them.
     */
    public TaskUserInfo() {
        this.taskUserId = GeneralUtil.UUID();
        this.createdOn = GeneralUtil.Now();
        this.setTaskUserType(TaskUserType.User);
    }

    /**
     * Excluded from fastjson output, so the type is serialized only as the integer userType.
     */
    @JSONField(serialize = false)
    public TaskUserType getTaskUserType() {
        return TaskUserType.valueOf(this.userType);
    }

    public void setTaskUserType(TaskUserType value) {
        this.userType = Integer.valueOf(value.ordinal());
    }

    /**
     * Returns a new row and leaves this one unchanged. The given user becomes the assignee, named
     * from getDisplayName rather than getUserName as setUser does. This row's userId and userName
     * become the grantor fields. The copy is of type User whatever this row's type, gets a new id
     * and creation time, and isCopy stays at its default 0.
     */
    public TaskUserInfo grantorToUser(UserInfo grantor) {
        TaskUserInfo u = new TaskUserInfo();
        u.taskUserId = GeneralUtil.UUID();
        u.instanceId = this.instanceId;
        u.taskId = this.taskId;
        u.userId = grantor.getUserId();
        u.userName = grantor.getDisplayName();
        u.grantorId = this.userId;
        u.grantorName = this.userName;
        u.updateIdentityId();
        return u;
    }

    /**
     * Must run after any change to userId or userType, or identityId keeps the old pair; e.g. user
     * u1 as User gives "u1_0", role r9 gives "r9_1".
     */
    public void updateIdentityId() {
        this.identityId = this.userId + "_" + this.userType;
    }

    public void setUser(UserInfo user) {
        this.userType = TaskUserType.User.ordinal();
        this.userId = user.getUserId();
        this.userName = user.getUserName();
        this.updateIdentityId();
    }

    public void setRole(RoleInfo role) {
        this.userType = TaskUserType.Role.ordinal();
        this.userId = role.RoleId;
        this.userName = role.RoleName;
        this.updateIdentityId();
    }

    /**
     * Copies only the instance and task ids; identityId does not depend on them, so it is left
     * alone.
     */
    public void setTask(TaskInfo task) {
        this.instanceId = task.getInstanceId();
        this.taskId = task.getTaskId();
    }

    /**
     * Label from TaskUserType.getName, e.g. 用户 for userType 0.
     */
    public String getUserTypeName() {
        return TaskUserType.valueOf(this.userType).getName();
    }
    /**
     * e.g. a role row with name Finance and id r9 prints as 角色:Finance[r9].
     */
    @Override
    public String toString() {
        return getUserTypeName() + ":" + this.userName + "[" + this.userId + "]";
    }

    public static final String DbTableName = "SYS_WFTASKUSER";

    public static final String DbResId = "SYS_WFTaskUser";

    public static final String _TaskUserId = "TASKUSERID";

    public static final String _InstanceId = "INSTANCEID";

    public static final String _TaskId = "TASKID";

    public static final String _UserType = "USERTYPE";

    public static final String _UserId = "USERID";

    public static final String _UserName = "USERNAME";

    public static final String _GrantorId = "GRANTORID";

    public static final String _GrantorName = "GRANTORNAME";

    public static final String _CreatedOn = "CREATEDON";

    public static final String _IsMyTask = "ISMYTASK";

    public static final String _IsCopy = "ISCOPY";

    public String getTaskUserId() {
        return taskUserId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getIdentityId() {
        return identityId;
    }

    public Integer getUserType() {
        return userType;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getGrantorId() {
        return grantorId;
    }

    public String getGrantorName() {
        return grantorName;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public Integer getIsMyTask() {
        return isMyTask;
    }

    public Integer getIsCopy() {
        return isCopy;
    }

    public void setTaskUserId(String taskUserId) {
        this.taskUserId = taskUserId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGrantorId(String grantorId) {
        this.grantorId = grantorId;
    }

    public void setGrantorName(String grantorName) {
        this.grantorName = grantorName;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public void setIsMyTask(Integer isMyTask) {
        this.isMyTask = isMyTask;
    }

    public void setIsCopy(Integer isCopy) {
        this.isCopy = isCopy;
    }

}
