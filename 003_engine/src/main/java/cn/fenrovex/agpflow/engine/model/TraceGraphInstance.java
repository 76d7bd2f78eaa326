/*
 * Header of a workflow trace graph: the instance's record id, its process id and its name, mapped
 * to JSON with capitalised keys through fastjson. It holds no logic beyond plain getters and
 * setters, and every field starts out null.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import com.alibaba.fastjson.annotation.JSONField;

public class TraceGraphInstance extends PropertyEntity {
    private static final long serialVersionUID = 1L;
    @JSONField(name = "RecordId")
    private String recordId;          // 实例记录ID
    @JSONField(name = "ProcessId")
    private String processId;         // 流程ID
    @JSONField(name = "InstanceName")
    private String instanceName;      // 实例名称

    public String getRecordId() {
        return recordId;
    }

    public String getProcessId() {
        return processId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }
}
