/*
 * Runs server-side activity instances for the workflow engine. It prefers a flow-specific handler
 * bean and otherwise falls back to the platform's IActsCallService. A handler is chosen from the
 * call parameters: the process id and code version form a bean key through
 * FlowService.getServiceKey. That bean is used only if it is an IActsCallHandler whose
 * enabled-activity map contains the requested id. getActInsType and exeServerActIns share this
 * lookup, so the same parameters lead both to the same handler or both to the fallback.
 */
package cn.fenrovex.agpflow.api.service.impl;

import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.db.transaction.AgpTransactional;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.service.core.IActsCallHandler;
import cn.fenrovex.agp.service.model.datasource.ActInsInfo;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;
import cn.fenrovex.agpflow.apicore.FlowService;
import cn.fenrovex.agpflow.engine.IActsCallService;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 通用的活动实例调用实现
 *
 * <p>
 * 外部可以将接口 {@link cn.fenrovex.agpflow.engine.IActsCallService } 为注册向 agpflow service 容器，这里提供一个通用的实现。
 *
 * <p>
 * 自定义的活动实例Id或编号，命名最好能跟通用命名区分开。
 *
 */
@Service
@AgpTransactional
public class GeneralActsCallService implements IActsCallService {

    /**
     * 获取活动实例类型信息
     *
     * @param actInsId 活动实例Id
     * @param param    调用参数
     * @return ActInsInfo
     */
    public ActInsInfo getActInsType(String actInsId, Map<String, String> param) {
        IActsCallHandler actsCallHandler = getActsCallHandler(actInsId, param);
        if (actsCallHandler != null) {
            // A matched handler answers from its enabled-activity map, and the entry is cast to
            // ActInsInfo.
            return (ActInsInfo) actsCallHandler.getEnableActins().get(actInsId);
        }

        // Without a matching handler, the platform service with the same simple name is used,
        // fully qualified to tell it apart from the engine interface implemented here.
        cn.fenrovex.agp.service.core.IActsCallService callService = ContextManager.find(cn.fenrovex.agp.service.core.IActsCallService.class);
        return callService.getActInsType(actInsId);
    }

    /**
     * 通过活动实例Id、参数获取对应执行该活动实例的处理工具
     *
     * @param actinsId 活动实例Id
     * @param param    调用参数
     * @return 处理工具，找不到时返回null
     */
    private IActsCallHandler getActsCallHandler(String actinsId, Map<String, String> param) {
        String codeVersion = Convert.toString(param.get("_codeVersion_"));
        // The @@-wrapped key takes precedence; the plain PAM_WFPROCESSID key is read only when the
        // wrapped one is missing or empty.
        String flowId = param.get("@@PAM_WFPROCESSID@@");
        if (StringUtils.isEmpty(flowId)) {
            flowId = param.get("PAM_WFPROCESSID");
        }

        // Without a process id no bean is looked up and null is returned.
        if (!StringUtils.isEmpty(flowId)) {
            String beanId = FlowService.getServiceKey(flowId, codeVersion);
            // Checked with exist before find, so an unregistered key simply yields null.
            if (ContextManager.exist(beanId)) {
                Object obj = ContextManager.find(beanId);
                if (obj instanceof IActsCallHandler) {
                    IActsCallHandler handler = (IActsCallHandler) obj;
                    if (handler.getEnableActins().containsKey(actinsId)) {
                        return handler;
                    }
                }
            }
        }

        return null;
    }


    @AgpTransactional
    @Override
    public Object exeServerActIns(String actinsId, Map<String, String> param) throws Exception {
        // Builds a CaseMap from the parameters, then puts each key again with every "@@" removed.
        // Example: {"@@X@@":"1"} leaves X mapped to "1", so the process id can be found under
        // PAM_WFPROCESSID.
        CaseMap map = new CaseMap(param);
        for (Map.Entry<String, String> en : param.entrySet()) {
            map.put(en.getKey().replace("@@", ""), en.getValue());
        }

        // 这里通过包装成ActsCallArg对象来调用，实际执行
        ActsCallArg arg = new ActsCallArg(actinsId, map);
        // The handler lookup uses the adjusted map; the raw Map cast lets the CaseMap be passed
        // where Map<String, String> is expected.
        IActsCallHandler actsCallHandler = getActsCallHandler(actinsId, (Map) map);
        if (actsCallHandler != null) {
            return actsCallHandler.executeActins(arg);
        }

        cn.fenrovex.agp.service.core.IActsCallService callService = ContextManager.find(cn.fenrovex.agp.service.core.IActsCallService.class);

        // Fallback execution gets the same ActsCallArg that a handler would have received.
        return callService.exeActIns(arg);
    }

}
