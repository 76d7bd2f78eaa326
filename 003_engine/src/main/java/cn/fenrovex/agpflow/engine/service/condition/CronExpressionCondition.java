/*
 * Condition that is true when the current time from GeneralUtil.Now() satisfies the Quartz cron
 * expression in the condition's CronExpression argument.
 */
package cn.fenrovex.agpflow.engine.service.condition;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.Argument;
import cn.fenrovex.agpflow.engine.entity.process.ConditionInfo;

import java.util.Date;

import org.quartz.CronExpression;

public class CronExpressionCondition extends BaseCondition {

	public CronExpressionCondition(ConditionInfo conditionInfo) {
		super(conditionInfo);
	}

	@Override
	public boolean evaluateCondition(WorkflowContext context) throws Exception {
		Argument cronArg = getConditionInfo().FindArgumentByName("CronExpression");
		if (cronArg != null && !StringUtils.isEmpty(cronArg.Value)) {
			String cronExpressionString = cronArg.Value;
			// A malformed expression makes this constructor throw ParseException, which propagates
			// to the caller.
			CronExpression cronExpression = new CronExpression(cronExpressionString);
			Date now = GeneralUtil.Now();
			boolean result = cronExpression.isSatisfiedBy(now);
			return result;
		}
		// A missing or empty CronExpression argument is an error, not a false result.
		throw(new AppException(String.format("not set argument[CronExpression] for condition[%s]",
				getConditionInfo().ConditionName)));
	}
}
