/*
 * Base argument for workflow operations, holding the instance, task, user, activity and flow ids,
 * a paging top, a batch flag, a note, a version and the data-save payload. Subclasses add fields
 * for each operation. Through IPageArg, setPageParams copies the page URL into the save payload
 * and fills the version from page parameters. The URL is only copied when dataSaveArgument is
 * already set, so set the payload before page parameters are applied.
 */
package cn.fenrovex.agpflow.apicore.model;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.service.model.IPageArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceSaveArg;

import java.util.Map;

public class WorkflowArg implements IPageArg {
    private MobileDictionary inputArgument;
    /**
     * Typed as Object. setPageParams only changes it when it is a DataSourceSaveArg or a Map, and
     * leaves null or any other type alone.
     */
    private Object dataSaveArgument;
    private String instanceId;
    private String taskId;
    private String userId;
    private String activityId;
    private Integer top;
    private Boolean isBatchMode;
    private String flowId;
    private String note;
    private String version;

    public WorkflowArg() {
    }

    /**
     * Delegates to getFlowId instead of reading the field, so a subclass that overrides getFlowId,
     * such as StartWorkflowArg, supplies the process id.
     */
    public String getProcessId() {
        return getFlowId();
    }

    /**
     * params is dereferenced only when the save payload is a DataSourceSaveArg or a Map, or when
     * version is null. In every other case a null params is never read.
     */
    @Override
    public void setPageParams(Map<String, Object> params) {
        // A DataSourceSaveArg always gets its URL overwritten, while a Map only gains "url"
        // through putIfAbsent. For example, a map already holding url "a" keeps "a" and ignores
        // _PAGEURL.
        if(this.dataSaveArgument instanceof DataSourceSaveArg){
            ((DataSourceSaveArg)this.dataSaveArgument).setUrl(Convert.toString(params.get("_PAGEURL")));
        } else if(this.dataSaveArgument instanceof Map){
            ((Map<String, String>)this.dataSaveArgument).putIfAbsent("url", Convert.toString(params.get("_PAGEURL")));
        }
        // An explicitly set version wins, and _VERSION only fills a null.
        if(version == null){
            version = Convert.toString(params.get("_VERSION"));
        }
    }

    public MobileDictionary getInputArgument() {
        return this.inputArgument;
    }

    public Object getDataSaveArgument() {
        return this.dataSaveArgument;
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getActivityId() {
        return this.activityId;
    }

    public Integer getTop() {
        return this.top;
    }

    public Boolean getIsBatchMode() {
        return this.isBatchMode;
    }

    public String getFlowId() {
        return this.flowId;
    }

    public String getNote() {
        return this.note;
    }

    public String getVersion() {
        return this.version;
    }

    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }

    public void setDataSaveArgument(Object dataSaveArgument) {
        this.dataSaveArgument = dataSaveArgument;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setTop(Integer top) {
        this.top = top;
    }

    public void setIsBatchMode(Boolean isBatchMode) {
        this.isBatchMode = isBatchMode;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
