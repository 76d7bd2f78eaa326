/*
 * Abstract base for conditions that read their arguments from a stored ConditionInfo.
 * CodeCondition checks for this type when deciding how to build a loaded class.
 */
package cn.fenrovex.agpflow.engine.service.condition;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.ConditionInfo;

public abstract class BaseCondition implements ICondition {
	protected ConditionInfo conditionInfo;

	public BaseCondition(ConditionInfo conditionInfo) {
		this.conditionInfo = conditionInfo;
	}

	public ConditionInfo getConditionInfo() {
		return conditionInfo;
	}

	@Override
	public abstract boolean evaluateCondition(WorkflowContext context) throws Exception;
}
