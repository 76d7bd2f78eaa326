/*
 * Runs a code instance's configured database work for a workflow step. That work is either a list
 * of SQL statements with workflow placeholders filled in, or a named stored procedure called with
 * the instance, record, current user and task. The SQL path splits the text and fills each
 * statement through four substitution passes of the registered ISqlParamService. It then executes
 * each statement as a non-query.
 */
package cn.fenrovex.agpflow.engine.service.impl;

import cn.fenrovex.agp.platform.core.encoder.Encoder;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.service.ISqlParamService;
import cn.fenrovex.agpflow.engine.service.ISqlProcess;
import cn.fenrovex.agpflow.engine.util.SqlSplitor;

public class SqlProcess implements ISqlProcess {
	
	Logger log = LoggerFactory.getLogger(getClass());

	public void executeSqlCodeInstance(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception {
        Argument sqlArg = codeInstance.findArgumentByName("Sql");
        if (sqlArg != null && !StringUtils.isEmpty(sqlArg.Value)) {
        	String sql = sqlArg.Value;
        	// A null result from the splitter means there is nothing to run; empty pieces are
        	// skipped inside the loop.
        	String[] sqls = SqlSplitor.splitSql(sql);
        	if(sqls==null) {
        		return;
        	}
            // One SQL encoder and one service lookup serve every statement in this call.
            IEncoder sqlEncoder = new Encoder.SqlEncoder();
            ISqlParamService sqlParamService = ServiceContext.findService(ISqlParamService.class);
            for(String s:sqls) {
            	if(StringUtils.isEmpty(s)) {
            		continue;
            	}
            	String singleSql = s;
            	// Passes run in a fixed order, each working on the previous pass's output: split
            	// ids, then user and instance values, then task values, then the instance's record
            	// tokens.
            	singleSql = sqlParamService.replaceSplitParameters(context, singleSql, sqlEncoder);
                singleSql = sqlParamService.replaceWorkflowInstanceParam(context, context.getInstance(), singleSql, sqlEncoder);
                singleSql = sqlParamService.replaceWorkflowWorkItemParam(context, task, singleSql, sqlEncoder);
                singleSql = sqlParamService.replaceParam(singleSql, context.getInstance().getRecordTokens(), sqlEncoder);
                try{
                	context.getEngine().bussDataService().instanceData().executeNonQuerySql(singleSql);
                }catch(Exception ee) {
                	log.error(ee);
                	throw new Exception("服务处理异常.详细信息查看日志.");
                }
            }
        }
	}
	public void executeProcedureCodeInstance(WorkflowContext context, TaskInfo task, CodeInstance codeInstance) throws Exception {
        Argument spArg = codeInstance.findArgumentByName("SpName");
        Argument extArg = codeInstance.findArgumentByName("ExtContent");
        // Nothing runs without a non-empty SpName. The name is trimmed, and a missing ExtContent
        // argument becomes an empty string.
        if (spArg != null && !StringUtils.isEmpty(spArg.Value)) {
            String spName = spArg.Value.trim();
            String extContent = extArg == null ? "" : extArg.Value;
            context.getEngine().bussDataService().instanceData().executeSqlProcedure(spName, context.getInstance().getInstanceId(), context.getInstance().getRecordId(),
                    context.getCurrentUserId(), extContent, task);
        }
	}
}
