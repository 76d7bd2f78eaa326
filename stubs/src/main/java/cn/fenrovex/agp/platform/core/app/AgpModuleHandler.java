// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.app;

import cn.fenrovex.agp.platform.core.util.CallBack;

/** Hands an app's configuration models to the platform as (prefix, key, model) triples. */
public interface AgpModuleHandler {
    void handleConfigModels(String appId, Object source, CallBack action);
}
