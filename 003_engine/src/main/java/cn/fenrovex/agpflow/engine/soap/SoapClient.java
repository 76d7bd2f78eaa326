/*
 * Holds the settings for calling one SOAP service: endpoint URL, namespace and prefix, SOAP
 * version, and the service and method descriptions. Lombok generates accessors for each.
 */
package cn.fenrovex.agpflow.engine.soap;

import cn.fenrovex.agpflow.engine.model.soap.NamedObject;
import cn.fenrovex.agpflow.engine.model.soap.WebServiceDesc;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SoapClient {
    private String serviceNamespace;
    private String serviceNamespacePrefix;
    private String url;
    private WebServiceDesc.SoapVersion Version;
    private WebServiceDesc serviceDesc;
    private WebServiceDesc.MethodDesc methodDesc;

    public NamedObject.ComplexObject invoke(String methodName, NamedObject.ComplexObject requestParam) {
        // TODO 发送数据和接收数据的实现 
        return null;
    }

}
