/*
 * Builds one log-flow record per thread and fills it with details of the API call being made.
 * logApi resets the thread's builder, records the API name and, when the argument is a
 * WorkflowArg, looks up and records process and activity, or instance and task, plus the user. The
 * logInfo overloads format those entities into the builder, each returning the same builder for
 * chaining. Lookups go through the engine from ServiceContext, and their exceptions are printed
 * rather than thrown.
 */
package cn.fenrovex.agpflow.engine.util;

import cn.fenrovex.agp.service.log.IAgpLogger;
import cn.fenrovex.agp.service.log.ILogFlowBuilder;
import cn.fenrovex.agpflow.apicore.model.WorkflowArg;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.process.Activity;
import cn.fenrovex.agpflow.engine.entity.process.ProcessDefinition;

import org.apache.commons.lang3.StringUtils;

public class AgpLogHelper {

	/**
	 * Holds one builder per thread. currentLog creates it lazily and then hands back the same
	 * instance on every later call from that thread.
	 */
	private static ThreadLocal<ILogFlowBuilder> agpLog = new ThreadLocal<>();

	public static ILogFlowBuilder currentLog() {
		ILogFlowBuilder log = agpLog.get();
		if (log == null) {
			// 从线程中创建，保证每个请求共用log
			log = newLog();
			agpLog.set(log);
		}
		return log;
	}

	static ILogFlowBuilder newLog() {
		return (ILogFlowBuilder) IAgpLogger.logBuilder(ILogFlowBuilder.class);
	}

	/**
	 * Works on the shared per-thread builder, so the returned object is the one currentLog gives
	 * other code on this thread.
	 */
	public static ILogFlowBuilder logApi(String api, Object params) {

		ILogFlowBuilder log = currentLog();
		// Clears whatever an earlier call on this thread left, so entries from two API calls do
		// not mix.
		log.reset();
		log.logInfo("api", api);
		if (params instanceof WorkflowArg) {
			WorkflowArg warg = (WorkflowArg) params;
			// processId is used only when flowId is null. An empty flowId is kept, and the
			// emptiness check below then skips the definition lookup.
			String flowId = warg.getFlowId() == null ? warg.getProcessId() : warg.getFlowId();

			// The definition and activity are looked up only when no instance is named. With an
			// instance id, the instance-state branch below supplies the details instead.
			if (!StringUtils.isEmpty(flowId) && StringUtils.isEmpty(warg.getInstanceId())) {
				try {
					ProcessDefinitionInfo definfo = getEngine().instanceService().getProcessDefinitionInfo(flowId);
					Activity activity = null;
					// 防止flowId有错误，不能找到，最终无法显示，避免log的异常导致api执行失败
					if (definfo != null) {
						ProcessDefinition definition = getEngine().definitionService()
								.getProcessDefinitionByDefinitionId(definfo.getProcessDefinitionId());
						if (definition != null && !StringUtils.isEmpty(warg.getActivityId())) {
							activity = definition.getActivity(warg.getActivityId());
						}
					}
					logInfo(log, definfo, activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Each lookup has its own try/catch, so a failed instance lookup still lets the user
			// id below be recorded.
			if (!StringUtils.isEmpty(warg.getInstanceId())) {
				try {
					InstanceState instanceState = getEngine().bussDataService().instanceData()
							.getInstanceStateByInstanceId(warg.getInstanceId(), warg.getProcessId());
					logInfo(log, instanceState);

					if (instanceState != null && !StringUtils.isEmpty(warg.getTaskId())) {
						TaskInfo taskInfo = instanceState.getTaskInfoById(warg.getTaskId());
						logInfo(log, taskInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!StringUtils.isEmpty(warg.getUserId())) {
				log.logInfo("user", warg.getUserId());
			}
		}
		return log;
	}

	/**
	 * Records "processName(processId)" and "activityName(activityId)"; a null definition or
	 * activity is simply not written.
	 */
	public static ILogFlowBuilder logInfo(ILogFlowBuilder log, ProcessDefinitionInfo definfo, Activity activity) {
		if (definfo != null) {
			log.flowInfo(String.format("%s(%s)", definfo.getProcessInfo().getProcessName(), definfo.getProcessId()));
		}
		if (activity != null) {
			log.activityInfo(String.format("%s(%s)", activity.getActivityName(), activity.getActivityId()));
		}
		return log;
	}

	private static IAgpflowEngine getEngine() {
		return ServiceContext.getEngine();
	}

	/**
	 * Writes the instance text and the state object in one chained call on the builder.
	 */
	public static ILogFlowBuilder logInfo(ILogFlowBuilder log, InstanceState state) {
		String instanceInfo = buildInstanceInfo(state);
		Object stateInfo = buildStateInfo(state);
		log.flowInstance(instanceInfo).flowStatus(stateInfo);
		return log;
	}

	public static ILogFlowBuilder logInfo(ILogFlowBuilder log, TaskInfo task) {
		Object taskInfo = buildTaskInfo(task);
		log.flowTaskInfo(taskInfo);

		return log;
	}

	/**
	 * Returns the task unchanged, so flowTaskInfo receives the entity object itself.
	 */
	private static Object buildTaskInfo(TaskInfo taskInfo) {
		return taskInfo;
	}

	/**
	 * Returns the state unchanged for flowStatus.
	 */
	private static Object buildStateInfo(InstanceState state) {
		return state;
	}

	/**
	 * Produces "instanceName(id:instanceId flow:processName)", or null when the state carries no
	 * instance info.
	 */
	private static String buildInstanceInfo(InstanceState state) {

		// 防止instanceinfo有错误，不能找到，最终无法显示，避免log的异常导致api执行失败
		if (state.getInstanceInfo() == null) {
			return null;
		}

		return String.format("%s(id:%s flow:%s)", state.getInstanceInfo().getInstanceName(), state.getInstanceId(),
				state.getInstanceInfo().getProcessName());
	}

}
