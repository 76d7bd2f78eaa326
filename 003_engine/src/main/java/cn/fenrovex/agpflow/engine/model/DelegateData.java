/*
 * Data exchanged as JSON for task delegation: the processes that can be delegated, with their
 * activities, and the delegation records themselves. fastjson JSONField annotations fix the
 * capitalized property names. Nested static classes model users, processes, activities and
 * delegation items. A delegation item holds a user and a grantor, a date range, a scope stored as
 * the int ordinal of DelegateType, an optional process and activity, and filter text.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.EnumUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DelegateData {

    /**
     * Both lists start empty, so callers can add to them without a null check; the setters replace
     * the list reference.
     */
    @JSONField(name = "AllProcess")
    private List<ProcessItem> AllProcess = new ArrayList<ProcessItem>();

    @JSONField(name = "AllDelegate")
    private List<DelegateItem>  AllDelegate = new ArrayList();

    public List<ProcessItem> getAllProcess() {
        return AllProcess;
    }

    public List<DelegateItem> getAllDelegate() {
        return AllDelegate;
    }

    public void setAllProcess(List<ProcessItem> allProcess) {
        AllProcess = allProcess;
    }

    public void setAllDelegate(List<DelegateItem> allDelegate) {
        AllDelegate = allDelegate;
    }

    /**
     * Plain user record holding an id, a user name and a display name under the JSON keys shown.
     */
    public static class UserItem{
        @JSONField(name = "UserId")
        private String UserId;

        @JSONField(name = "UserName")
        private String UserName;

        @JSONField(name = "DisplayName")
        private String DisplayName;

        public String getUserId() {
            return UserId;
        }

        public String getUserName() {
            return UserName;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

        public void setDisplayName(String displayName) {
            DisplayName = displayName;
        }
    }

    /**
     * Delegation scope. Items store it as an int ordinal: None is 0, All is 1, ByProcess is 2 and
     * ByActivity is 3. Reordering the constants would change the meaning of stored ids.
     */
    public enum DelegateType{
	    None,
        All,
        ByProcess,
        ByActivity;
        /**
         * Overloads the built-in valueOf(String) with an int lookup handled by EnumUtil.
         */
        public static DelegateType valueOf(int delegateTypeId){
            return EnumUtil.valueOf(DelegateType.class,delegateTypeId);
        }
    }

    /**
     * One delegation record: the user and grantor ids, the validity dates, the scope type, an
     * optional process and activity, filter text and an active flag.
     */
    public static class DelegateItem{
        /**
         * Each new item gets an id from GeneralUtil.UUID() when it is constructed; setDelegateId
         * replaces it.
         */
        @JSONField(name = "DelegateId")
        private String DelegateId= GeneralUtil.UUID();;

        @JSONField(name = "UserId")
        private String UserId;

        @JSONField(name = "GrantorId")
        private String GrantorId;

        @JSONField(name = "GrantorName")
        private String GrantorName;

        @JSONField(name = "StartDate")
        private Date StartDate;

        @JSONField(name = "EndDate")
        private Date EndDate;

        @JSONField(name = "DelegateTypeId")
        private int DelegateTypeId;

        @JSONField(name = "Process")
        private ProcessItem Process;

        @JSONField(name = "Activity")
        private ActivityItem Activity;

        @JSONField(name = "FilterSql")
        private String FilterSql;

        /**
         * New items start active.
         */
        @JSONField(name = "IsActive")
        private boolean IsActive=true;

        /**
         * These annotated getters add StartDateText and EndDateText to the JSON output, formatted
         * by DateUtil.formatJsDateTime from the Date fields. They have no setters.
         */
        @JSONField(name = "StartDateText")
        public String getStartDateText(){
            return DateUtil.formatJsDateTime(StartDate);
        }

        @JSONField(name = "EndDateText")
        public String getEndDateText(){
            return DateUtil.formatJsDateTime(EndDate);
        }

        /**
         * Sets the default scope to DelegateType.All, stored as its ordinal 1.
         */
        public DelegateItem(){
            DelegateTypeId=DelegateType.All.ordinal();
        }

        public String getDelegateId() {
            return DelegateId;
        }
        public String getUserId() {
            return UserId;
        }
        public String getGrantorId() {
            return GrantorId;
        }
        public String getGrantorName() {
            return GrantorName;
        }
        public Date getStartDate() {
            return StartDate;
        }
        public Date getEndDate() {
            return EndDate;
        }
        public int getDelegateTypeId() {
            return DelegateTypeId;
        }
        public ProcessItem getProcess() {
            return Process;
        }
        public ActivityItem getActivity() {
            return Activity;
        }
        public String getFilterSql() {
            return FilterSql;
        }
        public boolean isIsActive() {
            return IsActive;
        }
        public void setDelegateId(String delegateId) {
            DelegateId = delegateId;
        }
        public void setUserId(String userId) {
            UserId = userId;
        }
        public void setGrantorId(String grantorId) {
            GrantorId = grantorId;
        }
        public void setGrantorName(String grantorName) {
            GrantorName = grantorName;
        }
        public void setStartDate(Date startDate) {
            StartDate = startDate;
        }
        public void setEndDate(Date endDate) {
            EndDate = endDate;
        }
        public void setDelegateTypeId(int delegateTypeId) {
            DelegateTypeId = delegateTypeId;
        }
        public void setProcess(ProcessItem process) {
            Process = process;
        }
        public void setActivity(ActivityItem activity) {
            Activity = activity;
        }
        public void setFilterSql(String filterSql) {
            FilterSql = filterSql;
        }
        public void setIsActive(boolean isActive) {
            IsActive = isActive;
        }

    }

    /**
     * Named list type for delegation items that adds only a serialization version id.
     */
    public static class DelegateItemList extends ArrayList<DelegateItem> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * A process that can be delegated, with its activities; ActivityList starts empty.
     */
    public static class ProcessItem{
        @JSONField(name = "ProcessId")
        private String ProcessId;

        @JSONField(name = "ProcessName")
        private String ProcessName;

        @JSONField(name = "ActivityList")
        private List<ActivityItem> ActivityList = new ArrayList<ActivityItem>();

        public String getProcessId() {
            return ProcessId;
        }
        public String getProcessName() {
            return ProcessName;
        }
        public List<ActivityItem> getActivityList() {
            return ActivityList;
        }
        public void setProcessId(String processId) {
            ProcessId = processId;
        }
        public void setProcessName(String processName) {
            ProcessName = processName;
        }
        public void setActivityList(List<ActivityItem> activityList) {
            ActivityList = activityList;
        }

    }

    /**
     * An activity that can be delegated. It carries the id of its process, which relates it back
     * to a ProcessItem.
     */
    public static class ActivityItem{
        @JSONField(name = "ActivityId")
         private String ActivityId;

        @JSONField(name = "ActivityName")
         private String ActivityName;

        @JSONField(name = "ProcessId")
         private String ProcessId;

        public String getActivityId() {
            return ActivityId;
        }

        public String getActivityName() {
            return ActivityName;
        }

        public String getProcessId() {
            return ProcessId;
        }

        public void setActivityId(String activityId) {
            ActivityId = activityId;
        }

        public void setActivityName(String activityName) {
            ActivityName = activityName;
        }

        public void setProcessId(String processId) {
            ProcessId = processId;
        }

    }

}
