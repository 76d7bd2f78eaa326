/*
 * Runs one SOAP module definition against the shared root object tree. A module is either parsed
 * from XML first or given directly. Its template name is resolved through ModuleTemplateProvider
 * to a processing class, which is instantiated by reflection and handed the root, the module and
 * the context. Optional log snapshots of the tree are written before and after. A context flag or
 * the module's own flag can skip the module entirely.
 */
package cn.fenrovex.agpflow.engine.soap;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.util.XmlUtil;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.model.soap.ModuleTemplate;
import cn.fenrovex.agpflow.engine.model.soap.NamedObject;
import cn.fenrovex.agpflow.engine.model.soap.WebServiceDesc;
import cn.fenrovex.agpflow.engine.soap.module.ISoapModule;
import cn.fenrovex.agpflow.engine.soap.module.ModuleTemplateProvider;
import cn.fenrovex.agpflow.engine.soap.module.ShowContentModule;

import java.io.IOException;

import javax.xml.bind.JAXBException;

public class ModuleHelper {
    static Logger log = LoggerFactory.getLogger(WebServiceExecutor.class);

    /**
     * Parses a module definition from XML and runs it. An empty string skips execution; a parse
     * failure is rethrown wrapped in AppException.
     */
    public static void executeModule(NamedObject.ComplexObject root, String moduleXml, ExecutorContext context) {
        WebServiceDesc.ModuleDesc targetModule = null;
        if (!StringUtils.isEmpty(moduleXml)) {
            try {
                targetModule = (WebServiceDesc.ModuleDesc) XmlUtil.xmlToBean(moduleXml, WebServiceDesc.ModuleDesc.class);
            } catch (JAXBException ex) {
                throw new AppException(ex);
            } catch (IOException ex) {
                throw new AppException(ex);
            }
        }
        if (targetModule != null) executeModule(root, targetModule, context);
    }

    public static void executeModule(NamedObject.ComplexObject root, WebServiceDesc.ModuleDesc module, ExecutorContext context) {
        // The context-wide skip flag is checked first, so it overrides every module setting,
        // including logging.
        if (context.isIsSkipModule()) return;

        //是否执行
        if (module.isIsNotExecute()) {
            log.debug("Module {0}[{1}] is not execute, context:{2}", new Object[]{module.DisplayName, module.TemplateName, context.ContextId});
            return;
        }

        //执行前的输出日志
        ShowContentModule logModule = null;
        if (module.isIsLogWhenStart()) {
            logModule = new ShowContentModule();
            logModule.logMessage(module.DisplayName + "执行前", root, context);
        }
        //实际执行module
        ModuleTemplateProvider moduleTemplateProvider = ServiceContext.find(ModuleTemplateProvider.class);
        ModuleTemplate template = moduleTemplateProvider.getTemplateByName(module.TemplateName);

        // A template without a process class fails the whole call rather than skipping the module.
        if (StringUtils.isEmpty(template.getProcessClass()))
            throw new AppException("ClassName can not be null or empty");
        ISoapModule soapModule = null;

        try {
            // A new module instance is created for each execution. Any failure while creating or
            // casting it, such as a class that is not an ISoapModule, surfaces as AppException.
            soapModule = (ISoapModule) ReflectUtils.newInstance(template.getProcessClass());
        } catch (Exception e) {
            throw new AppException(e);
        }
        soapModule.process(root, module, context);
        //执行后的输出日志
        if (module.isIsLogWhenStart()) {
            if (logModule == null) logModule = new ShowContentModule();
            logModule.logMessage(module.DisplayName + "执行后", root, context);
        }
        log.debug("End  :{0}[{1}], context:{2}", new Object[]{module.DisplayName, module.TemplateName, context.ContextId});
    }
}
