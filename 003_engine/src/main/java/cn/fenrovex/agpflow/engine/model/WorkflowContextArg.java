/*
 * Wraps a single ExecutionInfo, which is exposed both as the public field Execution and through
 * its getter and setter, on top of PropertyEntity.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agpflow.engine.entity.ExecutionInfo;

public class WorkflowContextArg extends PropertyEntity {
    private static final long serialVersionUID = 1L;

    public ExecutionInfo getExecution() {
        return Execution;
    }

    public void setExecution(ExecutionInfo Execution) {
        this.Execution = Execution;
    }

    public ExecutionInfo Execution;


}
