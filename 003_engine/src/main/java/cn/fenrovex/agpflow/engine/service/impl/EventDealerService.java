/*
 * Runs the event dealers that are set on the current activity or on the process definition when a
 * workflow or task event fires. Dealers whose event id matches are ordered by eventOrder and
 * checked against their execIf condition, whose result is cached per run by condition text. Each
 * dealer that passes calls its server activity instance through IActsCallService, with parameters
 * gathered from instance, task, record, split, UI and user values. Calls judged asynchronous are
 * wrapped in a Runnable and kept in a per-thread queue, and they reach the five-thread pool only
 * when the same thread later calls submitEventTask.
 */
package cn.fenrovex.agpflow.engine.service.impl;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.ExecutorServiceHelper;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.ActInsInfo;
import cn.fenrovex.agpflow.engine.IActsCallService;
import cn.fenrovex.agpflow.engine.IEventDealerService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.WorkflowContext;
import cn.fenrovex.agpflow.engine.entity.EventDealer;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.UserInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.EventType;
import cn.fenrovex.agpflow.engine.util.ParamUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.stereotype.Component;

@Component
public class EventDealerService implements IEventDealerService
{
	Logger logger= LoggerFactory.getLogger(getClass());

	/**
	 * Fixed pool of 5 worker threads shared by every async dealer task of this bean; tasks reach
	 * it only through submitEventTask.
	 */
	Executor executor = ExecutorServiceHelper.newFixedThreadPool(5,
			"flow_event");
	/**获取当前上下文事件触发信息
	 * @param evtType
	 * @return
	 */
	private List<EventDealer> getActivityEventDealers(WorkflowContext context, EventType evtType)
	{
		Activity activity = context.getCurrentActivity();

		List<EventDealer> eventDealers= activity.getEventDealers();


		// Keeps the dealers whose event id equals evtType.toString() ignoring case, so ids that
		// differ only in case still match.
		List<EventDealer> resultEventDealers = CollectionUtil.find(eventDealers,t->t.getEventid().equalsIgnoreCase(evtType.toString()));

		// 按顺序排序执行
		resultEventDealers=CollectionUtil.sort(resultEventDealers,(t)->t.get(0).getEventOrder()-t.get(1).getEventOrder());
		return resultEventDealers;
	}

	/**
	 * 获取流程实例事件触发信息
	 * @param evtType
	 * @return
	 */
	private List<EventDealer> getFlowEventDealers(WorkflowContext context, EventType evtType)
	{
		// Flow-level dealers come from the definition's EventDealers field rather than from an
		// activity, so no current activity is needed.
		List<EventDealer> eventDealers =  context.getDefinition().EventDealers;

		List<EventDealer> resultEventDealers = CollectionUtil.find(eventDealers,t->t.getEventid().equalsIgnoreCase(evtType.toString()));
		// The lambda returns the first dealer's eventOrder minus the second's, e.g. orders 3 and 1
		// give 2, which is the usual comparator sign for putting order 1 ahead of 3.
		resultEventDealers=CollectionUtil.sort(resultEventDealers,(t)->t.get(0).getEventOrder()-t.get(1).getEventOrder());

		return resultEventDealers;
	}
	/**
	 * 判断执行条件是否成立，结果按条件表达式缓存
	 **/
	private boolean isCanExecute(WorkflowContext context, String condition, Map<String, Boolean> conditionCache,
								 TaskInfo task) throws Exception {
		// A blank condition means the dealer always runs; it is neither evaluated nor cached.
		if (StringUtils.isBlank(condition))
			return true;
		// The cache is keyed by the raw condition text, so two dealers with the same execIf string
		// cost one evaluation per run; a null cache turns caching off.
		if (conditionCache != null && conditionCache.containsKey(condition))
			return conditionCache.get(condition);

		// Conditions are evaluated against the submitted UI values and the task, which is null for
		// workflow and activity-start events.
		boolean result = context.getExecuteService().evaluateCondition(context, condition, context.getUIValues(), task);
		if (conditionCache != null && !conditionCache.containsKey(condition))
			conditionCache.put(condition, result);
		return result;
	}

