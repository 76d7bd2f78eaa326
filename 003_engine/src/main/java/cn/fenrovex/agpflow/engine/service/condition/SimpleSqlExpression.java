/*
 * Condition that passes the text of the SqlCriteria argument to the engine's execute service. The
 * service evaluates it together with the context's UI values and current from-task.
 */
package cn.fenrovex.agpflow.engine.service.condition;

import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.ConditionInfo;

public class SimpleSqlExpression extends BaseCondition {

	public SimpleSqlExpression(ConditionInfo conditionInfo) {
		super(conditionInfo);
	}

	@Override
	public boolean evaluateCondition(WorkflowContext context) throws Exception {
		Argument sqlCriteriaArg = conditionInfo.FindArgumentByName("SqlCriteria");
		if (sqlCriteriaArg != null && !StringUtils.isEmpty(sqlCriteriaArg.getValue())) {
			return context.getEngine().executeService().evaluateCondition(context, sqlCriteriaArg.getValue(),
					context.getUIValues(), context.getCurrentFromTask());
		} else {
			// A missing or empty SqlCriteria argument throws instead of yielding false.
			throw(new Exception(String.format("not set argument[SqlCriteria] for condition[%s]",
					this.conditionInfo.ConditionName)));
		}
	}
}
