/*
 * Contract for automatic workflow steps: each runs against a workflow context and its configured
 * code instance.
 */
package cn.fenrovex.agpflow.engine.service.autoprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;

public interface IAutoProcess {
    void executeAutoProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception;
}
