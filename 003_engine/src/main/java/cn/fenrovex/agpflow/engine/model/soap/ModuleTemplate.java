package cn.fenrovex.agpflow.engine.model.soap;

/**
 * A module template: its name and the class (implementing ISoapModule) that runs it.
 */
public class ModuleTemplate {
    private String name;

    private String processClass;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProcessClass() {
        return processClass;
    }

    public void setProcessClass(String processClass) {
        this.processClass = processClass;
    }
}
