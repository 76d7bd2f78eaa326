/*
 * Implements IAutoProcess with an executeAutoProcess that returns immediately and touches neither
 * the workflow context nor the code instance.
 */
package cn.fenrovex.agpflow.engine.service.autoprocess;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;

public class SystemMessageAutoProcess implements IAutoProcess {
    @Override
    public void executeAutoProcess(WorkflowContext context, CodeInstance codeInstance) throws Exception {

    }
}
