/*
 * Evaluates a condition whose logic is a class looked up by the condition's CodeId through
 * ICodeService. The class is loaded by name, created by reflection, and its evaluateCondition
 * result is returned. Missing configuration prints a stack trace and yields false instead of
 * throwing.
 */
package cn.fenrovex.agpflow.engine.service.condition;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.ConditionInfo;
import cn.fenrovex.agpflow.engine.service.ICodeService;

/**
 * 基于代码实现的条件类
 * 
 * <p>
 * 功能描述： 编写判断代码时可使用条件类的方式，或者也可以不使用条件类直接实现条件判断的过程
 * 
 */
public class CodeCondition extends BaseCondition {
	public CodeCondition(ConditionInfo conditionInfo) {
		super(conditionInfo);
	}

	@Override
	public boolean evaluateCondition(WorkflowContext context) throws Exception {
		ICodeService CodeService = (ICodeService) ServiceContext.findService(ICodeService.class);
		String className = CodeService.getClassById(conditionInfo.CodeId);
		if (StringUtils.isEmpty(className)) {
			new AppException("can not find condition execute code").printStackTrace();
			return false;
		}
		Class<?> t = null;
		// A class that cannot be loaded is handled like a missing registration and leads to false.
		try {
			t = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (t == null) {
			new AppException(String.format("Can not get type of [%s]", className)).printStackTrace();
			return false;
		}
		ICondition condition;
		// A BaseCondition subclass gets the ConditionInfo passed to its constructor so it can read
		// its arguments. Any other ICondition is built with no arguments.
		if (BaseCondition.class.isAssignableFrom(t)) // 优先
		{
			condition = (ICondition) ReflectUtils.newInstance(t, new Object[] { conditionInfo });
		} else {
			condition = (ICondition) ReflectUtils.newInstance(t);
		}
		boolean result = condition.evaluateCondition(context);
		return result;
	}
}
