/*
 * Collects the activities a task can be returned to, each with its return groups, and converts
 * them into the ReturnTaskUsers API model. Merging, the emptiness test and the conversion all use
 * only activityUserItems; selectorActivityUserItems is held but not read here.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agpflow.apicore.model.ReturnActivity;
import cn.fenrovex.agpflow.apicore.model.ReturnGroup;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskUsers;
import cn.fenrovex.agpflow.apicore.model.ReturnUser;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;

import java.util.ArrayList;
import java.util.List;

public class ReturnToActivityUsers {
	public List<ReturnToActivityUserItem> activityUserItems = new ArrayList<>();

	public List<ReturnToActivityUserItem> selectorActivityUserItems = new ArrayList<>();

	/**
	 * Appends the other object's items in order, without checking for duplicate activities; its
	 * selector items are not copied.
	 */
	public void MergeActivityUsers(ReturnToActivityUsers activityUsers) {
		for (ReturnToActivityUserItem item : activityUsers.activityUserItems) {
			activityUserItems.add(item);
		}
	}

	public void RemoveCanNotReturnToActivity() {
		// currently a no-op
	}

	/**
	 * A null list and a list with zero items both count as empty.
	 */
	public boolean isEmpty() {
		return activityUserItems == null || activityUserItems.size() == 0;
	}

	/**
	 * Emits one ReturnActivity per item and one ReturnGroup per group item. The group id comes
	 * from the item, but the group name and the target task id come from the enclosing
	 * ReturnDynamicGroup, so all items of one group share that name and toTaskId. Users are listed
	 * by display name.
	 */
	public ReturnTaskUsers ToReturnTaskUsers() {
		ReturnTaskUsers root = new ReturnTaskUsers();
		for (ReturnToActivityUserItem item : this.activityUserItems) {
			Activity activity = item.Activity;
			ReturnActivity activityElem = new ReturnActivity();
			activityElem.activityId = activity.ActivityId;
			activityElem.activityName = activity.ActivityName;
			root.activities.add(activityElem);

			for (ReturnDynamicGroup groupUser : item.DynamicGroups)
			{
				for (DynamicGroupItem groupItem : groupUser.GroupItems)
				{
					ReturnGroup groupElem = new ReturnGroup();
					groupElem.groupId = groupItem.getGroupId();
					groupElem.groupName = groupUser.GroupName == null ? "" : groupUser.GroupName;
					groupElem.toTaskId = groupUser.ToTaskId;
					activityElem.groups.add(groupElem);

					List<UserInfo> allUsers = groupItem.getActiveAllUsers();
					for (UserInfo userInfo : allUsers)
					{
						ReturnUser userElem = new ReturnUser();
						userElem.userId = userInfo.getUserId();
						userElem.userName = userInfo.getDisplayName();
						groupElem.users.add(userElem);
					}
				}
			}

		}
		return root;
	}
}
