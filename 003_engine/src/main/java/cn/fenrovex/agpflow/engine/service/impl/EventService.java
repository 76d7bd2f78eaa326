/*
 * Fires the workflow, activity and task events that are stored as EventInfo entries on the current
 * activity or on the process definition, passing each event's code instance to a processor.
 * Workflow-level and auto events go through IAutoProcess, task-level events go through
 * ITaskEndProcess with the given task, and each compensation event gets a new
 * AutoCompensateProcess. A per-batch cache keyed by condition text skips events whose Condition is
 * false. Activity start and end run their auto events first, then their task events with no task.
 */
package cn.fenrovex.agpflow.engine.service.impl;

import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IEventService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.CodeInstance;
import cn.fenrovex.agpflow.engine.entity.process.EventInfo;
import cn.fenrovex.agpflow.engine.entity.process.EventType;
import cn.fenrovex.agpflow.engine.model.BusinessValidateResult;
import cn.fenrovex.agpflow.engine.service.autoprocess.IAutoProcess;
import cn.fenrovex.agpflow.engine.service.compensateprocess.AutoCompensateProcess;
import cn.fenrovex.agpflow.engine.service.taskprocess.ITaskEndProcess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service(value = "defaultEventService")
public class EventService implements IEventService
{

	@Override
	public void executeActivityStartEvent(WorkflowContext context) throws Exception
	{
		// Auto events chosen by GetEventsByType run before the ActivityStart task events, and both
		// run without a task.
		executeAutoEvent(context, EventType.ActivityStart);
		Activity activity = context.getCurrentActivity();
		// Chosen with a predicate on eventType, and run by ITaskEndProcess rather than by
		// IAutoProcess.
		List<EventInfo> events = activity.GetEvents(t->t.eventType ==EventType.ActivityStart );
		executeTaskEvent(context, null, events);		
	}
	
	private void executeAutoEvent(WorkflowContext context,EventType eventType) throws Exception
	{
		Activity activity = context.getCurrentActivity();
		List<EventInfo> events = activity.GetEventsByType(eventType);
		this.executeAutoEvent(context, events);
	}
	/**
	 * Shared by activity auto events and every workflow-level event; an empty list returns before
	 * IAutoProcess is looked up.
	 */
	private void executeAutoEvent(WorkflowContext context,List<EventInfo> events) throws Exception
	{
		if (events.isEmpty())
			return;
				
		IAutoProcess autoProcess=ServiceContext.findService(IAutoProcess.class);
		// A new cache for each batch, so identical condition strings are evaluated once and no
		// result leaks to the next event.
		Map<String,Boolean> conditionCache=new HashMap<String,Boolean>();
		for (EventInfo evt : events)
		{
			if (this.isCanExecute(context,evt, conditionCache))
			{
				CodeInstance codeInstance = evt.GetCodeInstance();
				
				// Code instances run one after another on the calling thread; an exception stops
				// the rest of the batch.
				autoProcess.executeAutoProcess(context, codeInstance);

			}
		}
	}
	
	private boolean isCanExecute(WorkflowContext context,EventInfo evt,Map<String,Boolean> conditionCache) throws Exception
	{
		// Auto events have no task, so their conditions are evaluated with a null task.
		return this.isCanExecute(context, evt, conditionCache, null);
	}
	/**
	 * 判断是否执行(公用)
	 * 
	 * @param evt
	 * @param conditionCache
	 * @param task
	 * @return
	 * @throws Exception
	 */
	private boolean isCanExecute(WorkflowContext context, EventInfo evt, Map<String, Boolean> conditionCache,
			TaskInfo task) throws Exception
	{
		// A blank Condition always runs and bypasses the cache.
		if (StringUtils.isBlank(evt.Condition))
			return true;

		String condition = evt.Condition;
		if (conditionCache != null && conditionCache.containsKey(condition))
			return conditionCache.get(condition);

		// The value-map argument is left null here; the result is cached only when a cache was
		// given.
		boolean result = context.getExecuteService().evaluateCondition(context, condition, null, task);
		if (conditionCache != null && !conditionCache.containsKey(condition))
			conditionCache.put(condition, result);
		return result;
	}

	private void executeTaskEvent(WorkflowContext context, TaskInfo task, List<EventInfo> events) throws Exception
	{
		if (events.isEmpty())
			return;

		// One processor from the service context handles every event of the batch with the same
		// task.
		ITaskEndProcess autoProcess = ServiceContext.findService(ITaskEndProcess.class);
		Map<String, Boolean> conditionCache = new HashMap<String, Boolean>();
		for (EventInfo evt : events)
		{
			if (this.isCanExecute(context, evt, conditionCache, task))
			{
				CodeInstance codeInstance = evt.GetCodeInstance();

				// The task may be null, as it is for activity start and end events.
				autoProcess.executeTaskEndProcess(context, task, codeInstance);
			}
		}
	}

	@Override
	public void executeTaskStartEvent(WorkflowContext context, TaskInfo task, boolean isPerTask) throws Exception
	{
		Activity activity = context.getCurrentActivity();
		List<EventInfo> events = activity.GetEvents(t->t.eventType ==EventType.TaskStart );
		executeTaskEvent(context, task, events);
	}
	
	@Override
	public void executeTaskEndEvent(WorkflowContext context, TaskInfo task, boolean isPerTask) throws Exception
	{
		Activity activity = context.getCurrentActivity();
		List<EventInfo> events = activity.GetEvents(t->t.eventType ==EventType.TaskEnd );
		executeTaskEvent(context, task, events);		
	}
	
