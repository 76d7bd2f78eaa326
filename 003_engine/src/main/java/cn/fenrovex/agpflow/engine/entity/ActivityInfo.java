/*
 * Activity definition record mapped to SYS_WFACTIVITY, holding the guid, process and definition
 * ids, code, name, shape id, integer type and creation stamp. Data lives in public fields with
 * matching capitalised accessors. The underscore constants repeat the column names as strings. One
 * constructor stamps the creation time, and the other copies from an Activity model, turning its
 * shape id into text and its ActivityType into an integer.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ActivityType;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "SYS_WFACTIVITY")
public class ActivityInfo extends PropertyEntity {
    private static final long serialVersionUID = 1L;
    /**
     * Primary key of the row.
     */
    @Id
    @Column(name = "ACTIVITYGUID")
    public String ActivityGuid;
    @Column(name = "PROCESSID")
    public String ProcessId;
    @Column(name = "PROCESSDEFINITIONID")
    public String ProcessDefinitionId;
    @Column(name = "ACTIVITYID")
    public String ActivityId;
    @Column(name = "ACTIVITYCODE")
    public String ActivityCode;
    @Column(name = "ACTIVITYNAME")
    public String ActivityName;
    @Column(name = "SHAPEID")
    public String ShapeId;
    /**
     * Starts at 0, so getActivityType has a number to convert even before any type is set.
     */
    @Column(name = "TYPEID")
    public Integer TypeId = 0;
    @Column(name = "CREATEDBY")
    public String CreatedBy;
    @Column(name = "CREATEDON")
    public Date CreatedOn;


    public static final String DbTableName = "SYS_WFACTIVITY";
    /**
     * Same name as the table, in different casing.
     */
    public static final String DbResId = "SYS_WFActivity";

    public static final String _ActivityGuid = "ACTIVITYGUID";
    public static final String _ProcessId = "PROCESSID";
    public static final String _ProcessDefinitionId = "PROCESSDEFINITIONID";
    public static final String _ActivityId = "ACTIVITYID";
    public static final String _ActivityCode = "ACTIVITYCODE";
    public static final String _ActivityName = "ACTIVITYNAME";
    public static final String _ShapeId = "SHAPEID";
    public static final String _TypeId = "TYPEID";
    public static final String _CreatedBy = "CREATEDBY";
    public static final String _CreatedOn = "CREATEDON";

    /**
     * Only this constructor sets CreatedOn, using GeneralUtil.Now.
     */
    public ActivityInfo() {
        this.CreatedOn = GeneralUtil.Now();
    }

    /**
     * Does not chain to the default constructor, so CreatedOn, ProcessId, ProcessDefinitionId and
     * CreatedBy stay null here. The activity and its ShapeId must be non-null, because toString is
     * called on the shape id.
     */
    public ActivityInfo(Activity activity) {
        this.ActivityGuid = activity.ActivityGuid;
        this.ActivityId = activity.ActivityId;
        this.ActivityCode = activity.ActivityCode;
        this.ActivityName = activity.ActivityName;
        this.ShapeId = activity.ShapeId.toString();
        // Stores ActivityType.getValue, which is the same number getActivityType converts back.
        this.TypeId = activity.ActivityType.getValue();
    }

    public ActivityType getActivityType() {
        // Converts the stored integer back through ActivityType.valueOf(Integer).
        return ActivityType.valueOf(this.TypeId);
    }

    public void setActivityType(ActivityType v) {
        // The caller must pass a non-null type, because getValue is called on it.
        this.TypeId = v.getValue();
    }

    public String getActivityGuid() {
        return ActivityGuid;
    }

    public String getProcessId() {
        return ProcessId;
    }

    public String getProcessDefinitionId() {
        return ProcessDefinitionId;
    }

    public String getActivityId() {
        return ActivityId;
    }

    public String getActivityCode() {
        return ActivityCode;
    }

    public String getActivityName() {
        return ActivityName;
    }

    public String getShapeId() {
        return ShapeId;
    }

    public Integer getTypeId() {
        return TypeId;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public Date getCreatedOn() {
        return CreatedOn;
    }

    public void setActivityGuid(String ActivityGuid) {
        this.ActivityGuid = ActivityGuid;
    }

    public void setProcessId(String ProcessId) {
        this.ProcessId = ProcessId;
    }

    public void setProcessDefinitionId(String ProcessDefinitionId) {
        this.ProcessDefinitionId = ProcessDefinitionId;
    }

    public void setActivityId(String ActivityId) {
        this.ActivityId = ActivityId;
    }

    public void setActivityCode(String ActivityCode) {
        this.ActivityCode = ActivityCode;
    }

    public void setActivityName(String ActivityName) {
        this.ActivityName = ActivityName;
    }

    public void setShapeId(String ShapeId) {
        this.ShapeId = ShapeId;
    }

    public void setTypeId(Integer TypeId) {
        this.TypeId = TypeId;
    }

    public void setCreatedBy(String CreatedBy) {
        this.CreatedBy = CreatedBy;
    }

    public void setCreatedOn(Date CreatedOn) {
        this.CreatedOn = CreatedOn;
    }
}
