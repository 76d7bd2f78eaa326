// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.model.datasource;

/**
 * Type of an activity instance (an action the action engine runs) and whether it runs
 * asynchronously.
 */
public class ActInsInfo {
    private String type;
    private boolean async;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }
}