	private Map<String, String> getSplitParams(WorkflowContext context) {
		// 先把需要替换的参数更新成最新的参数
		Map<String, String> paramList = new HashMap<>();
		// PAM_WFSPLITID is always set, from the first non-empty of sub-split task id, split task
		// id and split id, else the empty string; e.g. with only a split id of S1 set, the value
		// is S1.
		if (!StringUtils.isEmpty(context.getCurrentSubSplitTaskId()))// 表示当前正在执行子流程任务
			ParamUtility.addParam(paramList, "PAM_WFSPLITID", context.getCurrentSubSplitTaskId());
		else if (!StringUtils.isEmpty(context.getCurrentSplitTaskId()))// 表示当前正在执行流程实例任务
			ParamUtility.addParam(paramList, "PAM_WFSPLITID", context.getCurrentSplitTaskId());
		else if (!StringUtils.isEmpty(context.getCurrentSplitId()))
			ParamUtility.addParam(paramList, "PAM_WFSPLITID", context.getCurrentSplitId());
		else
			ParamUtility.addParam(paramList, "PAM_WFSPLITID", "");

		return paramList;
	}

	/**
	 * 执行事件触发
	 *
	 * @param context
	 * @param task
	 * @param eventDealers
	 * @throws Exception
	 */
	private void execute(WorkflowContext context, TaskInfo task, List<EventDealer> eventDealers) throws Exception {
		// A null or empty dealer list returns at once, before any service lookup or parameter
		// building.
		if (eventDealers == null || eventDealers.size() == 0)
			return;

		// A new cache for each call, so condition results never carry over to the next event.
		Map<String, Boolean> conditionCache = new HashMap<>();
		for (EventDealer evtDealer : eventDealers) {
			// 判断执行条件
			String conditionSql = evtDealer.getExecIf();//表达式
			boolean canExecute =isCanExecute(context,                   //上下文
											conditionSql,           //表达式
											conditionCache,         //结果缓存，没有就计算，有就直接使用
											task                    //当前任务
											);

			// 能否执行
			if (canExecute) {
				// Looked up for each dealer that passes its condition; a null service skips the
				// dealer without an error.
				IActsCallService actCallService = (IActsCallService) ContextManager.find(IActsCallService.class);
				// Parameters are rebuilt for each dealer, so the _codeVersion_ entry that
				// exeServerActIns adds goes into a map no other dealer shares.
				Map<String, String> param = getActParams(context, task);
				// 判断是否是需要异步执行的ServiceCall
				if (actCallService != null)
					exeServerActIns(actCallService, evtDealer, param);
			}
		}
	}

	@Override
	public Map<String, String> getActParams(WorkflowContext context, TaskInfo task) {
		// 前往调用所需参数
		Map<String, String> param = new HashMap<>();
		// Merges instance params, work-item params (only when task is non-null), record tokens,
		// split params, UI values and user fields in that order; how clashing keys resolve is
		// decided by ParamUtility.mergeParams.
		Map<String, String> instanceParams = new HashMap<>();
		context.getInstance().prepareInstanceParams(instanceParams);
		ParamUtility.mergeParams(param, instanceParams);
		if (task != null) {
			Map<String, String> taskParams = new HashMap<>();
			task.prepareWorkItemParams(taskParams);
			ParamUtility.mergeParams(param, taskParams);
		}
		ParamUtility.mergeParams(param, context.getInstance().getRecordTokens());
		ParamUtility.mergeParams(param, getSplitParams(context));
		// 本次界面提交的数据
		ParamUtility.mergeParams(param, context.getUIValues());
		prepareUserContextParams(context, param);
		// 去掉参数名前后的'@'
		Map<String, String> params = new HashMap<String, String>();
		// Strips leading and trailing '@' from every key, e.g. "@ORDERID" becomes "ORDERID"; if
		// two keys trim to the same name, the one HashMap iterates last wins.
		for (Map.Entry<String, String> entry : param.entrySet()) {
			params.put(StringUtils.trimStartAndEnd(entry.getKey(), '@'), entry.getValue());
		}

		return params;
	}

