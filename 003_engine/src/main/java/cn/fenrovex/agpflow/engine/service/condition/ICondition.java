/*
 * Contract for a dynamic condition that evaluates to true or false against the workflow context.
 */
package cn.fenrovex.agpflow.engine.service.condition;

import cn.fenrovex.agpflow.engine.WorkflowContext;

/**
 * 动态条件接口
 * 
 * <p>
 * 功能描述：所有条件对象必须继承ICondition，实现动态条件求解
 * 
 * 
 */
public interface ICondition {
	boolean evaluateCondition(WorkflowContext context) throws Exception;
}
