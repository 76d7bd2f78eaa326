/*
 * Holds the per-request state shared by the SOAP modules run for one web service call. This covers
 * the service and method being invoked, caller data, input parameters, and the root object tree
 * that modules read and update.
 */
package cn.fenrovex.agpflow.engine.soap;

import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agpflow.engine.model.soap.NamedObject;
import cn.fenrovex.agpflow.engine.model.soap.WebServiceDesc;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ExecutorContext {
    // 上下文的id，每个soap请求的id，如果一个节点同时调用多个soap，会有多个contextId
    public String ContextId; 

    // 当前执行的soap服务
    public WebServiceDesc Service; 

    // 当前执行的soap方法
    public WebServiceDesc.MethodDesc Method; 

    // 外部传进的入参
    public RefObject<Object> FixData;

    // 表单字段收集数据
    public RefObject<Object> DsSource; 

    // 输入参数
    public Map<String, Object> InputParam;

    // 这个是当前上下文的根节点 在执行过程中会维护它
    public NamedObject.ComplexObject Root;

    // 是否跳过module执行
    public boolean IsSkipModule;

    /**
     * Only the id, the input map and the DsSource holder are set up here. Service, Method, FixData
     * and Root stay null until the caller assigns them.
     */
    public ExecutorContext() {
        ContextId = GeneralUtil.UUID();
        InputParam = new LinkedHashMap<>();
        DsSource = new RefObject<>();
    }

}
