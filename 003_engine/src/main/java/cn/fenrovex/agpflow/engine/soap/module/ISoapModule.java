/*
 * Contract for a pipeline module: process receives the root ComplexObject, the module's ModuleDesc
 * and the ExecutorContext, and returns nothing.
 */
package cn.fenrovex.agpflow.engine.soap.module;

import cn.fenrovex.agpflow.engine.model.soap.NamedObject;
import cn.fenrovex.agpflow.engine.model.soap.WebServiceDesc;
import cn.fenrovex.agpflow.engine.soap.ExecutorContext;

public interface ISoapModule {
    void process(NamedObject.ComplexObject root, WebServiceDesc.ModuleDesc moduleDesc, ExecutorContext context);
}
