/*
 * Loads web service descriptions from an XML definition file and runs the module pipeline for one
 * service method. invokeWebService reads the file, service and method names from the input map and
 * calls execute. execute resolves the service and method, builds an ExecutorContext whose Root
 * tree holds empty Request and Response children, and passes it through each module in order.
 * Parsed definition files are kept in a static map keyed by file path and shared by all instances.
 */
package cn.fenrovex.agpflow.engine.soap;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.util.XmlUtil;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.model.soap.NamedObject;
import cn.fenrovex.agpflow.engine.model.soap.WebServiceDesc;
import cn.fenrovex.agpflow.engine.model.soap.WebServiceDescList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.val;

public class WebServiceExecutor {
	/**
	 * Guarded by synchronizing on the map itself in getWebServiceDescs. This class only adds
	 * entries, so a file that changes on disk is not reread.
	 */
	static final Map<String, List<WebServiceDesc>> allService = new HashMap<>();
    Logger log = LoggerFactory.getLogger(getClass());

    public NamedObject.ComplexObject invokeWebService(Map<String, Object> inputParameter) {
        String definitionFile = getString(inputParameter,"PAM_WS_DEFINITIONFILE");
        String serviceName = getString(inputParameter,"PAM_WS_SERVICENAME");
        String methodName = getString(inputParameter,"PAM_WS_METHODNAME");

        // A new holder is passed as FixData for this call.
        RefObject<Object> dsFixData = new RefObject<>();
        execute(definitionFile,serviceName,methodName,inputParameter, dsFixData);
        return null;
    }

    private static  String getString(Map<String,Object>param ,String key){
        // A null key yields an empty string; otherwise the mapped value is converted with
        // Convert.toString.
        return key != null? Convert.toString(param.get(key)):"";
    }
    public void execute( String definitionFile,String serviceName, String methodName, Map<String, Object> inputParameters, RefObject<Object> dsFixData) {
        
        String file = FileUtil.combine(definitionFile);
        List<WebServiceDesc> services = getWebServiceDescs(file);

        // Service names must match exactly, while method names below match ignoring case:
        // "getorder" finds a method named "GetOrder".
        WebServiceDesc service = (WebServiceDesc) CollectionUtil.findOne(services,(s) -> { return s.getName().equals(serviceName);});
        if (service == null) {
            throw new AppException(String.format("can not find service[%s] in the definition file[%s]", serviceName, definitionFile)); 	
        }

        // An inactive service is skipped silently: no module runs and no error is raised.
        if (!service.IsActive) return;

        WebServiceDesc.MethodDesc method = (WebServiceDesc.MethodDesc) CollectionUtil.findOne(service.Methods,(m)->{ return StringUtils.equalsIgnoreCase( m.getName(), methodName);});

        if (method == null) {
            throw new AppException(String.format("can not find method[%s] in service[%s] in the definition file[%s]"  , methodName, serviceName, definitionFile));
        }

        List<WebServiceDesc.ModuleDesc> lstModules = new ArrayList<>();

        // BuildMidDataModule is always run first, ahead of the method's configured modules. The
        // anonymous subclass only sets its template name.
        lstModules.add(new WebServiceDesc.ModuleDesc() {
			{
            TemplateName = "BuildMidDataModule";
        }});
        lstModules.addAll(method.Modules);

        ExecutorContext context = new ExecutorContext();
        context.Service =service;
        context.Method = method;
        // The caller's map replaces the empty one the context constructor created, so modules read
        // the original parameters.
        context.InputParam = inputParameters;
        context.FixData = dsFixData;
        NamedObject.ComplexObject root = new NamedObject.ComplexObject("Root");
        root.addChild(new NamedObject.ComplexObject("Request"));
        root.addChild(new NamedObject.ComplexObject("Response"));
        context.Root = root;

        // Modules run in list order against the same context and root, so each sees the changes
        // made by those before it.
        for(val module : lstModules) {
            ModuleHelper.executeModule(context.getRoot(), module, context);
        }

    }

    /**
     * The list is cached only after the file has been read and parsed. A file that fails to parse
     * is not cached, so later calls read it again.
     */
    private List<WebServiceDesc> getWebServiceDescs(String file) {
      synchronized (allService) {
        if (allService.containsKey(file)) { 
            return allService.get(file);
        }
        List<WebServiceDesc> list = new ArrayList<>();
         try {
            val content = FileUtil.readTextFile(file);
            WebServiceDescList services = (WebServiceDescList) XmlUtil.xmlToBean(content, WebServiceDescList.class);
            for (val service : services) {
                service.afterDeserialize();
                list.add(service);
            }
            allService.put(file,list);
        } catch (Exception e) {
            // On a read or parse failure the error is only printed, and the empty list is returned
            // to the caller.
            e.printStackTrace();
        }

        return list;
      }
    }

}
