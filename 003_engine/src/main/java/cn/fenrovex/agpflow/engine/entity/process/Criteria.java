/*
 * Composite node of a condition tree that groups ICriteria children under a CompositeType, which
 * is And by default. The working tree lives in Criterias. For JSON, beforeSerialize numbers the
 * children and splits them by type into ConditionList and CriteriaList. afterDeserialize merges
 * those two lists back and sorts them by DisplayOrder to restore the interleaving. Both hooks
 * recurse into the children, so calling them on the root handles the whole tree.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class Criteria implements ICriteria {
	public List<ICriteria> Criterias = new ArrayList<ICriteria>();
	public int DisplayOrder;
	public CompositeType compositeType = CompositeType.And;

	// json
	public List<ConditionInfo> ConditionList;
	public List<Criteria> CriteriaList;

	@Override
	public Integer getDisplayOrder() {
		return DisplayOrder;
	}

	@Override
	public void setDisplayOrder(Integer displayOrder) {
		this.DisplayOrder = displayOrder;
	}

	@Override
	public void beforeSerialize() {
		// Numbering must happen before the split, or the order is lost. For example, [condA,
		// groupB, condC] get orders 1, 2, 3 and split into [A, C] and [B]. After deserialization
		// the merged [A, C, B] sorts back to [A, B, C].
		setDisplayOrder();
		CriteriaList = new ArrayList<Criteria>();
		ConditionList = new ArrayList<ConditionInfo>();
		for (ICriteria criteria : Criterias) {

			if (criteria instanceof ConditionInfo) {
				ConditionList.add((ConditionInfo) criteria);
			} else if (criteria instanceof Criteria) {
				CriteriaList.add((Criteria) criteria);
			} else {
				// A child of any other type is only reported. It goes into neither list, so it is
				// absent from the JSON, but its beforeSerialize still runs.
				new Exception("未知：" + criteria).printStackTrace();
			}
			criteria.beforeSerialize();
		}
	}

	@Override
	public void afterDeserialize() {
		if (Criterias == null) {
			Criterias = new ArrayList<ICriteria>();
		}
		// Both JSON lists must be non-null here. Children are appended to whatever Criterias
		// already holds, so a second call adds them again.
		for (ConditionInfo conditionInfo : ConditionList) {
			Criterias.add(conditionInfo);
		}
		for (Criteria criteria : CriteriaList) {
			Criterias.add(criteria);
		}

		// Sorting happens before recursing, so each child is restored in the position given by its
		// saved order.
		sortCriterias();

		for (ICriteria criteria : Criterias) {
			criteria.afterDeserialize();
		}

	}

	/**
	 * Assigns 1..n to the children in their current list order. This node's own DisplayOrder is
	 * left unchanged.
	 */
	public void setDisplayOrder() {
		int num = 1;
		for (ICriteria criteria : Criterias) {
			criteria.setDisplayOrder(num);
			num++;
		}
	}

	public void sortCriterias() {
		// Ascending by subtraction of display orders. Every child must return a non-null display
		// order, or unboxing fails.
		CollectionUtil.sort(Criterias, objs -> ((ICriteria) objs.get(0)).getDisplayOrder().intValue()
				- ((ICriteria) objs.get(1)).getDisplayOrder().intValue());
	}

	public List<ICriteria> getCriterias() {
		return Criterias;
	}

	public CompositeType getCompositeType() {
		return compositeType;
	}

	public List<ConditionInfo> getConditionList() {
		return ConditionList;
	}

	public List<Criteria> getCriteriaList() {
		return CriteriaList;
	}

	public void setCriterias(List<ICriteria> Criterias) {
		this.Criterias = Criterias;
	}

	public void setCompositeType(CompositeType CompositeType) {
		this.compositeType = CompositeType;
	}

	public void setConditionList(List<ConditionInfo> ConditionList) {
		this.ConditionList = ConditionList;
	}

	public void setCriteriaList(List<Criteria> CriteriaList) {
		this.CriteriaList = CriteriaList;
	}

}