	private void exeServerActIns(IActsCallService actCallService, EventDealer evtDealer, Map<String, String> param)
			throws Exception {

		// Captured on the calling thread so that the async task can install the same AppContext on
		// the pool thread.
		AppContext context = AppContext.Current();
		// Added to the param map before the sync/async decision, so both paths pass it on.
		param.put("_codeVersion_", Convert.toString(AppContext.getCurrentData("_codeVersion_")));
		boolean isAns = isAsn(actCallService, evtDealer, param);
		// 判断是否异步
		if (isAns) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// 设置默认数据库
					DataSourceTransactionScope.setCurrentDataBaseName(null);
					// The database name is reset to the default before the context is installed
					// and a new transaction scope is opened; the scope commits only if the call
					// returns normally, and an exception is rethrown as AppException.
					AppContext.setCurrent(context);
					try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
						logger.info(String.format("异步执行%s事件,id:%s", evtDealer.getEventid(), evtDealer.getDealerid()));
						actCallService.exeServerActIns(evtDealer.getExeactinsid(), param);
						scope.commit();
					} catch (Exception ex) {
						throw new AppException(ex);
					}
				}

			};
			// Not run yet: the task waits in this thread's queue until submitEventTask is called
			// on the same thread, and never runs if that call does not come.
			addEventTask(task);

		} else {
			actCallService.exeServerActIns(evtDealer.getExeactinsid(), param);
		}

	}

	/**
	 * 判断事件是否需要异步执行
	 * @param actCallService
	 * @param evtDealer
	 * @param param
	 */
	private boolean isAsn(IActsCallService actCallService, EventDealer evtDealer, Map<String, String> param) {
		String eventName = evtDealer.getEventid();
		// The event id is matched ignoring case, like the filter, so an event id that differs
		// only in case resolves to the same event type.
		EventType eventType = Arrays.stream(EventType.values())
				.filter(t -> t.toString().equalsIgnoreCase(eventName))
				.findFirst().orElseGet(() -> EventType.valueOf(eventName));
		boolean isAsn = false;
		// Dealers for workflow start, activity start, task start and business validation are
		// always synchronous; every other event type asks the activity instance.
		switch (eventType) {
			case WorkflowStart:
				break;
			case ActivityStart:
				break;
			case TaskStart:
				break;
			case BusinessValidate://同步校验
				break;
			default:
				// Async only when the instance type is found, is not SqlBusinessValidate (in any
				// case) and reports isAsync; e.g. a TaskEnd dealer whose instance type is
				// sqlbusinessvalidate runs inline even if it is flagged async.
				ActInsInfo actInfo = actCallService.getActInsType(evtDealer.getExeactinsid(), param);
				if (actInfo != null && !"SqlBusinessValidate".equalsIgnoreCase(actInfo.getType())) {
					isAsn = actInfo.isAsync();
				}
				break;
		}
		return isAsn;
	}
	/**
	 * 准备参数
	 * @param context
	 * @param paramList
	 */
	private void prepareUserContextParams(WorkflowContext context, Map<String, String> paramList) {
		// Nothing is added for a null user; otherwise the user id fills both the BFD_USERID and
		// LOGINUSERID keys, and the display name fills both _T keys.
		UserInfo currentUser = context.getCurrentUser();
		if (currentUser != null) {
			ParamUtility.addParam(paramList, "[U]BFD_USERID", currentUser.getUserId());
			ParamUtility.addParam(paramList, "[U]BFD_USERID_T", currentUser.getDisplayName());
			ParamUtility.addParam(paramList, "[U]BFD_DEPARTID", currentUser.getOrganizationId());
			ParamUtility.addParam(paramList, "[U]LOGINUSERID", currentUser.getUserId());
			ParamUtility.addParam(paramList, "[U]LOGINUSERID_T", currentUser.getDisplayName());
		}
	}
	@Override
	public void executeActivityStartEvent(WorkflowContext context) throws Exception {
		// Activity start has no task yet, so conditions and parameters are built without task
		// data.
		executeTaskEvent(context, null, EventType.ActivityStart);
	}

	@Override
	public void executeActivityEndEvent(WorkflowContext context) throws Exception {
		executeTaskEvent(context, context.getCurrentTask(), EventType.ActivityEnd);
	}

	@Override
	public void executeAutoProcessEvent(WorkflowContext context) throws Exception {
		// Automatic processing uses the dealers registered for TaskStart on the current activity.
		List<EventDealer> eventDealers = getActivityEventDealers(context, EventType.TaskStart);
		// Unlike getActParams, this map is built once for all dealers, has no task params, merges
		// UI values before split params and keeps '@' in the keys.
		Map<String, String> param = new HashMap<String, String>();
		Map<String, String> instanceParam = new HashMap<String, String>();
		context.getInstance().prepareInstanceParams(instanceParam);
		ParamUtility.mergeParams(param, instanceParam);
		ParamUtility.mergeParams(param, context.getInstance().getRecordTokens());
		// 本次界面提交的数据
		ParamUtility.mergeParams(param, context.getUIValues());
		ParamUtility.mergeParams(param, getSplitParams(context));
		prepareUserContextParams(context, param);
		// The same param map, including the _codeVersion_ entry added on the first call, goes to
		// every dealer and to any async task queued for them.
		IActsCallService actsCallService = ServiceContext.findService(IActsCallService.class);

		if (eventDealers == null || eventDealers.isEmpty()) return;

		Map<String, Boolean> conditionCache = new HashMap<String, Boolean>();

		for (EventDealer evtDealer : eventDealers) {
			// 判断执行条件
			String conditionSql = evtDealer.getExecIf();
			boolean canExecute = isCanExecute(context, conditionSql, conditionCache, null);

			// 能否执行
			if (canExecute) {
				exeServerActIns(actsCallService, evtDealer, param);
			}

		}
	}

	@Override
	public void executeCompensateProcess(WorkflowContext context) throws Exception {
		List<EventDealer> eventDealers = getActivityEventDealers(context, EventType.TaskCompensate);
		execute(context, context.getCurrentTask(), eventDealers);
	}
	@Override
	public void executeWorkflowEvent(WorkflowContext context, EventType type) throws Exception {
		List<EventDealer> eventDealers = getFlowEventDealers(context, type);

		execute(context, null, eventDealers);
	}
	@Override
	public void executeTaskEvent(WorkflowContext context, TaskInfo task, EventType type) throws Exception {
		List<EventDealer> eventDealers = getActivityEventDealers(context, type);

		execute(context, task, eventDealers);
	}

	/**
	 * Queue per thread: tasks queued on one thread are not seen by submitEventTask on another.
	 */
	private ThreadLocal<Queue<Runnable>> eventTasks = new ThreadLocal<>();

	/**
	 * The queue is created lazily on the first async task of the thread.
	 */
	private synchronized void addEventTask(Runnable task) {
		if (eventTasks.get() == null) {
			eventTasks.set(new LinkedBlockingQueue<Runnable>());
		}
		eventTasks.get().add(task);

	}

	@Override
	public void submitEventTask() {
		Queue<Runnable> tasks = eventTasks.get();
		if (tasks == null || tasks.isEmpty()) {
			return;
		} else {
			// Drains the calling thread's queue into the pool in FIFO order; the emptied queue
			// stays bound to the thread for later use.
			while (!tasks.isEmpty()) {
				Runnable run = tasks.poll();
				executor.execute(run);
			}
		}

	}
}
