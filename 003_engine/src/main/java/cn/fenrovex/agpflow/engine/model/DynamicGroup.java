/*
 * Builds a set of participant groups for a workflow step. Each item is keyed by a group id that is
 * matched without regard to case, and the empty id marks the default group. Add and merge calls go
 * through findByGroupId, which creates a missing item, so items are never duplicated by id.
 * Callers can then name unnamed groups, split the default group for countersigning, drop empty
 * items, or expand all groups into a list of active users.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IBussDataService;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DynamicGroup extends PropertyEntity
{

    private static final long serialVersionUID = 1L;

    /**
     * Public and replaceable through setGroupItems. getCount guards against null, but the loops
     * below iterate over the list directly.
     */
    public List<DynamicGroupItem> GroupItems = new ArrayList<DynamicGroupItem>();

    /**
     * 获取当前动态分组中分组项的个数
     */
    public int getCount()
    {
        return this.GroupItems == null ? 0 : this.GroupItems.size();
    }

    /**
     * 判断当前动态分组是否为空
     */
    public boolean isEmpty()
    {
        // True when there are no items, or when every item has no participants.
        return this.getCount() == 0 || CollectionUtil.all(GroupItems, i -> i.isEmpty());
    }

    /**
     * 获取当前动态分组所有的用户集合
     */
    public List<UserInfo> getAllUsers(IBussDataService bds)
    {
        // Each item expands its roles and departments and drops inactive users. Merging by user id
        // keeps a user who is in several groups only once. The bds argument is not read here.
        List<UserInfo> users = new ArrayList<UserInfo>();

        for (DynamicGroupItem groupItem : this.GroupItems)
        {
            List<UserInfo> groupItemUsers = groupItem.getActiveAllUsers();
            DynamicGroupItem.addUserToList(users, groupItemUsers);
        }

        return users;
    }

    public void mergeDynamicGroup(DynamicGroup groupToMerge)
    {
        if (groupToMerge == null)
            return;

        for (DynamicGroupItem groupItem : groupToMerge.GroupItems)
            this.mergeGroupItem(groupItem);
    }

    /**
     * 合并新的分组项
     *
     * @param newItem
     *            新分组项
     */
    public void mergeGroupItem(DynamicGroupItem newItem)
    {
        // Because the lookup creates missing ids, merging an unknown id appends a new item and
        // then copies the name and participants into it.
        DynamicGroupItem groupItem = this.findByGroupId(newItem.getGroupId());
        groupItem.mergeGroupItem(newItem);
    }

    /**
     * 获取动态分项中指定的组信息，如果不存在则创建
     *
     * @param groupId
     *            组Id值
     *
     * @return 指定Id值的动态分组项
     */
    public DynamicGroupItem findByGroupId(String groupId)
    {
        return this.findByGroupId(groupId, true);
    }

    /**
     * 获取动态分项中指定的组信息
     *
     * @param groupId
     *            组Id值
     * @param createNew
     *            不存在时是否创建
     *
     * @return 指定Id值的动态分组项
     */
    public DynamicGroupItem findByGroupId(String groupId, boolean createNew)
    {
        // A null id is treated as "", which is the default group.
        String group = groupId == null ? "" : groupId;
        DynamicGroupItem groupItem = CollectionUtil.findOne(this.GroupItems, t -> StringUtils.equalsIgnoreCase(t.getGroupId(), group));

        if (groupItem == null && createNew)
        {
            groupItem = new DynamicGroupItem();
            // The new item stores its id in lower case, so "ABC" creates "abc". Later lookups
            // still match because they ignore case.
            groupItem.setGroupId(group.toLowerCase());
            this.GroupItems.add(groupItem);
        }

        return groupItem;
    }

    /**
     * 为未命名的非默认分组生成默认的动态分组组名
     */
    public void generateGroupName()
    {
        // Only unnamed, non-default items are numbered, and the counter advances only when a name
        // is assigned. For items [default, unnamed A, named B, unnamed C], A becomes 动态分组1 and C
        // becomes 动态分组2.
        int num = 1;
        for (DynamicGroupItem groupItem : this.GroupItems)
            if (!groupItem.isDefaultGroup() && StringUtils.isEmpty(groupItem.getGroupName()))
            {
                groupItem.setGroupName(String.format("动态分组%s", num));
                num++;
            }
    }

    /**
     * 获取用于会签的动态分组：默认分组中的每个参与者各自成为一个分组
     *
     * @return 新的动态分组
     */
    public DynamicGroup getDynamicGroupForCountSign()
    {
        // Each user, role and department in the default group gets its own item under a fresh
        // UUID. Other items are merged into the new group by id. A default group holding 2 users
        // and 1 role, plus a group "x", yields 4 items. The participant objects are shared with
        // this group, not copied.
        DynamicGroup newGroup = new DynamicGroup();

        for (DynamicGroupItem groupItem : this.GroupItems)
            if (groupItem.isDefaultGroup())
            {
                for (UserInfo user : groupItem.getUsers())
                {
                    DynamicGroupItem newItem = new DynamicGroupItem();
                    newItem.setGroupId(GeneralUtil.UUID());
                    newItem.addUser(user);
                    newGroup.mergeGroupItem(newItem);
                }
                for (RoleInfo role : groupItem.getRoles())
                {
                    DynamicGroupItem newItem = new DynamicGroupItem();
                    newItem.setGroupId(GeneralUtil.UUID());
                    newItem.addRole(role);
                    newGroup.mergeGroupItem(newItem);
                }
                for (UnitDepartmentInfo dept : groupItem.getDepartments())
                {
                    DynamicGroupItem newItem = new DynamicGroupItem();
                    newItem.setGroupId(GeneralUtil.UUID());
                    newItem.addDepartment(dept);
                    newGroup.mergeGroupItem(newItem);
                }
            }
            else
                newGroup.mergeGroupItem(groupItem);

        return newGroup;
    }

    /**
     * 设置分组项的分组名
     *
     * @param groupId
     *            组Id
     * @param groupName
     *            分组名
     */
    public void SetGroupName(String groupId, String groupName)
    {
        // Creates the item if the id is not present yet.
        DynamicGroupItem groupItem = this.findByGroupId(groupId);
        groupItem.setGroupName(groupName);
    }

    /**
     * 移除动态分组中的空项
     */
    public void removeEmptyItem()
    {
        if (this.getCount() == 0)
            return;

        // The loop runs backwards so that a removal does not shift items that have not been
        // checked yet.
        for (int i = this.GroupItems.size() - 1; i >= 0; i--)
        {
            DynamicGroupItem item = this.GroupItems.get(i);
            if (item.isEmpty())
                this.GroupItems.remove(i);
        }
    }

    /**
     * 加入角色到指定Id值的动态分组
     *
     * @param groupId
     *            组Id
     * @param role
     *            角色信息
     */
    public void addRoleToGroup(String groupId, RoleInfo role)
    {
        // A role is skipped only when IsActive is explicitly false; a null IsActive counts as
        // active.
        if (role == null || (role.IsActive != null && !role.IsActive))
            return;

        DynamicGroupItem groupItem = this.findByGroupId(groupId);
        groupItem.addRole(role);
    }

    /**
     * 加入用户到指定Id值的动态分组
     *
     * @param groupId
     *            组Id
     * @param user
     *            用户信息
     */
    public void addUserToGroup(String groupId, UserInfo user)
    {
        if (user == null)
            return;

        DynamicGroupItem groupItem = this.findByGroupId(groupId);
        groupItem.addUser(user);
    }

    /**
     * 加入单位部门到指定组Id值的动态分组
     *
     * @param groupId
     *            组Id
     * @param dept
     *            单位部门
     */
    public void addDepartmentToGroup(String groupId, UnitDepartmentInfo dept)
    {
        if (dept == null)
            return;

        DynamicGroupItem groupItem = this.findByGroupId(groupId);
        groupItem.addDepartment(dept);
    }

    /**
     * 加入用户集合到指定Id值的动态分组
     *
     * @param groupId
     *            组Id
     * @param users
     *            用户信息集合
     */
    public void addUserToGroup(String groupId, List<UserInfo> users)
    {
        if (users == null)
            return;

        DynamicGroupItem groupItem = this.findByGroupId(groupId);

        // Null elements are ignored by addUser.
        for (UserInfo user : users)
            groupItem.addUser(user);
    }

    /**
     * 加入用户集合到默认的动态分组
     *
     * @param users
     *            用户信息集合
     */
    public void addUserToGroup(List<UserInfo> users)
    {
        if (users == null)
            return;

        // The empty id targets the default group, because isDefaultGroup treats an empty id as
        // default.
        DynamicGroupItem groupItem = this.findByGroupId("");

        for (UserInfo user : users)
            groupItem.addUser(user);
    }

	public List<DynamicGroupItem> getGroupItems() {
		return GroupItems;
	}

	public void setGroupItems(List<DynamicGroupItem> groupItems) {
		GroupItems = groupItems;
	}

}
