/*
 * Holds one process definition as a graph: Activities are the nodes and Transitions are the edges,
 * joined through FromActivityId and ToActivityId, along with default messages, events, event
 * dealers and cancel-callback settings. The lookups scan these lists one item at a time. The
 * transition queries filter by source, by target and by the IsNonConditionTransition flag, and
 * return new lists ordered by DisplayOrder. beforeSerialize and afterDeserialize only forward to
 * each transition, which in turn forwards to its Criteria. getComeInActivitiesInSplit walks
 * incoming transitions backwards to gather the activities that lie after a split.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.EventDealer;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ProcessDefinition {
	static Logger log = LoggerFactory.getLogger(ProcessDefinition.class);

	public String ProcessName;
	public int EngineVersion;
	/**
	 * getStartActivityId does not read this field; it derives the id from the Activities list
	 * instead.
	 */
	public String StartActivityId;
	public MessageInfo DefaultStartMessage;
	public MessageInfo DefaultEndMessage;
	public MessageInfo DefaultExpiredMessage;
	public MessageInfo DefaultReminderMessage;
	public int LatestIdNumber;
	public int InnerVersion;
	// 取消流程的代码id
	public int CancelWorkflowCodeId;
	// 取消流程的回调实现类
	public String CancelWorkflowClassName;
	// 取消流程回调的参数
	public List<Argument> CancelWorkflowArgs;

	/**
	 * 流程实例的各项定义
	 */
	public List<Activity> Activities = new ArrayList<Activity>();
	public List<TransitionInfo> Transitions = new ArrayList<TransitionInfo>();
	public List<EventInfo> Events;
	/**
	 * 流转中数据库操作的事件回调信息
	 */
	public List<EventDealer> EventDealers;

	/**
	 * EngineVersion defaults to 4 until setProcessDefinitionInfo overwrites it; Activities and
	 * Transitions are created at their declarations, while EventDealers is left null.
	 */
	public ProcessDefinition() {
		CancelWorkflowArgs = new ArrayList<Argument>();
		Events = new ArrayList<EventInfo>();
		EngineVersion = 4;
	}

	/**
	 * 预序列化时处理
	 */
	public void beforeSerialize() {
		for (TransitionInfo transition : Transitions) {
			transition.beforeSerialize();
		}
	}

	/**
	 * 反序列化后处理
	 */
	public void afterDeserialize() {
		for (TransitionInfo transition : Transitions) {
			transition.afterDeserialize();
		}
	}

	/**
	 * 获取开始活动id
	 */
	public String getStartActivityId() {
		// Takes the first activity whose type is StartActivity; a definition without one is logged
		// and raises IllegalStateException rather than returning null.
		Activity activity = CollectionUtil.findOne(Activities, t -> t.getActivityType() == ActivityType.StartActivity);
		if (activity == null) {
			log.error(new AppException("can not find start activity from definition."));
			throw new IllegalStateException("can not find start activity from definition.");
		}
		return activity.getActivityId();
	}

	public Activity getActivity(String activityId) {
		// Matches each activity by equals on its id; when nothing matches it logs an error and
		// returns null.
		Activity activity = CollectionUtil.findOne(Activities, t -> t.getActivityId().equals(activityId));
		if (activity == null) {
			log.error(new AppException(String.format("can not find start activity[%s] from definition.", activityId)));
		}
		return activity;
	}

	/**
	 * The flag only decides whether a miss is logged; null is returned for a missing id either
	 * way.
	 */
	public Activity getActivity(String activityId, boolean throwIfNotFound) {
		Activity activity = CollectionUtil.findOne(Activities, t -> t.getActivityId().equals(activityId));
		if (activity == null && throwIfNotFound)
			log.error(new AppException(String.format("can not find start activity[%s] from definition.", activityId)));
		return activity;
	}

	/**
	 * 获取所有出去的迁入
	 */
	public List<TransitionInfo> getOutTransitions(String activityId) {
		// Keeps every transition that leaves the activity, including self-loops and both
		// conditional and unconditional kinds.
		List<TransitionInfo> lst = new ArrayList<TransitionInfo>();
		for (TransitionInfo transition : Transitions) {
			if (StringUtils.equals(transition.FromActivityId, activityId)) {
				lst.add(transition);
			}
		}
		CollectionUtil.orderBy(lst, x -> x.DisplayOrder);
		return lst;
	}

	/**
	 * 获取有条件的发出去的迁入
	 */
	public List<TransitionInfo> getOutConditionTransitions(String activityId) {
		// For activity A with A→B conditional, A→A conditional and A→C unconditional, this returns
		// only A→B; getSelfConditionTransitions returns A→A and getOutNonConditionTransitions
		// returns A→C.
		List<TransitionInfo> lst = new ArrayList<TransitionInfo>();
		for (TransitionInfo transition : Transitions) {
			if (StringUtils.equals(transition.FromActivityId, activityId)
					&& !StringUtils.equals(transition.FromActivityId, transition.ToActivityId)
					&& !Convert.toBoolean(transition.IsNonConditionTransition)) {
				lst.add(transition);
			}
		}
		CollectionUtil.orderBy(lst, x -> x.DisplayOrder);
		return lst;
	}

	/**
	 * 获取无条件发出去的迁移
	 */
	public List<TransitionInfo> getOutNonConditionTransitions(String activityId) {
		List<TransitionInfo> lst = new ArrayList<TransitionInfo>();
		for (TransitionInfo transition : Transitions) {
			if (StringUtils.equals(transition.FromActivityId, activityId)
					&& !StringUtils.equals(transition.FromActivityId, transition.ToActivityId)
					&& Convert.toBoolean(transition.IsNonConditionTransition)) {
				lst.add(transition);
			}
		}
		CollectionUtil.orderBy(lst, x -> x.DisplayOrder);

		return lst;
	}

	/**
	 * 获取有条件自驱动的迁移
	 */
	public List<TransitionInfo> getSelfConditionTransitions(String activityId) {
		// Self-loops are transitions whose source and target are both the given activity; only the
		// conditional ones are kept here.
		List<TransitionInfo> lst = new ArrayList<TransitionInfo>();
		for (TransitionInfo transition : Transitions) {
			if (StringUtils.equals(transition.FromActivityId, activityId)
					&& StringUtils.equals(transition.ToActivityId, activityId)
					&& !Convert.toBoolean(transition.IsNonConditionTransition)) {
				lst.add(transition);
			}
		}
		CollectionUtil.orderBy(lst, x -> x.DisplayOrder);
		return lst;
	}

	public List<TransitionInfo> getComeInTransitions(String toActivityId) {
		// Matches on ToActivityId with equals; unlike the outgoing queries, the result is not
		// ordered by DisplayOrder.
		List<TransitionInfo> lstTransitons = CollectionUtil.find(Transitions, t -> t.ToActivityId.equals(toActivityId));
		return lstTransitons;
	}

	/**
	 * 获取分支到聚合所有活动（含聚合）
	 */
	public void getComeInActivitiesInSplit(String fromActivityId, String targetSplitActivityId,
			List<Activity> lstActivity) {

		// Recursion fills the caller's lstActivity: it adds the activity, then recurses into the
		// source of each incoming transition. It stops at a split whose id equals
		// targetSplitActivityId, or at any split when the target is empty, and that split is not
		// added. The contains check prevents both duplicates and endless loops around cycles.
		// Example: for S(split)→A→B→J, calling with J and S collects J, B and A.
		Activity fromActivity = getActivity(fromActivityId);
		if (fromActivity.ActivityType == ActivityType.SplitActivity
				|| fromActivity.ActivityType == ActivityType.SubSplitActivity) {
			if (StringUtils.isEmpty(targetSplitActivityId))
				return;

			if (fromActivity.ActivityId.equals(targetSplitActivityId)) {

				return;
			}
		}
		if (!lstActivity.contains(fromActivity)) {
			lstActivity.add(fromActivity);
			List<TransitionInfo> lstTransitons = getComeInTransitions(fromActivityId);
			for (TransitionInfo transiton : lstTransitons) {
				getComeInActivitiesInSplit(transiton.FromActivityId, targetSplitActivityId, lstActivity);
			}

		}
	}

	public TransitionInfo getTransition(String fromActivityId, String toActivityId) {
		// Returns the first transition with exactly this source and target pair, or whatever
		// findOne gives when none exists.
		TransitionInfo transition = CollectionUtil.findOne(Transitions,
				t -> t.FromActivityId.equals(fromActivityId) && t.ToActivityId.equals(toActivityId));
		return transition;
	}

	public boolean existActivity(String activityId) {
		return CollectionUtil.any(Activities, t -> t.ActivityId.equals(activityId));
	}

	public List<EventInfo> getEventsByType(EventType eventType) {
		// Filters Events by comparing each eventType with the requested type by identity.
		return getEvents(t -> t.eventType == eventType);
	}

	private List<EventInfo> getEvents(Predicate<EventInfo> fun) {
		return CollectionUtil.find(Events, fun);
	}

	public void setProcessDefinitionInfo(ProcessDefinitionInfo definitionInfo) {
		// Only the two version numbers are copied from the info object; every other field is left
		// unchanged.
		EngineVersion = definitionInfo.getEngineVersion();
		InnerVersion = definitionInfo.getInnerVersion();
	}
}
