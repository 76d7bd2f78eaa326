/*
 * Spring service, registered under the bean name ModuleTemplateProvider, through which module
 * templates are requested by name.
 */
package cn.fenrovex.agpflow.engine.soap.module;

import cn.fenrovex.agpflow.engine.model.soap.ModuleTemplate;

import org.springframework.stereotype.Service;

@Service("ModuleTemplateProvider")
public class ModuleTemplateProvider {

    public ModuleTemplate getTemplateByName(String templateName) {
        return null;
    }
}
