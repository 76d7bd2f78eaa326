/*
 * Diagnostic module that dumps state to the debug log. process reads the module's
 * ShowContentModuleExtraMessage argument and passes it to logMessage. logMessage writes that text,
 * each InputParam entry of the context and the root object's XML, separated by rule lines.
 */
package cn.fenrovex.agpflow.engine.soap.module;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agpflow.engine.model.soap.NamedObject;
import cn.fenrovex.agpflow.engine.model.soap.WebServiceDesc;
import cn.fenrovex.agpflow.engine.soap.ExecutorContext;

import java.util.Map;

public class ShowContentModule extends BaseSoapModule {

    Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public void process(NamedObject.ComplexObject root, WebServiceDesc.ModuleDesc moduleDesc, ExecutorContext context) {
        String extraMsg = moduleDesc.getArgValue(ModuleConst.ShowContentModuleExtraMessageKey);
        logMessage(extraMsg, root, context);
    }

    public void logMessage(String extraMsg, NamedObject.ComplexObject root, ExecutorContext context) {
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n附加信息:\r\n").append(extraMsg);
        sb.append("\r\n=============================");
        sb.append("\r\n全局变量:");
        // A null InputParam map is skipped; each entry prints as key:value on its own line.
        if(context.InputParam!=null) {
            for (Map.Entry<String,Object> item : context.InputParam.entrySet()) {
                sb.append(String.format("%s:%s", item.getKey(), item.getValue())).append("\r\n");
            }
        }
        sb.append("\r\n=============================").append("\r\n对象值:");
        // A null root prints a placeholder instead of calling toXml.
        if (root == null) {
            sb.append("\r\nobject is null.");
        } else {
            String xml = root.toXml();
            sb.append(xml);
        }
        sb.append("\r\n=============End=============");

        // The whole text is built before log.debug is called, whatever the log level.
        log.debug(sb.toString());
    }
}
