/*
 * Combines child conditions with And or Or and stops early. And returns at the first false child
 * and Or at the first true one. buildConditionForCriteria turns a criteria tree into a matching
 * condition tree.
 */
package cn.fenrovex.agpflow.engine.service.condition;

import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.process.CompositeType;
import cn.fenrovex.agpflow.engine.entity.process.ConditionInfo;
import cn.fenrovex.agpflow.engine.entity.process.Criteria;
import cn.fenrovex.agpflow.engine.entity.process.ICriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合条件类
 * 
 * <p>
 * 功能描述：转出条件可能有多个，这些条件各种关系可能比较复杂，将这些复杂逻辑转换成简单的与或逻辑
 * 
 * 
 */
public class CompositeCondition implements ICondition {
	/**
	 * Defaults to And; any value other than And is evaluated as Or.
	 */
	public CompositeType CompositeType = cn.fenrovex.agpflow.engine.entity.process.CompositeType.And;
	public List<ICondition> Conditions = new ArrayList<>();

	public CompositeCondition() {
	}

	@Override
	public boolean evaluateCondition(WorkflowContext context) throws Exception {
		// With no children the result is false for both And and Or. This includes a group built
		// from a Criteria that has no sub-criteria.
		if (Conditions.size() == 0) {
			return false;
		}

		if (CompositeType == cn.fenrovex.agpflow.engine.entity.process.CompositeType.And) {
			return evaluateAnd(context);
		} else {
			return evaluateOr(context);
		}
	}

	private boolean evaluateAnd(WorkflowContext context) throws Exception {
		for (ICondition condition : Conditions) {
			boolean itemResult = condition.evaluateCondition(context);
			if (!itemResult) {
				return false;
			}
		}
		return true;
	}

	private boolean evaluateOr(WorkflowContext context) throws Exception {
		for (ICondition condition : Conditions) {
			boolean itemResult = condition.evaluateCondition(context);
			if (itemResult) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends the node it builds to rootCondition instead of returning it. A ConditionInfo becomes
	 * a CodeCondition, and a Criteria becomes a nested composite with its type. Example: an Or
	 * Criteria holding two ConditionInfo items adds one Or composite with two CodeCondition
	 * children. Any other criteria type adds nothing.
	 */
	public static void buildConditionForCriteria(ICriteria criteria, CompositeCondition rootCondition) {
		if (criteria instanceof ConditionInfo) {
			ICondition c = new CodeCondition((ConditionInfo) criteria);
			rootCondition.Conditions.add(c);
		}
		if (criteria instanceof Criteria) {
			Criteria groupCriteria = (Criteria) criteria;
			CompositeCondition groupCondition = new CompositeCondition();
			groupCondition.CompositeType = groupCriteria.compositeType;
			rootCondition.Conditions.add(groupCondition);
			if (groupCriteria.Criterias != null) {
				for (ICriteria subCriteria : groupCriteria.Criterias) {
					buildConditionForCriteria(subCriteria, groupCondition);
				}
			}
		}
	}
}
