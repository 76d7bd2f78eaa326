// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.model.datasource;

import java.util.Map;

/**
 * A call of an activity instance with its parameters.
 */
public class ActsCallArg {
    private final String actInsId;
    private final Map<String, String> params;

    @SuppressWarnings("unchecked")
    public ActsCallArg(String actInsId, Map params) {
        this.actInsId = actInsId;
        this.params = params;
    }

    public String getActInsId() {
        return actInsId;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
