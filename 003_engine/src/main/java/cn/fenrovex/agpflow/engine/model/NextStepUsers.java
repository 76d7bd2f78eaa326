/*
 * Holds a task's candidate next-step activities plus two maps of user groups keyed by ActivityId:
 * one of resolved users and one of selectable departments, roles and users. RemoveEmptyActivity
 * prunes activities whose resolved group ends up empty. ToNextStepUserResult and toXml then walk
 * the Activities list in order and look up each activity's groups by its ActivityId. Because the
 * list drives output, a map entry whose id has no activity in the list is never emitted.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agpflow.apicore.model.NextStepActivity;
import cn.fenrovex.agpflow.apicore.model.NextStepGroup;
import cn.fenrovex.agpflow.apicore.model.NextStepUser;
import cn.fenrovex.agpflow.apicore.model.NextStepUsersResult;
import cn.fenrovex.agpflow.engine.entity.RoleInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserType;
import cn.fenrovex.agpflow.engine.entity.UnitDepartmentInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class NextStepUsers  extends PropertyEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Ordered activity list; its order sets the order of activities in both ToNextStepUserResult
     * and toXml.
     */
    private List<Activity> Activities = new ArrayList<Activity>();

    /**
     * Resolved groups per ActivityId, read by RemoveEmptyActivity, dealNormalResult and toXml.
     */
    private Map<String,DynamicGroup> ActivityUsers = new HashMap<>();
    /**
     * Selectable groups per ActivityId, expanded by dealResult into department, role and user
     * entries; RemoveEmptyActivity leaves this map untouched.
     */
    private Map<String,DynamicGroup> selectorActivityUsers = new HashMap<>();

    /**
     * Drops each activity whose resolved group is empty, removing both the list entry and its
     * ActivityUsers key. The loop runs backward so that removing index i does not shift the
     * indexes still to visit. For example, with [A,B,C] and B empty: i=2 keeps C, i=1 removes B,
     * i=0 keeps A. A forward loop would skip the element after each removal.
     */
    public void RemoveEmptyActivity(){
        if(Activities!=null){
            for(int i=Activities.size()-1;i>=0;i--){
                Activity activity=Activities.get(i);
                DynamicGroup group=ActivityUsers.get(activity.ActivityId);
                // Items are cleaned first, so a group holding only empty items counts as empty.
                group.removeEmptyItem();
                if(group.isEmpty()){
                    Activities.remove(i);
                    ActivityUsers.remove(activity.ActivityId);
                }
            }
        }
    }


    /**
     * Builds two parallel lists, adding for every activity one NextStepActivity to getActivities
     * and one to getSelectorActivities, both with the same id and name. An activity with no entry
     * in a map still appears in that list, just with no groups.
     */
    public NextStepUsersResult ToNextStepUserResult() {
        NextStepUsersResult result = new NextStepUsersResult();
        for(Activity activity:this.getActivities()) {
            NextStepActivity activityElem = new NextStepActivity();
            activityElem.setActivityId(activity.ActivityId);
            activityElem.setActivityName(activity.ActivityName);
            result.getActivities().add(activityElem);

            DynamicGroup group = this.getActivityUsers().get(activity.ActivityId);
            if(group != null) {
                dealNormalResult(group, activityElem);
            }

            NextStepActivity selectActivityElem = new NextStepActivity();
            selectActivityElem.setActivityId(activity.ActivityId);
            selectActivityElem.setActivityName(activity.ActivityName);
            result.getSelectorActivities().add(selectActivityElem);

            DynamicGroup selectGroup = this.getSelectorActivityUsers().get(activity.ActivityId);
            if(selectGroup != null) {
                dealResult(selectGroup, selectActivityElem);
            }
        }
        return result;
    }

    /**
     * Adds one NextStepGroup per group item, listing that item's active users by display name; a
     * null group name becomes "".
     */
    private void dealNormalResult(DynamicGroup group, NextStepActivity activityElem) {
        for(DynamicGroupItem groupItem : group.getGroupItems()) {
            NextStepGroup groupElem = new NextStepGroup();
            groupElem.setGroupId(groupItem.getGroupId());
            groupElem.setGroupName(groupItem.getGroupName() == null ? "" : groupItem.getGroupName());
            activityElem.getGroups().add(groupElem);

            for(UserInfo userInfo : groupItem.getActiveAllUsers()) {
                NextStepUser userElem = new NextStepUser();
                userElem.setUserId(userInfo.getUserId());
                userElem.setUserName(userInfo.getDisplayName());
                groupElem.getUsers().add(userElem);
            }
        }
    }

    /**
     * For each group item, adds its departments, then its roles, then its users, and tags each
     * entry with its TaskUserType value so the reader can tell what kind of id it holds. Users
     * here carry the user name, not the display name used in dealNormalResult.
     */
    private void dealResult(DynamicGroup group, NextStepActivity activityElem) {
        for(DynamicGroupItem groupItem : group.getGroupItems()) {
            NextStepGroup groupElem = new NextStepGroup();
            groupElem.setGroupId(groupItem.getGroupId());
            groupElem.setGroupName(groupItem.getGroupName() == null ? "" : groupItem.getGroupName());
            activityElem.getGroups().add(groupElem);

            List<UnitDepartmentInfo> departments = groupItem.getDepartments();
            for (UnitDepartmentInfo dept : departments) {
                NextStepUser userElem = new NextStepUser();
                userElem.setUserId(dept.getDepartId());
                userElem.setUserName(dept.getDepName());
                userElem.setUserType(TaskUserType.Department.getValue());
                groupElem.getUsers().add(userElem);
            }

            List<RoleInfo> roles = groupItem.getRoles();
            for(RoleInfo role : roles) {
                NextStepUser userElem = new NextStepUser();
                userElem.setUserId(role.getRoleId());
                userElem.setUserName(role.getRoleName());
                userElem.setUserType(TaskUserType.Role.getValue());
                groupElem.getUsers().add(userElem);
            }

            List<UserInfo> users = groupItem.getUsers();
            for(UserInfo userInfo : users) {
                NextStepUser userElem = new NextStepUser();
                userElem.setUserId(userInfo.getUserId());
                userElem.setUserName(userInfo.getUserName());
                userElem.setUserType(TaskUserType.User.getValue());
                groupElem.getUsers().add(userElem);
            }
        }
    }

    /**
     * Writes only Activities and ActivityUsers under an ActivityUsers root: each Activity element
     * holds UserGroup elements, and each of those holds its User children followed by its Role
     * children. Selector groups and departments are not written.
     */
    public String toXml() {
        Document doc = DocumentFactory.getInstance().createDocument();
        Element root = doc.addElement("ActivityUsers");
        for (Activity activity : Activities)
        {
            Element activityElem = root.addElement("Activity");
            activityElem.addAttribute("ActivityId", activity.getActivityId());
            activityElem.addAttribute("ActivityName", activity.getActivityName());

            DynamicGroup group =ActivityUsers.get(activity.getActivityId());
            for (DynamicGroupItem groupItem :group.getGroupItems())
            {
                Element groupElem = activityElem.addElement("UserGroup");
                groupElem.addAttribute("GroupId", groupItem.getGroupId());
                groupElem.addAttribute("GroupName", groupItem.getGroupName() == null ? "" : groupItem.getGroupName());
                List<UserInfo> users = groupItem.getUsers();
                for (UserInfo userInfo : users)
                {
                    Element userElem = groupElem.addElement("User");
                    userElem.addAttribute("UserId", userInfo.getUserId());
                    userElem.addAttribute("UserName", userInfo.getUserName());
                }
                List<RoleInfo> roles = groupItem.getRoles();
                for (RoleInfo role : roles)
                {
                    Element roleElem = groupElem.addElement("Role");
                    roleElem.addAttribute("RoleId", role.RoleId);
                    roleElem.addAttribute("RoleName", role.RoleName);
                }
            }
        }
        // The root element is serialised, not the Document object.
        String xmlString = root.asXML();
        return xmlString;
    }



    public List<Activity> getActivities() {
        return Activities;
    }

    public Map<String,DynamicGroup> getActivityUsers() {
        return ActivityUsers;
    }
    public Map<String,DynamicGroup>getSelectorActivityUsers(){
        return selectorActivityUsers;
    }

    /**
     * Setters store the given reference, so later changes the caller makes to that list or map
     * show up here.
     */
    public void setActivities(List<Activity> Activities) {
        this.Activities = Activities;
    }

    public void setActivityUsers( Map<String,DynamicGroup> ActivityUsers) {
        this.ActivityUsers = ActivityUsers;
    }

    public void setSelectorActivityUsers(Map<String,DynamicGroup> selectorActivityUsers){
        this.selectorActivityUsers=selectorActivityUsers;
    }
}
