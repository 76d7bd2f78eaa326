/*
 * Declares execution of a CodeInstance for a task within a workflow context, with one method for
 * SQL code and one for a stored procedure.
 */
package cn.fenrovex.agpflow.engine.service;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;

public interface ISqlProcess {

    void executeSqlCodeInstance(WorkflowContext context, TaskInfo taskInfo, CodeInstance codeInstance) throws Exception;

    void executeProcedureCodeInstance(WorkflowContext context, TaskInfo taskInfo, CodeInstance codeInstance) throws Exception;

}
