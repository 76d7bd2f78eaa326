/*
 * Exposes workflow start, start-and-submit, task submit and task return as the Spring service
 * defaultFlowServerService, delegating each operation to EngineService. Every operation looks up
 * the engine and the engine service again from ContextManager on each call. It then passes a
 * lambda, a Chinese operation label and the caller's argument to the engine's run method. Inside
 * each lambda, any exception from EngineService is rethrown wrapped in AppException.
 * saveStartWorkflow is the only branching operation: it chooses between starting a new instance
 * and refreshing an existing one, depending on whether the argument carries an instance id.
 */
package cn.fenrovex.agpflow.api.service.impl;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.apicore.model.ReturnTaskArg;
import cn.fenrovex.agpflow.apicore.model.StartWorkflowArg;
import cn.fenrovex.agpflow.apicore.model.SubmitTaskArg;
import cn.fenrovex.agpflow.engine.IAgpflowEngine;
import cn.fenrovex.agpflow.engine.core.EngineService;
import cn.fenrovex.agpflow.engine.model.StartSubmitWorkflowResult;
import cn.fenrovex.agpflow.engine.model.StartWorkflowResult;
import cn.fenrovex.agpflow.engine.model.SubmitTaskResult;

import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * agpflow交互服务类
 */
@Service("defaultFlowServerService")
public class AgpFlowServerService {

    /**
     * 获取flow的引擎
     */
    public IAgpflowEngine getEngine() {
        // Looked up on every call rather than cached in a field.
        return ContextManager.find(IAgpflowEngine.class);
    }

    /**
     * 获取flow的engineService
     */
    public EngineService getEngineService() {
        EngineService ss = ContextManager.findService(EngineService.class);
        // Spring's Assert throws IllegalArgumentException with this message when no EngineService
        // is registered, so callers never receive null.
        Assert.notNull(ss, "Can not find EngineService in ServiceContext !");
        return ss;
    }

    /**
     * 保存启动流程，已有实例时只更新实例编码和名称
     */
    public StartWorkflowResult saveStartWorkflow(StartWorkflowArg arg) throws Exception {
        String instanceId = arg.getInstanceId();
        String taskId = arg.getTaskId();
        StartWorkflowArg innerArg = arg;

        // With no instance id a new workflow is started, and the engine's result is returned as
        // is.
        if (StringUtils.isEmpty(instanceId)) {
            StartWorkflowResult result = getEngine().run(o -> {
                try {
                    return getEngineService().saveStartWorkflow(innerArg);
                } catch (Exception e) {
                    throw new AppException(e);
                }
            }, "启动流程", arg);

            return result;
        }

        // With an existing instance id, only the instance's code and name are refreshed using the
        // process id, and nothing is started.
        getEngine().run(o -> {
            try {
                getEngineService().UpdateInstanceCodeAndName(instanceId, arg.getProcessId());
            } catch (Exception e) {
                throw new AppException(e);
            }
        }, "更新实例编码和名称", arg);

        // The result of run is not used here; the reply is built from the caller's own instance id
        // and task id, so taskId is echoed back unchanged, even when null.
        return new StartWorkflowResult(instanceId, taskId);
    }

    /**
     * 启动并提交流程
     */
    public StartSubmitWorkflowResult saveStartSubmitWorkflow(StartWorkflowArg arg) throws Exception {
        StartWorkflowArg innerArg = arg;
        StartSubmitWorkflowResult result = getEngine().run(o -> {
            try {
                // Starts the workflow and submits its first step in one engine call.
                return getEngineService().StartAndSubmit(innerArg);
            } catch (Exception e) {
                throw new AppException(e);
            }
        }, "启动并提交流程", arg);

        return result;
    }

    /**
     * 提交任务
     */
    public SubmitTaskResult submitTask(SubmitTaskArg arg) throws Exception {
        SubmitTaskArg innerArg = arg;
        SubmitTaskResult result = getEngine().run(o -> {
            try {
                // Submission goes through SubmitTaskWithQuery, and its result is returned
                // unchanged.
                return getEngineService().SubmitTaskWithQuery(innerArg);
            } catch (Exception e) {
                throw new AppException(e);
            }
        }, "任务提交", arg);

        return result;
    }

    /**
     * 回退任务
     */
    public void returnTask(ReturnTaskArg arg) throws Exception {
        ReturnTaskArg innerArg = arg;
        // Returns nothing; any exception from ReturnToActivity is wrapped in AppException inside
        // the lambda.
        getEngine().run(o -> {
            try {
                getEngineService().ReturnToActivity(innerArg);
            } catch (Exception e) {
                throw new AppException(e);
            }
        }, "回退任务", arg);
    }
}
