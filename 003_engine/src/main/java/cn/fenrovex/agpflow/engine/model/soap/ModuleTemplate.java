package cn.fenrovex.agpflow.engine.model.soap;

/**
 * A module template: the class (implementing ISoapModule) that runs it.
 */
public class ModuleTemplate {
    private String processClass;

    public String getProcessClass() {
        return processClass;
    }
}
