/*
 * Condition whose SQL comes from the Sql argument of the condition info. The engine's execute
 * service evaluates it with the context's UI values and current from-task.
 */
package cn.fenrovex.agpflow.engine.service.condition;

import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.ConditionInfo;

/**
 * SQL条件转移类
 * 
 * <p>
 * 功能描述：比较灵活，可使用系统内置方式直接配置条件SQL
 * 
 * 
 */
public class SqlCondition extends BaseCondition {

	public SqlCondition(ConditionInfo conditionInfo) {
		super(conditionInfo);
	}

	@Override
	public boolean evaluateCondition(WorkflowContext context) throws Exception {
		Argument sqlArg = getConditionInfo().FindArgumentByName("Sql");
		// An absent or empty Sql argument throws an exception instead of evaluating to false.
		if (sqlArg != null && !StringUtils.isEmpty(sqlArg.Value)) {
			String sql = sqlArg.Value;
			return context.getEngine().executeService().evaluateCondition(context, sql,  context.getUIValues(), context.getCurrentFromTask());
		} else {
			throw(new Exception(String.format("not set argument[SqlCriteria] for condition[%s]",
					this.conditionInfo.ConditionName)));
		}
	}
}
