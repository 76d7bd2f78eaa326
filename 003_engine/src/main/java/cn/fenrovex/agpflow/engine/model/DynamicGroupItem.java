/*
 * Holds one participant group: an id, where empty means the default group, an optional name and
 * selected user, and a list of ParticipantItem entries. Users, roles and departments are wrapped
 * as ParticipantItems. Duplicates are rejected by an identity string built from the participant id
 * and type. Typed getters filter the list by kind, and getActiveAllUsers expands roles and
 * departments into a deduplicated list of active users. The static addUserToList helpers carry the
 * dedup-by-user-id rule that DynamicGroup also uses.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserType;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class DynamicGroupItem extends PropertyEntity
{

    private static final long serialVersionUID = 1L;

    public DynamicGroupItem()
    {
    }

    /**
     * Starts empty, so a new item is the default group until an id is set.
     */
    private String GroupId = "";
    private String GroupName;
    private List<ParticipantItem> Items = new ArrayList<ParticipantItem>();

    /** 当使用参与者单个选择按钮的时候才会当前参与者选择的人员 */
    private String SelectedUserId;

    /** 当前分组项是否为默认的分组 */
    public boolean isDefaultGroup()
    {
        return StringUtils.isEmpty(this.GroupId);
    }

    /**
     * 判断当前实例是否有参与者数据
     *
     * @return True 无参与者数据，否则返回False
     */
    public boolean isEmpty()
    {
        return this.getItems() == null || this.getItems().size() == 0;
    }

    /**
     * 加入用户到当前分组项中
     *
     * @param user
     *            用户对象
     */
    public void addUser(UserInfo user)
    {
        if (user == null)
            return;

        ParticipantItem item = new ParticipantItem(user);
        this.addParticipant(item);
    }

    /**
     * 加入角色到当前分组项中
     *
     * @param role
     *            角色对象
     */
    public void addRole(RoleInfo role)
    {
        if (role == null)
            return;

        ParticipantItem item = new ParticipantItem(role);
        this.addParticipant(item);
    }

    /**
     * 加入单位部门到当前分组项中
     *
     * @param dept
     *            单位部门对象
     */
    public void addDepartment(UnitDepartmentInfo dept)
    {
        if (dept == null)
            return;

        ParticipantItem item = new ParticipantItem(dept);
        this.addParticipant(item);
    }

    /**
     * 添加参与者到分组项中
     *
     * @param item
     *            参与者项
     */
    public void addParticipant(ParticipantItem item)
    {
        if (item == null)
            return;

        // Identity strings are compared without regard to case. Because the identity includes the
        // type, a user and a role with the same id are both kept.
        if (!CollectionUtil.any(this.getItems(), t -> StringUtils.equalsIgnoreCase(t.getIdentityId(), item.getIdentityId())))
            this.getItems().add(item);
    }

    /** 获取动态分组项中所有用户对象集合 */
    @JSONField(serialize = false)
    public List<UserInfo> getUsers()
    {
        // Left out of JSON because it is derived from Items; the same applies to the role and
        // department getters below.
        List<UserInfo> lst = new ArrayList<UserInfo>();

        for (ParticipantItem item : this.Items)
            if (item.getType() == TaskUserType.User)
                lst.add(item.getUser());

        return lst;
    }

    /** 获取动态分组项中所有角色对象集合 */
    @JSONField(serialize = false)
    public List<RoleInfo> getRoles()
    {
        List<RoleInfo> lst = new ArrayList<RoleInfo>();

        for (ParticipantItem item : this.Items)
            if (item.getType() == TaskUserType.Role)
                lst.add(item.getRole());

        return lst;
    }

    /** 获取动态分组项中所有单位部门对象集合 */
    @JSONField(serialize = false)
    public List<UnitDepartmentInfo> getDepartments()
    {
        List<UnitDepartmentInfo> lst = new ArrayList<UnitDepartmentInfo>();

        for (ParticipantItem item : this.Items)
            if (item.getType() == TaskUserType.Department)
                lst.add(item.getDepartment());

        return lst;
    }

    /**
     * 获取当前分组项中所有可用的用户集合
     */
    public List<UserInfo> getActiveAllUsers()
    {
        List<UserInfo> users = new ArrayList<UserInfo>();

        // Users are added directly; roles and departments are expanded through allUserInfos and
        // allDeptUserInfos. Every addition is deduplicated by user id, so someone reached through
        // both a role and a department appears once.
        for (ParticipantItem item : this.getItems())
            if (item.getType() == TaskUserType.User && item.getUser() != null)
                DynamicGroupItem.addUserToList(users, item.getUser());
            else if (item.getType() == TaskUserType.Role && item.getRole() != null)
            {
                List<UserInfo> roleUsers = item.getRole().allUserInfos();
                DynamicGroupItem.addUserToList(users, roleUsers);
            }
            else if (item.getType() == TaskUserType.Department && item.getDepartment() != null)
            {
                List<UserInfo> deptUsers = item.getDepartment().allDeptUserInfos();
                DynamicGroupItem.addUserToList(users, deptUsers);
            }

        // 删除无效用户
        for (int i = users.size() - 1; i >= 0; i--)
            if (!Convert.toBoolean(users.get(i).getIsActive()))
                users.remove(i);

        return users;
    }

    /**
     * 加入当前用户到指定分组项中的用户集合中
     *
     * @param users
     *            用户集合
     * @param lstUser
     *            用户列表
     */
    public static void addUserToList(List<UserInfo> users, List<UserInfo> lstUser)
    {
        if (lstUser == null || lstUser.size() == 0)
            return;

        for (UserInfo userInfo : lstUser)
            DynamicGroupItem.addUserToList(users, userInfo);
    }

    /**
     * 加入当前用户到指定分组项中的用户集合中
     *
     * @param users
     *            用户集合
     * @param user
     *            用户
     */
    public static void addUserToList(List<UserInfo> users, UserInfo user)
    {
        if (user == null)
            return;

        // This dedup compares user ids exactly, so case matters here, unlike addParticipant.
        if (!CollectionUtil.any(users, t -> t.getUserId().equals(user.getUserId())))
            users.add(user);
    }

    /**
     * 合并新的分组项
     *
     * @param newItem
     *            新分组项
     */
    public void mergeGroupItem(DynamicGroupItem newItem)
    {
        // The name is always overwritten, even with null. The selected user is replaced only when
        // the new item has a non-empty value.
        this.setGroupName(newItem.getGroupName());
        if (!StringUtils.isEmpty(newItem.getSelectedUserId()))
            this.setSelectedUserId(newItem.getSelectedUserId());

        // The same ParticipantItem objects are added, not copies, and addParticipant drops
        // duplicates.
        for (ParticipantItem item : newItem.getItems())
            this.addParticipant(item);
    }

    public String toString()
    {
        return this.getGroupId() + " - " + this.getGroupName();
    }

    public String getGroupId()
    {
        return GroupId;
    }

    public String getGroupName()
    {
        return GroupName;
    }

    public List<ParticipantItem> getItems()
    {
        return Items;
    }

    public String getSelectedUserId()
    {
        return SelectedUserId;
    }

    public void setGroupId(String groupId)
    {
        GroupId = groupId;
    }

    public void setGroupName(String groupName)
    {
        GroupName = groupName;
    }

    public void setItems(List<ParticipantItem> items)
    {
        Items = items;
    }

    public void setSelectedUserId(String selectedUserId)
    {
        SelectedUserId = selectedUserId;
    }

    /** 参与者实体对象 */
    public static class ParticipantItem extends PropertyEntity
    {
        private static final long serialVersionUID = 1L;

        /**
         * Each constructor reads from its argument, so a null argument throws
         * NullPointerException. The add methods check for null before calling these.
         */
        public ParticipantItem(UserInfo user)
        {
            this.User = user;
            this.Id = user.getUserId();
            this.Name = user.getUserName();
            this.Type = TaskUserType.User;
            this.updateIdentityId();
        }

        public ParticipantItem(RoleInfo role)
        {
            this.Role = role;
            this.Id = role.RoleId;
            this.Name = role.RoleName;
            this.Type = TaskUserType.Role;
            this.updateIdentityId();
        }

        public ParticipantItem(UnitDepartmentInfo department)
        {
            this.department = department;
            this.Id = department.getDepartId();
            this.Name = department.getDepName();
            this.Type = TaskUserType.Department;
            this.updateIdentityId();
        }

        /** 更新IdentityId值 */
        private void updateIdentityId()
        {
            // Runs at the end of every constructor. setId and setType do not call it, so changing
            // them later leaves IdentityId stale unless setIdentityId is called as well.
            this.IdentityId = ParticipantItem.getIdentityId(this.Id, this.Type);
        }

        /**
         * 获取用户，角色，部门对象唯一标识值
         *
         * @param id
         *            用户，角色，部门的唯一标识
         * @param type
         *            对象类型
         */
        public static String getIdentityId(String id, TaskUserType type)
        {
            // Id "u1" with a type whose ordinal is 1 gives "u1_1". Because the ordinal is used,
            // reordering TaskUserType would change these identities.
            return id + "_" + type.ordinal();
        }

        /** 参与者对象Id值 */
        private String Id;
        /** 参与者对象Name值 */
        private String Name;
        /** 参与者对象类型 */
        private TaskUserType Type;
        /** 参与者用户对象 */
        private UserInfo User;
        /** 参与者角色对象 */
        private RoleInfo Role;
        /** 参与者部门对象 */
        private UnitDepartmentInfo department;
        /** 唯一标识值 */
        private String IdentityId;

        public String getId()
        {
            return Id;
        }

        public String getName()
        {
            return Name;
        }

        public TaskUserType getType()
        {
            return Type;
        }

        public UserInfo getUser()
        {
            return User;
        }

        public RoleInfo getRole()
        {
            return Role;
        }

        public UnitDepartmentInfo getDepartment()
        {
            return department;
        }

        public String getIdentityId()
        {
            return IdentityId;
        }

        public void setId(String id)
        {
            this.Id = id;
        }

        public void setName(String name)
        {
            this.Name = name;
        }

        public void setType(TaskUserType type)
        {
            this.Type = type;
        }

        public void setUser(UserInfo user)
        {
            this.User = user;
        }

        public void setRole(RoleInfo role)
        {
            this.Role = role;
        }

        public void setDepartment(UnitDepartmentInfo department)
        {
            this.department = department;
        }

        public void setIdentityId(String identityId)
        {
            this.IdentityId = identityId;
        }
    }
}