	@Override
	public void executeActivityEndEvent(WorkflowContext context) throws Exception {
		this.executeAutoEvent(context, EventType.ActivityEnd);
		Activity activity = context.getCurrentActivity();
		List<EventInfo> events = activity.GetEvents(t->t.eventType ==EventType.ActivityEnd);//这是activity 结束的时候触发，而不是任务
		this.executeTaskEvent(context, null, events);			
	}
	/**
	 * 流程运行时的校验
	 */
	@Override
	public BusinessValidateResult executeBusinessValidateProcess(WorkflowContext context,TaskInfo task) throws Exception {
		// Always returns the success result; no validation events run here.
		BusinessValidateResult finalResult=BusinessValidateResult.getSuccessResult();
		
		return finalResult;
	}

	@Override
	public void executeAutoProcessEvent(WorkflowContext context) throws Exception {
		// Only AutoActivity events run, through IAutoProcess and with condition checks.
		executeAutoEvent(context, EventType.AutoActivity);		
	}

	@Override
	public void executeCompensateProcess(WorkflowContext context) throws Exception {
		Activity activity = context.getCurrentActivity();
		// Compensation events skip the condition check and run in list order, each with its own
		// AutoCompensateProcess.
		List<EventInfo> events = activity.GetEventsByType(EventType.TaskCompensate);
		
		for(EventInfo evt :events)
		{
			CodeInstance codeInstance=evt.GetCodeInstance();
			AutoCompensateProcess process=new AutoCompensateProcess();
			process.executeCompensateProcess(context, codeInstance);
		}		
	}

	@Override
	public void executeWorkflowCancelEvent(WorkflowContext context) throws Exception {
		// Workflow-level events come from the definition rather than from the activity, and they
		// run as auto events without a task.
		List<EventInfo> events = context.getDefinition().getEventsByType(EventType.WorkflowCancel);
		this.executeAutoEvent(context, events);
	}

	@Override
	public void executeTaskExpiredEvent(WorkflowContext context, TaskInfo task) throws Exception {
		Activity activity = context.getCurrentActivity();
		List<EventInfo> events = activity.GetEventsByType( EventType.TaskExpired);
		this.executeTaskEvent(context, task, events);
		
	}

	@Override
	public void executeWorkflowStartEvent(WorkflowContext context) throws Exception {
		List<EventInfo> events = context.getDefinition().getEventsByType(EventType.WorkflowStart);
		this.executeAutoEvent(context, events);
		
	}

	@Override
	public void executeWorkflowEndEvent(WorkflowContext context) throws Exception {
		List<EventInfo> events = context.getDefinition().getEventsByType(EventType.WorkflowEnd);
		this.executeAutoEvent(context, events);	
	}

	@Override
	public void executeWorkflowSuspendEvent(WorkflowContext context) throws Exception {
		List<EventInfo> events = context.getDefinition().getEventsByType(EventType.WorkflowSuspend);
		this.executeAutoEvent(context, events);
		
	}

	@Override
	public void executeWorkflowResumeEvent(WorkflowContext context) throws Exception {
		List<EventInfo> events = context.getDefinition().getEventsByType(EventType.WorkflowResume);
		this.executeAutoEvent(context, events);
		
	}

	@Override
	public void executeTaskReturnEvent(WorkflowContext context, TaskInfo task) throws Exception {
		Activity activity = context.getCurrentActivity();
		// A task return is handled as the TaskRollback event type.
		List<EventInfo> events = activity.GetEvents(t->t.eventType == EventType.TaskRollback);
		this.executeTaskEvent(context, task, events);	
	}

	@Override
	public void executeTaskWithdrawEvent(WorkflowContext context, TaskInfo task) throws Exception {
		Activity activity = context.getCurrentActivity();
		List<EventInfo> events = activity.GetEvents(t->t.eventType == EventType.TaskWithdraw);
		this.executeTaskEvent(context, task, events);	
		
	}

	@Override
	public void executeTaskComebackEvent(WorkflowContext context, TaskInfo task) throws Exception {
		Activity activity = context.getCurrentActivity();
		List<EventInfo> events = activity.GetEvents(t->t.eventType == EventType.TaskComeback );
		this.executeTaskEvent(context, task, events);	
	}

	@Override
	public void executeTaskReexecuteEvent(WorkflowContext context, TaskInfo task) throws Exception {
		Activity activity = context.getCurrentActivity();
		List<EventInfo> events = activity.GetEvents(t->t.eventType == EventType.TaskReexecute);
		this.executeTaskEvent(context, task, events);	
		
	}

	@Override
	public void executeTaskGotoEvent(WorkflowContext context, TaskInfo task) throws Exception {
		Activity activity = context.getCurrentActivity();
		List<EventInfo> events = activity.GetEvents(t->t.eventType == EventType.TaskGoto);
		this.executeTaskEvent(context, task, events);	
	}

	@Override
	public void executeTaskBeWithdrawEvent(WorkflowContext context, TaskInfo task) throws Exception {
		Activity activity = context.getCurrentActivity();
		List<EventInfo> events = activity.GetEvents(t->t.eventType == EventType.TaskBeWithdraw);
		this.executeTaskEvent(context, task, events);	
		
	}

	@Override
	public void executeTaskTerminateEvent(WorkflowContext context, TaskInfo task) throws Exception {
		Activity activity = context.getCurrentActivity();
		List<EventInfo> events = activity.GetEvents(t->t.eventType == EventType.TaskTerminate);
		this.executeTaskEvent(context, task, events);		
	}

	@Override
	public void executeTaskCancelEvent(WorkflowContext context, TaskInfo task) throws Exception {
		Activity activity = context.getCurrentActivity();
		List<EventInfo> events = activity.GetEvents(t->t.eventType == EventType.TaskCancel);
		this.executeTaskEvent(context, task, events);	
		
	}
}
